/*
 * Maps sort keys to qualified database columns; get lowercases the key, so "Date" finds
 * lb.timestampfield and null yields null.
 */
package com.elmelix.cyflex.rest_api;

import java.util.HashMap;

@SuppressWarnings("serial")
public class ColumnSortMap extends HashMap<String, String> {

	public ColumnSortMap() {
		
		put("location", "lb.cell");
		put("date", "lb.timestampfield");
		put("user", "lb.technician");
		
	}
	
	public String get(String key) {
		if (key == null) return null;
		return super.get(key.toLowerCase());
	}
	
}
