/*
 * Answers a paged logbook search with a single SQL statement. The constructor checks that draw,
 * page and length are present and parses the optional date bounds. It then runs executeQuery only
 * if every check passed. getQuery builds the filters and the sort order, ranks the matching rows
 * with row_number, and cross-joins the total and filtered counts. setInputs must bind placeholders
 * in exactly the order getQuery emits them: the filter values twice, then the two page bounds.
 * processResults turns each row into a LogbookEntry and loads that entry's child collections
 * through inherited helpers.
 */
package com.elmelix.cyflex.rest_api.endpoints;

import com.draravel.tcportal.models.dto.sgs.LogbookEntry;
import com.draravel.tcportal.models.dto.sgs.search.SearchRequest;
import com.draravel.tcportal.models.dto.sgs.search.SearchResponse;
import com.elmelix.cyflex.rest_api.ColumnSortMap;
import com.elmelix.cyflex.rest_api.LogbookResource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Search extends LogbookEntryRetrieval {
	/**
	 * Maps request column names to SQL columns. It yields null for names it does not know, and
	 * getQuery rejects those.
	 */
	private static final ColumnSortMap columnSortMap = new ColumnSortMap();
	private SearchRequest request;
	private SearchResponse response;
	private Date beginDateTime;
	private Date endDateTime;
	
	public Search(SearchRequest request) {
		this.request = request;
		
		boolean validationError = false;
		// The three required checks are chained with else-if, so only the first missing field is
		// reported. The date checks below still run and may set their own message.
		if(!isValid(request.getDraw())) {
			validationError = true;
			setErrorMessage("Non-empty value for draw is required");
		} else if(!isValid(request.getPage())) {
			validationError = true;
			setErrorMessage("Non-empty value for page is required");
		} else if(!isValid(request.getLength())) {
			validationError = true;
			setErrorMessage("Non-empty value for length is required");
		}
		
		// The dates are optional. An empty value leaves the field null, and setInputs then binds
		// nothing for it.
		if(isValid(request.getBeginDateTime())) {
			try {
				beginDateTime = getDateFormatter().parse(request.getBeginDateTime());
			} catch(Exception ex) {
				validationError = true;
				setErrorMessage("BeginDateTime is required to be in the format: " + LogbookResource.properties.getDateFormatString());
			}
		}
		
		if(isValid(request.getEndDateTime())) {
			try {
				endDateTime = getDateFormatter().parse(request.getEndDateTime());
			} catch(Exception ex) {
				validationError = true;
				setErrorMessage("EndDateTime is required to be in the format: " + LogbookResource.properties.getDateFormatString());
			}
		}
		
		// The response exists only when every check passed, so getResponse returns null otherwise.
		if(!validationError) {
			response = new SearchResponse();

			executeQuery();
		}
	}

	@Override
	protected String getQuery() {
		// Example: a sort of [{columnName: "date", direction: "asc"}] gives "<date column> asc". A
		// sort on one other known column gives "<col> desc, <date column> DESC". Directions keep
		// the capitalization the request sent.
		List<String> sortOptions = new ArrayList<String>();
		
		if(isValid(request.getSort())) {
			Set<String> sortColumnsSet = new HashSet<String>();
			boolean dateRequested = false;
			
			for(SearchRequest.ColumnSort columSort : request.getSort()) {
				// The mapping is looked up before the name is checked, so an empty or unknown name
				// both end up as null and are rejected together.
				String columnName = columnSortMap.get(columSort.getColumnName());
				
				if(!isValid(columSort.getColumnName()) || columnName == null) {
					setErrorMessage("Sort column " + columSort.getColumnName() + " is unrecognized");
					return null;
				}

				// Validate the value received in the request before adding it to the query; be lenient on capitalization
				if(!isValid(columSort.getDirection()) || !(columSort.getDirection().equalsIgnoreCase("DESC") || columSort.getDirection().equalsIgnoreCase("ASC"))) {
					setErrorMessage("Sort direction " + columSort.getDirection() + " is unrecognized");
					return null;
				}
				
				// Duplicates are detected on the mapped column. Two request names that map to the
				// same column are therefore rejected as well.
				if(sortColumnsSet.contains(columnName)) {
					setErrorMessage("Sort column " + columSort.getColumnName() + " may only appear once in the request");
					return null;
				}

				sortColumnsSet.add(columnName);					
				sortOptions.add(columnName + " " + columSort.getDirection());
				if(columnName.equals(columnSortMap.get("date"))) {
					dateRequested = true;
				}
			}

			// If the date was not explicitly passed in the list of fields to sort by, then sort by date last
			if(!dateRequested) {
				sortOptions.add(columnSortMap.get("date") + " DESC");
			}
		} else {
			// With no sort requested, the newest entries come first.
			sortOptions.add(columnSortMap.get("date") + " DESC");
		}
		
		List<String> queryOptions = new ArrayList<String>();
		
		// Each condition adds one placeholder, with two exceptions: locations add one per item,
		// and the MTE join condition adds none. setInputs depends on this count.
		if(isValid(request.getSite())) {
			queryOptions.add("lb.site = ?");
		}
		
		if(isValid(request.getLocations())) {
			StringBuilder questionMarks = new StringBuilder();
			
				// For three locations this builds "?,?,?". A single empty item aborts the whole
				// query with an error.
				for(String s : request.getLocations()) {
					if(!isValid(s)) {
						setErrorMessage("List of locations contains invalid item: " + s);
						return null;
					}
					
					if(questionMarks.length() > 0) {
						questionMarks.append(",");
					}
				
				questionMarks.append("?");
			}
			
			queryOptions.add("lb.cell in (" + questionMarks.toString() + ")");
		}
		
		if(isValid(request.getBeginDateTime())) {
			queryOptions.add("lb.timestampfield >= ?");
		}
		
		if(isValid(request.getEndDateTime())) {
			queryOptions.add("lb.timestampfield < ?");
		}
		
		if(isValid(request.getSubmittedBy())) {
			queryOptions.add("lb.technician = ?");
		}
		
		if(isValid(request.getEsn())) {
			queryOptions.add("lb.engine_serial_number = ?");
		}
		
		if(isValid(request.getText())) {
			// The || operators wrap the bound text in % wildcards, so it matches anywhere in the
			// comment. Wildcard characters inside the text itself are not escaped.
			queryOptions.add("lb.commentfield like ('%' || ? || '%')");
		}
		
		StringBuilder additionalTables = new StringBuilder();
		// additionalTables is always empty at this point, so the MTE table is always appended. The
		// same string is reused in the filtered count below, which keeps both FROM clauses
		// identical.
		if(isValid(request.getMte())) {
			if(additionalTables.length() <= 0) {
				additionalTables.append(", ");
				additionalTables.append(getSchema());
				additionalTables.append("logbook_mte_items mte");
			}
			
			queryOptions.add("lb.logentry = mte.logbook_oid");
			queryOptions.add("mte.mte_item = ?");
		}
		
		StringBuilder queryBuilder = new StringBuilder();
		// Column layout: a.* supplies eleven entry columns plus rnk (12). b.numRows is column 13
		// and c.numRows is column 14, matching the indexes processResults reads.
		queryBuilder.append("select a.*, b.numRows, c.numRows from (");
		queryBuilder.append("select lb.logentry, lb.site, lb.cell, ");
		queryBuilder.append("lb.commentfield, lb.timestampfield, ");
		queryBuilder.append("lb.technician, lb.engine_serial_number, ");
		queryBuilder.append("lb.cell_hours, lb.engine_hours, lb.data_point, ");
		// row_number numbers the filtered rows from 1 in sort order. Paging then selects by this
		// rank rather than by LIMIT or OFFSET.
		queryBuilder.append("lb.important, row_number() over (order by ");
		
		boolean comma = false;
		for(String sortOption : sortOptions) {
			if(comma) {
				queryBuilder.append(", ");
			}
			
			queryBuilder.append(sortOption);
			
			comma = true;
		}
		
		queryBuilder.append(") rnk from ");
		queryBuilder.append(getSchema());
		queryBuilder.append("elogbook lb");
		queryBuilder.append(additionalTables.toString());
		if(!queryOptions.isEmpty()) {
			queryBuilder.append(" where ");
		}

		comma = false;
		for(String queryOption : queryOptions) {
			if(comma) {
				queryBuilder.append(" and ");
			}
			
			queryBuilder.append(queryOption);
			
			comma = true;
		}
		
		// b counts the whole elogbook with no filter. c repeats the row query's FROM and WHERE so
		// that it counts only matching rows.
		queryBuilder.append(") a cross join (select count(*) as numRows from ");
		queryBuilder.append(getSchema());
		queryBuilder.append("elogbook) b cross join (select count(*) as numRows from ");
		queryBuilder.append(getSchema());
		queryBuilder.append("elogbook lb");
		queryBuilder.append(additionalTables.toString());
		if(!queryOptions.isEmpty()) {
			queryBuilder.append(" where ");
		}

		comma = false;
		for(String queryOption : queryOptions) {
			if(comma) {
				queryBuilder.append(" and ");
			}
			
			queryBuilder.append(queryOption);
			
			comma = true;
		}
		
		// Example: page 3 with length 10 keeps ranks 21 to 30. The outer ORDER BY preserves the
		// requested sort.
		queryBuilder.append(") c where a.rnk > ? and a.rnk <= ? order by a.rnk");
		
		return queryBuilder.toString();
	}

	@Override
	protected void processResults(Connection c, ResultSet rs) throws Exception {
		// draw is echoed back unchanged so the caller can match the response to its request.
		response.setDraw(request.getDraw());
		
		List<LogbookEntry> entries = new ArrayList<LogbookEntry>();
		
		// recordsTotal is column 13, the whole logbook; the filtered totals are column 14
		while(rs.next()) {
			LogbookEntry entry = new LogbookEntry();
			entry.setId(rs.getInt(1));
			entry.setSite(rs.getString(2));
			entry.setLocation(rs.getString(3));
			entry.setEntry(rs.getString(4));
			// SQLite rows hold the date as stored text and return it as is. Other databases return
			// a Timestamp, which is formatted with the same pattern the request uses.
			if(isSqlite(c)) {
				entry.setCreatedDate(rs.getString(5));
			} else {
				entry.setCreatedDate(getDateFormatter().format(rs.getTimestamp(5)));
			}
			entry.setEnteredBy(rs.getString(6));
			entry.setEngineSerialNumber(rs.getString(7));
			entry.setCellHours(rs.getDouble(8));
			entry.setEngineHours(rs.getDouble(9));
			entry.setPamPoint(rs.getString(10));
			entry.setImportant(rs.getString(11));
			
			// Each entry triggers five further lookups by id, so the number of queries grows with
			// the page length.
			entry.setSubHeaderValues(getSubHeaderValues(c, getSchema(), entry.getId()));
			
			entry.setMteItems(getMteItems(c, getSchema(), entry.getId()));
			
			entry.setStateChanges(getStateChanges(c, getSchema(), entry.getId()));
			
			entry.setReplies(getReplies(c, getSchema(), entry.getId()));
			
			entry.setAttachments(getAttachments(c, getSchema(), entry.getId()));
			
			entries.add(entry);
			
			// Every row carries the same two counts from the cross joins, so overwriting them on
			// each row leaves the same values.
			if(!entries.isEmpty()) {
				response.setRecordsTotal(rs.getInt(13));
			}
			
			if(!entries.isEmpty()) {
				response.setRecordsFilteredTotal(rs.getInt(14));
			}
		}
		
		response.setEntries(entries);
		
		// A page with no rows has no counts to read, so both totals are reported as 0 even if
		// earlier pages had matches.
		if(entries.isEmpty()) {
			response.setRecordsTotal(0);
			response.setRecordsFilteredTotal(0);
		}
		
		// recordsFiltered carries the filtered count.
		response.setRecordsFiltered(response.getRecordsFilteredTotal());
	}

	@Override
	protected void setInputs(PreparedStatement query, Connection c) throws Exception {
		int queryIndex = 1;
		
		// The selection criteria appear twice in the statement: once for the rows and once for the filtered count
		for(int i=0; i<2; i++) {
			// The binding order must match getQuery's condition order: site, locations, begin,
			// end, submittedBy, esn, text, mte. A reorder in one place without the other shifts
			// every parameter.
			if(isValid(request.getSite())) {
				query.setString(queryIndex, request.getSite());
				queryIndex++;
			}
			
			if(isValid(request.getLocations())) {
				for(String location : request.getLocations()) {
					query.setString(queryIndex, location);
					queryIndex++;
				}
			}
			
			// This checks the parsed date rather than the request string. The two agree, because a
			// failed parse stops the query before this method runs.
			if(beginDateTime != null) {
				if(isSqlite(c)) {
					query.setString(queryIndex, getDateFormatter().format(beginDateTime.getTime()));
				} else {
					query.setTimestamp(queryIndex, new Timestamp(beginDateTime.getTime()));
				}
				queryIndex++;
			}
			
			if(endDateTime != null) {
				if(isSqlite(c)) {
					query.setString(queryIndex, getDateFormatter().format(endDateTime.getTime()));
				} else {
					query.setTimestamp(queryIndex, new Timestamp(endDateTime.getTime()));
				}
				queryIndex++;
			}
			
			if(isValid(request.getSubmittedBy())) {
				query.setString(queryIndex, request.getSubmittedBy());
				queryIndex++;
			}
			
			if(isValid(request.getEsn())) {
				query.setString(queryIndex, request.getEsn());
				queryIndex++;
			}
			
			if(isValid(request.getText())) {
				query.setString(queryIndex, request.getText());
				queryIndex++;
			}
			
			if(isValid(request.getMte())) {
				query.setString(queryIndex, request.getMte());
				queryIndex++;
			}
		}
		
		// Pages are 1-based. Page 1 with length 25 binds 0 and 25, keeping ranks 1 to 25. Page 0
		// binds -25 and 0, which matches no rows.
		int stoppingPoint = request.getPage() * request.getLength();
		int startingPoint = stoppingPoint - request.getLength();
		query.setInt(queryIndex, startingPoint);
		queryIndex++;
		query.setInt(queryIndex, stoppingPoint);
		queryIndex++;
	}

	/**
	 * Returns null when validation failed, because the response is created only after all checks
	 * pass.
	 */
	public SearchResponse getResponse() {
		return response;
	}
}
