package com.trplabs.biblio.msal4j.oauth;

/**
 * Stand-in for the sign-in library's resource; there is no sign-in service here, so it serves
 * nothing and never reads the token settings.
 */
public abstract class OauthResource {

	protected abstract TokenGenerationProperties getTokenGenerationProperties();
}
