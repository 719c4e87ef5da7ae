package com.elmelix.cyflex.rest_api.common;

import java.net.URI;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Starts the local REST server: a Grizzly HTTP server on the port of the system property
 * com.elmelix.cyflex.rest_api.local.port (default 8082), serving the LocalCyflexRestResource that
 * the classpath holds (005_local's or 003_restapi's).
 */
public class LocalRestServer {
    public static final String RESOURCE_CLASS = "com.elmelix.cyflex.rest_api.local.LocalCyflexRestResource";

    public static HttpServer start(int port) throws ClassNotFoundException {
        ResourceConfig config = new ResourceConfig(Class.forName(RESOURCE_CLASS)).register(JacksonFeature.class);
        return GrizzlyHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), config);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("com.elmelix.cyflex.rest_api.local.port", 8082));
        Thread.currentThread().join();
    }
}
