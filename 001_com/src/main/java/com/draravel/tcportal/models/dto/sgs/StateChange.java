/*
 * Keeps stateAbbrev, color and onFlag as plain strings; Lombok generates accessors, builder and
 * constructors.
 */
package com.draravel.tcportal.models.dto.sgs;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class StateChange {

    private String stateAbbrev;
    private String color;
    private String onFlag;
}
