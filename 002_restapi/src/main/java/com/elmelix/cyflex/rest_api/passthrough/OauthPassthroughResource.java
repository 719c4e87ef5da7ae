/*
 * Supplies the library OAuth resource with the same decrypted token-generation settings that the
 * passthrough filter also returns.
 */
package com.elmelix.cyflex.rest_api.passthrough;

import com.trplabs.biblio.msal4j.oauth.OauthResource;
import com.trplabs.biblio.msal4j.oauth.TokenGenerationProperties;

public class OauthPassthroughResource extends OauthResource {

    @Override
    protected TokenGenerationProperties getTokenGenerationProperties() {
        return OauthPassthroughUtils.PROPERTIES;
    }

}
