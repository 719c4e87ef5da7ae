package com.trplabs.biblio.msal4j.oauth;

/**
 * Stand-in for the sign-in library's token settings; the stand-in reads none.
 */
public class TokenGenerationProperties {
}
