package com.elmelix.cyflex.rest_api.common;

import java.io.IOException;
import java.util.Properties;

public class FileProperties extends Properties {
	public FileProperties(String propertyFileName) {
		try {
			// A missing resource yields a null stream, which load rejects; IOException becomes
			// unchecked.
			this.load(getClass().getClassLoader().getResourceAsStream(propertyFileName));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
}
