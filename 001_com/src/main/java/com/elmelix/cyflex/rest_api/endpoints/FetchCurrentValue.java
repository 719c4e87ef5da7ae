/*
 * Looks up the latest values of the requested variables for one site and cell. The constructor
 * validates the request, then runs the query. processResults keeps the first row it sees for each
 * requested name, which is the newest because rows come ordered by last_update descending, and
 * then sorts the result by name. A failed validation leaves response null.
 */
package com.elmelix.cyflex.rest_api.endpoints;

import com.draravel.tcportal.models.dto.sgs.NameValueUnit;
import com.draravel.tcportal.models.dto.sgs.fetchCurrentValue.FetchCurrentValueRequest;
import com.draravel.tcportal.models.dto.sgs.fetchCurrentValue.FetchCurrentValueResponse;
import com.elmelix.cyflex.rest_api.SgsFetchCurrentValueRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FetchCurrentValue extends DatabaseEndpoint {

	private FetchCurrentValueRequest request;
	private FetchCurrentValueResponse response;
	
	public FetchCurrentValue(SgsFetchCurrentValueRequest request) {
		
		this.request = request;
		
		// Validate the request
		String validation = request.validate();
		
		if (validation != null) {
			setErrorMessage(validation);
		} else {
			
			response = new FetchCurrentValueResponse();
			executeQuery();
			
		}
		
	}
	
	@Override
	protected String getQuery() {
		
		return "select name, value, unit, last_update from " + getSchema() + "current_values where site = ? and cell = ? order by last_update desc";
		
	}

	@Override
	protected void processResults(Connection connection, ResultSet rs) throws Exception {
		
		String lastUpdate = null;
		List<NameValueUnit> values = new ArrayList<>();
		
	    Set<String> setOfVariableNames = new HashSet<>();
	    
	    // Create a set of variable names
	    if (isValid(request.getVariableNames())) {

	    	// Null names are dropped and duplicates collapse in the set, so each name yields at
	    	// most one value.
	    	for (String s : request.getVariableNames()) {
	    		
	    		if (s != null) {
	    			setOfVariableNames.add(s);
	    		}
	    		
	    	}

	    }
	      
	    // With no requested names no rows are read, so the response holds an empty list and a null
	    // lastUpdate.
	    if (!setOfVariableNames.isEmpty()) {
	    	
	    	while (rs.next()) {
	    		
	    		String name = rs.getString(1);
	    		
	    		// Example: requested names rpm and temp, with rows temp 10:05, rpm 10:04 and temp
	    		// 10:00, give temp 10:05 and rpm 10:04; the older temp row is skipped because its
	    		// name was already removed from the set.
	    		if (setOfVariableNames.contains(name)) {
	    			
	    			String value = rs.getString(2);
	    			String unit = rs.getString(3);
	    			
	    			values.add(new NameValueUnit(name, value, unit));
	    			
	    			// lastUpdate comes from the first matched row, which is the newest of the
	    			// matches.
	    			if (lastUpdate == null) {
	    				
	    				if (isSqlite(connection)) {
	    					
	    					lastUpdate = rs.getString(4);
	    					
	    				} else {
	    					
	    					lastUpdate = getDateFormatter().format(rs.getTimestamp(4));
	    					
	    				}
	    				
	    			}
	    			
	    			// Remove this name from the set
	    			setOfVariableNames.remove(name);
	    			
	    		}
	    		
	    	}
	    	
	    }
	    
	    // Names here are never null, since only names present in the set were added.
	    values.sort(new Comparator<NameValueUnit>() {

			@Override
			public int compare(NameValueUnit nvu1, NameValueUnit nvu2) {
				return nvu1.getName().compareTo(nvu2.getName());
			}
	    	
	    });
		
	    response.setValues(values);
	    response.setLastUpdate(lastUpdate);
	    
	}

	@Override
	protected void setInputs(PreparedStatement query, Connection connection) throws Exception {
		
		query.setString(1, request.getSite());
		query.setString(2, request.getLocation());
		
	}
	
	public FetchCurrentValueResponse getResponse() {
		
		return response;
		
	}
	
}
