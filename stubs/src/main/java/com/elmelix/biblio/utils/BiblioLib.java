package com.elmelix.biblio.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Small replacement for the utility library's BiblioLib: opens a JDBC connection from the URL
 * given in the system property of the requested name.
 */
public class BiblioLib {
	public static Connection getConnection(String name) throws SQLException {
		String url = System.getProperty(name);
		if (url == null) {
			throw new SQLException("No JDBC URL is set in the system property " + name);
		}
		return DriverManager.getConnection(url);
	}
}
