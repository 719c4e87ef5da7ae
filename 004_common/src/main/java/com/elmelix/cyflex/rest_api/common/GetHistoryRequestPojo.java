/*
 * Carries a history query as a Lombok data object with site, cell, variable names, time window,
 * start and end strings, and interval.
 */
package com.elmelix.cyflex.rest_api.common;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetHistoryRequestPojo {
	private String site;
	private String cell;
	private List<String> variableNames;
	private Double timeWindow;
	private String startTime;
	private String endTime;
	private Double interval;
	
	/**
	 * Copies the names into a new array; throws NullPointerException if variableNames is unset.
	 */
	public String[] variableNamesToArray() {
		return variableNames.toArray(new String[0]);
	}
}
