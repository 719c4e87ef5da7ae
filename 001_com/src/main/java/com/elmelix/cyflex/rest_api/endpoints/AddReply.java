/*
 * Adds a reply to a logbook entry as soon as the object is built. The constructor validates the
 * request, parses the created date with the shared date formatter, and only then runs the insert
 * through the inherited executeQuery. A failure at any step sets an error message and leaves
 * response null.
 */
package com.elmelix.cyflex.rest_api.endpoints;

import com.draravel.tcportal.models.dto.sgs.addReply.AddReplyRequest;
import com.draravel.tcportal.models.dto.sgs.addReply.AddReplyResponse;
import com.elmelix.cyflex.rest_api.LogbookResource;
import com.elmelix.cyflex.rest_api.SgsAddReplyRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

public class AddReply extends DatabaseEndpoint {

	private AddReplyRequest request;
	private Date createdDate;
	private AddReplyResponse response;
	
	public AddReply(SgsAddReplyRequest request) {
		
		this.request = request;
		
		boolean validationError = false;
		
		// Validate the request
		String validation = request.validate();
		if (validation != null) {
			setErrorMessage(validation);
			validationError = true;
		}
		
		// Attempt to parse created date
		if (!validationError) {
			
			try {
				
				// createdDate is set only here and setInputs reads it, which is why the insert
				// waits until parsing succeeds.
				createdDate = getDateFormatter().parse(request.getReply().getCreatedDate()); 
				
			} catch (Exception ex) {
				
				validationError = true;
				setErrorMessage("CreatedDate is required to be in the format: " + LogbookResource.properties.getDateFormatString());
				
			}
			
		}
			
		if (!validationError) {
			
			response = new AddReplyResponse();
			executeQuery();
			
		}
		
	}
	
	@Override
	protected boolean isUpdate() {
		
		return true;
		
	}
	
	@Override
	protected String getQuery() {
		
		return "insert into " + getSchema() + "logbook_replies (logbook_oid, created_date, entered_by, entry) values (?, ?, ?, ?)";
		
	}

	@Override
	protected void processResults(Connection connection, ResultSet rs) throws Exception {
		
		// An empty result set is reported as a failed save and leaves replyId unset.
		if (rs.next()) {
			
			// Get the auto-generated reply ID
			response.setReplyId(rs.getInt(1));
			
		} else {
			
			setErrorMessage("An unknown error occurred: Request could not be saved.");
			
		}
		
	}

	@Override
	protected void setInputs(PreparedStatement query, Connection connection) throws Exception {
		
		query.setInt(1, request.getLogbookEntryId());
		
		// SQLite receives the date as formatted text and other databases receive a Timestamp,
		// matching how getReplies reads created_date back.
		if (isSqlite(connection)) {
			
			query.setString(2, getDateFormatter().format(createdDate.getTime()));
			
		} else {
			
			query.setTimestamp(2, new Timestamp(createdDate.getTime()));
			
		}
		
		query.setString(3, request.getReply().getEnteredBy());
		query.setString(4, request.getReply().getEntry());
		
	}
	
	/**
	 * Null when validation or date parsing failed; check the error message first.
	 */
	public AddReplyResponse getResponse() {
		
		return response;
		
	}
	
}
