package com.elmelix.cyflex.rest_api;

import com.draravel.tcportal.models.dto.sgs.fetchCurrentValue.FetchCurrentValueRequest;
import com.elmelix.cyflex.rest_api.endpoints.DatabaseEndpoint;

public class SgsFetchCurrentValueRequest extends FetchCurrentValueRequest {

	/**
	 * Returns the message for the first missing field, or null if site and location are both
	 * present.
	 */
	public String validate() {

		// Validate that a site is provided
		if (!DatabaseEndpoint.isValid(getSite())) {
			
			return "Non-empty value for site is required";
			
			// Validate that a location is provided
		} else if (!DatabaseEndpoint.isValid(getLocation())) {
			
			return "Non-empty value for location is required";
			
		}

		return null;
		
	}
	
}
