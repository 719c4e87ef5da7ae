/*
 * Request pairing a logbook entry id with the reply to add; Lombok generates accessors, a builder
 * and constructors.
 */
package com.draravel.tcportal.models.dto.sgs.addReply;

import com.draravel.tcportal.models.dto.sgs.Reply;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AddReplyRequest {
    private Integer logbookEntryId;
    private Reply reply;
    private String api;

    /**
     * Unlike the builder and no-argument constructor, which leave api null, this sets it to empty.
     */
    public AddReplyRequest(Integer logbookEntryId, Reply reply) {
        this.logbookEntryId = logbookEntryId;
        this.reply = reply;
        this.api =  "";
    }
}
