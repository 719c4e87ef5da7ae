/*
 * Converts a facade ChannelValues result into a serializable data object holding formatted time
 * strings, boxed double values and the channel's data type, all filled by the converting
 * constructor.
 */
package com.elmelix.cyflex.rest_api.common;

import com.cybermetrix.cyflex.facade.ChannelValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChannelValuesResponse {
	private List<String> timeValues;
	private List<Double> dataValues;
	private Short dataType;
	
	/**
	 * Both lists are new and keep the facade's element order; dates go through Lib.formatDate one
	 * by one.
	 */
	public ChannelValuesResponse(ChannelValues cv) {
		timeValues = new ArrayList<>();
		for (Date d : cv.getDateValues()) {
			timeValues.add(Lib.formatDate(d));
		}
		dataValues = new ArrayList<>();
		for (double d : cv.getValues()) {
			dataValues.add(d);
		}
		dataType = cv.data_type;
	}
}
