/*
 * Loads the token-generation settings once, when the class is initialized. The classpath resource
 * /token_properties is read in full, decrypted with Encryption.decryptBytes, and mapped by Jackson
 * onto TokenGenerationProperties. The passthrough filter and resource both return the resulting
 * PROPERTIES value.
 */
package com.elmelix.cyflex.rest_api.passthrough;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.trplabs.biblio.msal4j.oauth.TokenGenerationProperties;
import com.trplabs.biblio.utils.Encryption;

import java.io.InputStream;
import java.util.logging.Logger;

public class OauthPassthroughUtils {

    private static final Logger LOGGER = Logger.getLogger(OauthPassthroughUtils.class.getName());

    /**
     * Any failure in loadProperties is rethrown as a RuntimeException from this static
     * initializer, so the class fails to initialize and every later read of PROPERTIES fails as
     * well.
     */
    protected static final TokenGenerationProperties PROPERTIES = loadProperties();

    private static TokenGenerationProperties loadProperties() {
        try {
            InputStream is = OauthPassthroughUtils.class.getResourceAsStream("/token_properties");
            if (is != null) {
                LOGGER.config("Properties file found");
            }
            // The whole stream is read into memory before decryption, because Jackson parses the
            // decrypted bytes in one piece.
            final byte[] bytes = Encryption.decryptBytes(is.readAllBytes(), "ENCRYPTION_KEY_PLACEHOLDER".getBytes());
            LOGGER.config("Properties file decrypted");
            ObjectMapper mapper = new ObjectMapper();
            TokenGenerationProperties tgp = mapper.readValue(bytes, TokenGenerationProperties.class);
            LOGGER.config("Properties file loaded");
            return tgp;
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

}
