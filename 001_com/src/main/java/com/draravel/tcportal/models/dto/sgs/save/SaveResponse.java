/*
 * Id of the newly saved entry, returned as the data of /save.
 */
package com.draravel.tcportal.models.dto.sgs.save;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaveResponse {
    private Integer id;
}
