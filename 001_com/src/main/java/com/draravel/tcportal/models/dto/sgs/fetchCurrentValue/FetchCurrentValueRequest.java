/*
 * Request naming a site, a location and the variables whose current values are wanted; Lombok
 * generates accessors, a builder and constructors.
 */
package com.draravel.tcportal.models.dto.sgs.fetchCurrentValue;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class FetchCurrentValueRequest {
    private String site;
    private String location;
    private List<String> variableNames;
    private String api;

    /**
     * Three-argument convenience constructor; api becomes empty here, while the builder and
     * no-argument constructor leave it null.
     */
    public FetchCurrentValueRequest(String site, String location, List<String> variableNames) {
        this.site = site;
        this.location = location;
        this.variableNames = variableNames;
        this.api = "";
    }
}
