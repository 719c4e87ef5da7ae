/*
 * Holds one page of search results as a Lombok bean with a builder, getters and setters, pairing
 * the entries with Integer counts that stay null until set.
 */
package com.draravel.tcportal.models.dto.sgs.search;

import com.draravel.tcportal.models.dto.sgs.LogbookEntry;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SearchResponse {
    private Integer draw;
    private Integer recordsTotal;
    private Integer recordsFiltered;
    private Integer recordsFilteredTotal;
    private List<LogbookEntry> entries;
}
