/*
 * Wraps one MTE number; Lombok supplies accessors, equality, a builder and both constructors.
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
public class MteItem {

    private String mteNumber;
}
