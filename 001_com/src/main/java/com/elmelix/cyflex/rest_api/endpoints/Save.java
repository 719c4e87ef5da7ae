/*
 * Saves one logbook entry and everything attached to it. The constructor checks the request and
 * parses its created date. If both pass, it runs the elogbook insert through executeQuery, after
 * binding values in setInputs. processResults then takes the new entry's id and writes the
 * sub-header values, MTE items, state changes and attachments under that id, in that order. The
 * response, which carries only the id, is created just before the insert. getResponse therefore
 * returns null whenever validation fails.
 */
package com.elmelix.cyflex.rest_api.endpoints;

import com.draravel.tcportal.models.dto.sgs.MteItem;
import com.draravel.tcportal.models.dto.sgs.NameValueUnit;
import com.draravel.tcportal.models.dto.sgs.StateChange;
import com.draravel.tcportal.models.dto.sgs.save.SaveRequest;
import com.draravel.tcportal.models.dto.sgs.save.SaveResponse;
import com.elmelix.cyflex.rest_api.LogbookResource;
import com.elmelix.cyflex.rest_api.SgsSaveRequest;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class Save extends DatabaseEndpoint {
	private SaveRequest request;
	private Date createdDate;
	private SaveResponse response;
	private List<InputStream> attachments;
	private List<String> attachmentNames;
	
	public Save(SgsSaveRequest request, List<InputStream> attachments, List<String> attachmentNames) {
		super(new String[] { "LOGENTRY" });
		
		this.request = request;
		this.attachments = attachments;
		this.attachmentNames = attachmentNames;
		
		// validate returns null when the request is acceptable. Any other value becomes the error
		// message, and no database work is done.
		String validation = request.validate();
		if(validation != null) {
			setErrorMessage(validation);
		} else {
			boolean validationError = false;
			try {
				// Allow a specific date format to be used
				createdDate = getDateFormatter().parse(request.getCreatedDate());
			} catch(Exception ex) {
				validationError = true;
				setErrorMessage("CreatedDate is required to be in the format: " + LogbookResource.properties.getDateFormatString());
			}
			
			// The request, attachments and created date must all be set before executeQuery runs,
			// because setInputs and processResults read them during that call.
			if(!validationError) {
				response = new SaveResponse();

				executeQuery();
			}
		}
	}
	
	@Override
	protected boolean isUpdate() {
		return true;
	}

	@Override
	protected String getQuery() {
		// The ten placeholders are bound in order by setInputs. Every new row gets elog_flag 1 and
		// replicated 0, which the request cannot change.
		return "insert into " + getSchema() + "elogbook (site, cell, commentfield, timestampfield, technician, engine_serial_number, cell_hours, engine_hours, data_point, important, elog_flag, replicated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 0)";
	}
	
	@Override
	protected void processResults(Connection c, ResultSet rs) throws Exception {
		// The first column of the first row is taken as the new elogbook id. Every child insert
		// below uses it as its foreign key. With no row, no child rows are written and the
		// response id is never set.
		if(rs.next()) {
			int insertedId = rs.getInt(1);
			
			if(isValid(request.getSubHeaderValues())) {
				// One prepared statement is reused for every item, and each pass overwrites all
				// its parameters before executeUpdate. labelOrder is written as 1 for every
				// variable, so the values carry no order of their own.
				PreparedStatement query = c.prepareStatement("insert into " + getSchema() + "logbook_variables (logEntry, label, value, unit, labelOrder) values (?, ?, ?, ?, 1)", Statement.RETURN_GENERATED_KEYS);
				
				for(NameValueUnit nvu : request.getSubHeaderValues()) {					
					query.setInt(1, insertedId);
					query.setString(2, nvu.getName());
					query.setString(3, nvu.getValue());
					query.setString(4, nvu.getUnit());
					query.executeUpdate();
				}
				
				query.close();
			}
			
			if(isValid(request.getMteItems())) {
				PreparedStatement query = c.prepareStatement("insert into " + getSchema() + "logbook_mte_items (logbook_oid, mte_item) values (?, ?)", Statement.RETURN_GENERATED_KEYS);
				
				for(MteItem mteItem : request.getMteItems()) {
					query.setInt(1, insertedId);
					query.setString(2, mteItem.getMteNumber());
					query.executeUpdate();
				}
				
				query.close();
			}
			
			// on_flag is bound as a string, exactly as the request supplies it.
			if(isValid(request.getStateChanges())) {
				PreparedStatement query = c.prepareStatement("insert into " + getSchema() + "logbook_state_changes (logbook_oid, state_abbrev, color, on_flag) values (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				
				for(StateChange stateChange : request.getStateChanges()) {					
					query.setInt(1, insertedId);
					query.setString(2, stateChange.getStateAbbrev());
					query.setString(3, stateChange.getColor());
					query.setString(4, stateChange.getOnFlag());
					query.executeUpdate();
				}
				
				query.close();
			}
			
			if(isValid(attachments)) {				
				PreparedStatement query = c.prepareStatement("insert into " + getSchema() + "logbook_attachments (logbook_oid, created_date, file_name, value) values (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				
				// attachmentNames is read by the same index, so it must hold at least as many
				// items as attachments. Each attachment is stamped with the entry's created date,
				// not the current time, written the same way as the entry's date.
				for(int i = 0; i < attachments.size(); i++) {
					System.out.println("Adding attachment " + attachmentNames.get(i));
					query.setInt(1, insertedId);
					if(isSqlite(c)) {
						query.setString(2, getDateFormatter().format(createdDate.getTime()));
					} else {
						query.setTimestamp(2, new Timestamp(createdDate.getTime()));
					}
					query.setString(3, attachmentNames.get(i));
					// setBlob streams each InputStream into the value column. The streams come
					// from the caller and are not closed here.
					query.setBlob(4, attachments.get(i));
					query.executeUpdate();
				}
				
				query.close();
			}
			
			// The id reaches the response only after every child insert has succeeded. An
			// exception in any of them leaves it unset.
			response.setId(insertedId);
		} else {
			setErrorMessage("An unknown error occurred: Request could not be saved.");
		}
	}

	@Override
	protected void setInputs(PreparedStatement query, Connection c) throws Exception {
		query.setString(1, request.getSite());
		query.setString(2, request.getLocation());
		query.setString(3, request.getEntry());
		// With SQLite the date is stored as text made by the same formatter that parsed it. Search
		// reads that text back unchanged, so a change to the format affects both.
		if(isSqlite(c)) {
			query.setString(4, getDateFormatter().format(createdDate.getTime()));
		} else {
			query.setTimestamp(4, new Timestamp(createdDate.getTime()));
		}
		query.setString(5, request.getEnteredBy());
		query.setString(6, request.getEngineSerialNumber());
		// Cell and engine hours are bound as strings here, although Search reads these columns
		// back as doubles.
		query.setString(7, request.getCellHours());
		query.setString(8, request.getEngineHours());
		query.setString(9, request.getPamPoint());
		query.setString(10, request.getImportantFlag());
	}

	/**
	 * Returns null when validation failed, since the response is created only on success.
	 */
	public SaveResponse getResponse() {
		return response;
	}
}
