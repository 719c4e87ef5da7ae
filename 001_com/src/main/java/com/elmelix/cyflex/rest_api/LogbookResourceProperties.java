/*
 * Loads settings once, at construction: the schema prefix comes from a properties file, then the
 * current server and date format come from a logbook_properties table in that schema. The file is
 * read from the path in the logbook.properties system property, or from the classpath resource of
 * that name when the property is unset. Failures are printed and leave the affected values empty.
 */
package com.elmelix.cyflex.rest_api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class LogbookResourceProperties {

	private final String dateFormatString;
	private final String schema;
	private final String currentServer;
	
	public LogbookResourceProperties() {
		
		String fileName = System.getProperty("logbook.properties");
		
		InputStream in = fileName == null ? getClass().getClassLoader().getResourceAsStream("logbook.properties") : null;
		Path filePath = fileName != null ? Paths.get(fileName) : null;
		
		if (!(in != null || (filePath != null && Files.isReadable(filePath)))) {
			System.err.println("Properties file does not exist");
			Thread.dumpStack();
			schema = "";
		} else {
			
			Properties properties = new Properties();
			try (BufferedReader br = in != null ? new BufferedReader(new InputStreamReader(in)) : Files.newBufferedReader(filePath, Charset.defaultCharset())) {
				
				properties.load(br);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
			// An unreadable file, or one without the key, leaves the schema empty as above.
			String schemaName = properties.getProperty("com.elmelix.schema", "");
			// A non-empty name gets a trailing dot so it can prefix table names: "lab" becomes
			// "lab." and the query below reads lab.logbook_properties.
			schema = schemaName.isEmpty() ? schemaName : schemaName + ".";
			
		}
		
		String tempCurrentServer = "";
		String tempDateFormatString = "";
		
		try (Connection connection = LogbookResource.getConnection(); PreparedStatement ps = connection.prepareStatement("select key, value from " + schema + "logbook_properties"); ResultSet rs = ps.executeQuery();) {
			
			while (rs.next()) {
				
				String key = rs.getString(1);
				
				// Only these two keys are kept; other rows are ignored, and if a key repeats, the
				// last row read wins.
				if ("com.elmelix.currentServer".equals(key)) {
					tempCurrentServer = rs.getString(2);
				} else if ("com.elmelix.dateFormatString".equals(key)) {
					tempDateFormatString = rs.getString(2);
				}

			}
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
		
		this.dateFormatString = tempDateFormatString;
		this.currentServer = tempCurrentServer;
	}

	public String getDateFormatString() {
		return dateFormatString;
	}

	public String getSchema() {
		return schema;
	}

	public String getCurrentServer() {
		return currentServer;
	}

}
