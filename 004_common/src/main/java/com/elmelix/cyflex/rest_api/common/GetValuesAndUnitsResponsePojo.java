/*
 * Wraps three string arrays (values, units, value units) as lists for serialization, with Lombok
 * accessors and constructors.
 */
package com.elmelix.cyflex.rest_api.common;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetValuesAndUnitsResponsePojo {
	private List<String> values;
	private List<String> units;
	private List<String> valueUnits;
	
	/**
	 * Each list is a fixed-size view over its array, so add or remove throws and later array
	 * writes show through.
	 */
	public GetValuesAndUnitsResponsePojo(String[] values, String[] units, String[] valueUnits) {
		this.values = Arrays.asList(values);
		this.units = Arrays.asList(units);
		this.valueUnits = Arrays.asList(valueUnits);
	}
}
