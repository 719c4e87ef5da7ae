/*
 * Response holding the id of an added reply; Lombok generates accessors, a builder and
 * constructors.
 */
package com.draravel.tcportal.models.dto.sgs.addReply;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AddReplyResponse {
    private Integer replyId;
}
