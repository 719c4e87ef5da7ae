/*
 * Body of /fetchEntry; a missing id makes the job answer 500 with a message.
 */
package com.draravel.tcportal.models.dto.sgs.fetchEntry;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FetchEntryRequest {
    private Integer id;
}
