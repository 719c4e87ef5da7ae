/*
 * Registers the JAX-RS classes served under /cyflex. getClasses builds a fresh set holding only
 * PassthroughCyflexRestResource, logs each class name at CONFIG level and returns the set. It does
 * not add the OAuth resource or filter that SecuredRestApplication registers alongside the same
 * resource.
 */
package com.elmelix.cyflex.rest_api.passthrough;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

@ApplicationPath("/cyflex")
public class PassthroughCyflexRestApplication extends Application {

    private static final Logger LOGGER = Logger.getLogger(PassthroughCyflexRestApplication.class.getName());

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
    }

}
