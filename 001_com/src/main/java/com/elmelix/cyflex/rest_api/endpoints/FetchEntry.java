/*
 * Fetches one logbook entry by id together with all its child records. The constructor runs the
 * query only when the id passes isValid. processResults maps the single elogbook row, then fills
 * in sub-header values, MTE items, state changes, replies and attachments through the static
 * LogbookEntryRetrieval helpers on the same connection.
 */
package com.elmelix.cyflex.rest_api.endpoints;

import com.draravel.tcportal.models.dto.sgs.LogbookEntry;
import com.draravel.tcportal.models.dto.sgs.fetchEntry.FetchEntryRequest;
import com.draravel.tcportal.models.dto.sgs.fetchEntry.FetchEntryResponse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class FetchEntry extends LogbookEntryRetrieval {

	private FetchEntryRequest request;
	private FetchEntryResponse response;
	
	public FetchEntry(FetchEntryRequest request) {
		
		this.request = request;
		
		if (!isValid(request.getId())) {
			
			setErrorMessage("Value for id is required");
			
		} else {
			
			response = new FetchEntryResponse();
			executeQuery();
			
		}
		
	}
	
	@Override
	protected String getQuery() {
		
		return "select logentry, site, cell, commentfield, timestampfield, technician, engine_serial_number, cell_hours, engine_hours, data_point, important from " + getSchema() + "elogbook where logentry = ?";
		
	}

	@Override
	protected void processResults(Connection connection, ResultSet rs) throws Exception {
		
		// No matching row leaves the response without an entry rather than setting an error.
		if (rs.next()) {
			LogbookEntry logbookEntry = new LogbookEntry();
			logbookEntry.setId(rs.getInt(1));
			logbookEntry.setSite(rs.getString(2));
			logbookEntry.setLocation(rs.getString(3));
			logbookEntry.setEntry(rs.getString(4));
			
			// SQLite returns the stored text as-is; other databases give a Timestamp that the
			// shared formatter turns into the same string form.
			if (isSqlite(connection)) {
				
				logbookEntry.setCreatedDate(rs.getString(5));
				
			} else {
				
				logbookEntry.setCreatedDate(getDateFormatter().format(rs.getTimestamp(5)));
				
			}
			
			logbookEntry.setEnteredBy(rs.getString(6));
			logbookEntry.setEngineSerialNumber(rs.getString(7));
			// getDouble returns 0 for SQL NULL, so a missing hours value reads as 0.
			logbookEntry.setCellHours(rs.getDouble(8));
			logbookEntry.setEngineHours(rs.getDouble(9));
			logbookEntry.setPamPoint(rs.getString(10));
			logbookEntry.setImportant(rs.getString(11));
			logbookEntry.setSubHeaderValues(getSubHeaderValues(connection, getSchema(), request.getId()));
			logbookEntry.setMteItems(getMteItems(connection, getSchema(), request.getId()));
			logbookEntry.setStateChanges(getStateChanges(connection, getSchema(), request.getId()));
			logbookEntry.setReplies(getReplies(connection, getSchema(), request.getId()));
			logbookEntry.setAttachments(getAttachments(connection, getSchema(), request.getId()));
			response.setLogbookEntry(logbookEntry);
			// The connection is closed only after all five child lookups have run on it.
			connection.close();
			
		}
		
	}

	@Override
	protected void setInputs(PreparedStatement query, Connection connection) throws Exception {
		
		query.setInt(1, request.getId());
		
	}
	
	public FetchEntryResponse getResponse() {
		
		return response;
		
	}
	
}
