/*
 * Response holding the fetched name-value-unit entries and a last-update string; Lombok generates
 * accessors, a builder and constructors.
 */
package com.draravel.tcportal.models.dto.sgs.fetchCurrentValue;

import com.draravel.tcportal.models.dto.sgs.NameValueUnit;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class FetchCurrentValueResponse {
    /**
     * Kept as a plain string, so no date parsing happens in this class.
     */
    private String lastUpdate;
    private List<NameValueUnit> values;
}
