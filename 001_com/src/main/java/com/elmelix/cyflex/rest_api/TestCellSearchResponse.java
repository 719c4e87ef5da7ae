/*
 * Answer of /tc/count and /tc/search: total or entries on success, or the error text when it
 * answers 400.
 */
package com.elmelix.cyflex.rest_api;

import com.draravel.tcportal.models.dto.sgs.LogbookEntry;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TestCellSearchResponse {

	private String error;
	private Long total;
	private List<LogbookEntry> entries;
}
