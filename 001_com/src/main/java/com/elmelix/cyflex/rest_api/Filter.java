package com.elmelix.cyflex.rest_api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One condition of a /tc search: a column of /tc/columns, an operator of /tc/operators and the
 * value to compare with (milliseconds since the epoch for time).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Filter {

	private String column;
	private String operator;
	private Object value;
}
