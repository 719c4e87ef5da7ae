/*
 * Registers the same forwarding resource under /cyflex, together with the OAuth resource and
 * filter. Both of those take their settings from OauthPassthroughUtils.PROPERTIES. getClasses
 * builds a new set on each call and logs every registered class name at CONFIG level.
 */
package com.elmelix.cyflex.rest_api.passthrough;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

@ApplicationPath("/cyflex")
public class SecuredRestApplication extends Application {

    private static final Logger LOGGER = Logger.getLogger(SecuredRestApplication.class.getName());

    @Override
    public Set<Class<?>> getClasses() {

        Set<Class<?>> resources = new HashSet<>();
        addRestResourceClasses(resources);

        for(Class<?> resource : resources) {
            if(resource != null) {
                LOGGER.config("Loading " + resource.getName());
            }
        }

        return resources;
    }

    private void addRestResourceClasses(Set<Class<?>> resources) {
        resources.add(PassthroughCyflexRestResource.class);
        resources.add(OauthPassthroughResource.class);
        resources.add(OauthPassthroughFilter.class);

    }

}
