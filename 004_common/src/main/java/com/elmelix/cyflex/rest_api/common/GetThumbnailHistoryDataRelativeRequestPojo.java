/*
 * Carries site, cell, variable names, a time window and an interval as a Lombok data object.
 */
package com.elmelix.cyflex.rest_api.common;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetThumbnailHistoryDataRelativeRequestPojo {
	private String site;
	private String cell;
	private List<String> variableNames;
	private Double timeWindow;
	private Double interval;
	
	/**
	 * Copies the names into a new array; throws NullPointerException when variableNames is null.
	 */
	public String[] variableNamesToArray() {
		return variableNames.toArray(new String[0]);
	}
}
