package com.elmelix.cyflex.rest_api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Sort column and direction of a /tc search; lastValue and lastId, when given, continue after the
 * last row already returned.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Order {

	private String column;
	private String direction;
	private Object lastValue;
	private Long lastId;
}
