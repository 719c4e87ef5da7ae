package com.trplabs.biblio.msal4j.oauth;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;

/**
 * Stand-in for the sign-in library's request filter: there is no sign-in service here, so it
 * lets each request through and never reads the token settings.
 */
public abstract class OauthFilter implements ContainerRequestFilter {

	protected abstract TokenGenerationProperties getTokenGenerationProperties();

	@Override
	public void filter(ContainerRequestContext requestContext) {
	}
}
