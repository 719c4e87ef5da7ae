/*
 * Provides static lookups for the child records of a logbook entry, each run on a caller's open
 * connection with a schema prefix such as "lab.". Each helper prepares one query, binds the entry
 * id, and turns every row into a DTO in the order the database returns them. It then closes its
 * result set and statement but not the connection. isSqlite and getDateFormatter are called from
 * static code here, so both must stay static in DatabaseEndpoint.
 */
package com.elmelix.cyflex.rest_api.endpoints;

import com.draravel.tcportal.models.dto.sgs.Attachment;
import com.draravel.tcportal.models.dto.sgs.MteItem;
import com.draravel.tcportal.models.dto.sgs.NameValueUnit;
import com.draravel.tcportal.models.dto.sgs.Reply;
import com.draravel.tcportal.models.dto.sgs.StateChange;
import com.elmelix.cyflex.rest_api.LogbookResource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class LogbookEntryRetrieval extends DatabaseEndpoint {

	public static List<NameValueUnit> getSubHeaderValues(Connection connection, String schema, int logbookId) throws SQLException {
		
		// Unlike the other tables, logbook_variables links to the entry through a logEntry column
		// rather than logbook_oid.
		PreparedStatement statement = connection.prepareStatement("select label, value, unit from " + schema + "logbook_variables where logEntry = ?");
		statement.setInt(1, logbookId);
		
		List<NameValueUnit> subHeaderValues = new ArrayList<>();
		
		ResultSet rs = statement.executeQuery();
		
		while (rs.next()) {
			
			// Columns map in order to name, value and unit, so the label becomes the name.
			subHeaderValues.add(new NameValueUnit(rs.getString(1), rs.getString(2), rs.getString(3)));
			
		}

		rs.close();
		statement.close();
		
		return subHeaderValues;
		
	}
	
	public static List<MteItem> getMteItems(Connection connection, String schema, int logbookId) throws SQLException {
		
		PreparedStatement statement = connection.prepareStatement("select mte_item from " + schema + "logbook_mte_items where logbook_oid = ?");
		statement.setInt(1, logbookId);
		
		List<MteItem> mteItems = new ArrayList<>();
		
		ResultSet rs = statement.executeQuery();
		
		while (rs.next()) {
			
			// Each row becomes an MteItem holding only its number.
			mteItems.add(new MteItem(rs.getString(1)));
			
		}

		rs.close();
		statement.close();
		
		return mteItems;
		
	}

	public static List<StateChange> getStateChanges(Connection connection, String schema, int logbookId) throws SQLException {
		
		PreparedStatement query = connection.prepareStatement("select state_abbrev, color, on_flag from " + schema + "logbook_state_changes where logbook_oid = ?");
		query.setInt(1, logbookId);
		
		List<StateChange> stateChanges = new ArrayList<>();
		
		ResultSet rs = query.executeQuery();
		
		while(rs.next()) {
			
			stateChanges.add(new StateChange(rs.getString(1), rs.getString(2), rs.getString(3)));
			
		}

		rs.close();
		query.close();
		
		return stateChanges;
		
	}
	
	public static List<Reply> getReplies(Connection connection, String schema, int logbookId) throws SQLException {
		
		PreparedStatement statement = connection.prepareStatement("select entry, created_date, entered_by from " + schema + "logbook_replies where logbook_oid = ?");
		statement.setInt(1, logbookId);
		
		List<Reply> replies = new ArrayList<>();
		
		ResultSet rs = statement.executeQuery();
		
		while (rs.next()) {
			
			String time = null;
			
			// Dates follow the same split as the main entry: SQLite text is returned as stored,
			// and other databases give a formatted Timestamp.
			if (isSqlite(connection)) {
				
				time = rs.getString(2);
				
			} else {
				
				time = getDateFormatter().format(rs.getTimestamp(2));
				
			}
			
			// Arguments follow the query's column order: entry, created date, entered by.
			replies.add(new Reply(rs.getString(1), time, rs.getString(3)));
			
		}

		rs.close();
		statement.close();
		
		return replies;
		
	}
	
	public static List<Attachment> getAttachments(Connection connection, String schema, int logbookId) throws SQLException {
		
		PreparedStatement statement = connection.prepareStatement("select file_name, created_date, oid from " + schema + "logbook_attachments where logbook_oid = ?");
		statement.setInt(1, logbookId);
		
		List<Attachment> attachments = new ArrayList<>();
		
		ResultSet rs = statement.executeQuery();
		
		while (rs.next()) {
			
			String time = null;
			
			if (isSqlite(connection)) {
				
				time = rs.getString(2);
				
			} else {
				
				time = getDateFormatter().format(rs.getTimestamp(2));
				
			}
			
			// The download link is the currentServer property plus "/fetchDownload/" and the
			// attachment oid, so server "srv" and oid 42 give "srv/fetchDownload/42"; an empty
			// property leaves "/fetchDownload/42".
			attachments.add(new Attachment(rs.getString(1), time, LogbookResource.properties.getCurrentServer() + "/fetchDownload/" + rs.getInt(3)));
			
		}

		rs.close();
		statement.close();
		
		return attachments;
		
	}
	
}
