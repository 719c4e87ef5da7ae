/*
 * Holds a search request's limit, filters, order and api; Lombok generates accessors and both
 * constructors, and filters defaults to an empty list.
 */
package com.elmelix.cyflex.rest_api;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TestCellSearchRequest {
    
	private Long limit;
	private List<Filter> filters = new ArrayList<Filter>();
	private Order order;
	private String api;
	
}
