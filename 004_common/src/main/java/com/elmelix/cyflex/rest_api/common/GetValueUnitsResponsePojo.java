/*
 * Wraps an array of value-unit strings as a list for serialization, with Lombok accessors and
 * constructors.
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
public class GetValueUnitsResponsePojo {
	private List<String> valueUnits;
	
	/**
	 * Arrays.asList gives a fixed-size view of the array, not a copy.
	 */
	public GetValueUnitsResponsePojo(String[] valueUnits) {
		this.valueUnits = Arrays.asList(valueUnits);
	}
}
