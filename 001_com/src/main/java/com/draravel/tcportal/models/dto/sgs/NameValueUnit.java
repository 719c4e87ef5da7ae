/*
 * Name, value and unit of one reading: subheader values of a saved entry, and current values
 * answered by the server.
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
public class NameValueUnit {

    private String name;
    private String value;
    private String unit;
}
