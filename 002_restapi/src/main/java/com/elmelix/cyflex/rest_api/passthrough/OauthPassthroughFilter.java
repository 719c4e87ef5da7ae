/*
 * Supplies the library OAuth filter with the shared token-generation settings decrypted and parsed
 * by OauthPassthroughUtils.
 */
package com.elmelix.cyflex.rest_api.passthrough;

import com.trplabs.biblio.msal4j.oauth.OauthFilter;
import com.trplabs.biblio.msal4j.oauth.TokenGenerationProperties;

public class OauthPassthroughFilter extends OauthFilter {


    @Override
    protected TokenGenerationProperties getTokenGenerationProperties() {
        return OauthPassthroughUtils.PROPERTIES;
    }

}
