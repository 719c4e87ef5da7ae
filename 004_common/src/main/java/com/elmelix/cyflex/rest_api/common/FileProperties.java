/*
 * Loads a classpath properties resource when constructed, rethrowing any IOException as an
 * unchecked RuntimeException; the stream closes automatically.
 */
package com.elmelix.cyflex.rest_api.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileProperties extends Properties {
	public FileProperties(String propertyFileName) {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(propertyFileName)) {
			this.load(in);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
}
