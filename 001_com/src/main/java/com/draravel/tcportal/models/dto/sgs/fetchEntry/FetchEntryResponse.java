/*
 * Wraps one LogbookEntry as a response object; Lombok generates accessors, equals/hashCode,
 * toString, a builder and both constructors.
 */
package com.draravel.tcportal.models.dto.sgs.fetchEntry;

import com.draravel.tcportal.models.dto.sgs.LogbookEntry;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FetchEntryResponse {
    private LogbookEntry logbookEntry;
}
