/*
 * Checks an add-reply request field by field and returns the first failure's message, or null when
 * every check passes.
 */
package com.elmelix.cyflex.rest_api;

import com.draravel.tcportal.models.dto.sgs.addReply.AddReplyRequest;
import com.elmelix.cyflex.rest_api.endpoints.DatabaseEndpoint;

public class SgsAddReplyRequest extends AddReplyRequest {

	public String validate() {
		
		// The reply is tested for null before any of its fields, so the later getters cannot hit a
		// null reply.
		if (!DatabaseEndpoint.isValid(getLogbookEntryId())) {
			return "Value for logbookEntryId is required";
		} else if (getReply() == null) {
			return "Non-empty reply object is required";
		} else if (!DatabaseEndpoint.isValid(getReply().getCreatedDate())) {
			return "Non-empty value for createdDate is required";
		} else if (!DatabaseEndpoint.isValid(getReply().getEnteredBy())) {
			return "Non-empty value for enteredBy is required";
		} else if (!DatabaseEndpoint.isValid(getReply().getEntry())) {
			return "Non-empty value for entry is required";
		}
		
		return null;
	}
	
}
