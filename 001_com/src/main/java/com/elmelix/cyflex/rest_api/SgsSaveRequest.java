/*
 * Validates a save request: the required top-level fields first, then the optional sub-header, MTE
 * and state-change lists. Checks run in a fixed order and the first failure's message is returned
 * at once; null means the request passed. Each list is only examined when DatabaseEndpoint.isValid
 * accepts it, so a list it rejects is skipped rather than reported.
 */
package com.elmelix.cyflex.rest_api;

import com.draravel.tcportal.models.dto.sgs.MteItem;
import com.draravel.tcportal.models.dto.sgs.NameValueUnit;
import com.draravel.tcportal.models.dto.sgs.StateChange;
import com.draravel.tcportal.models.dto.sgs.save.SaveRequest;
import com.elmelix.cyflex.rest_api.endpoints.DatabaseEndpoint;

import java.util.HashSet;
import java.util.Set;

public class SgsSaveRequest extends SaveRequest {

	public String validate() {
		
		// Validate that a site is provided
		if (!DatabaseEndpoint.isValid(getSite())) {
			
			return "Non-empty value for site is required";
			
			// Validate that a location is provided 
		} else if (!DatabaseEndpoint.isValid(getLocation())) {
			
			return "Non-empty value for location is required";
			
			// Validate that a main entry is provided
		} else if (!DatabaseEndpoint.isValid(getEntry())) {
			
			return "Non-empty value for entry is required";
			
			// Validate that a created date is provided
		} else if (!DatabaseEndpoint.isValid(getCreatedDate())) {
			
			return "Non-empty value for createdDate is required";
			
			// Validate that enteredBy is supplied
		} else if (!DatabaseEndpoint.isValid(getEnteredBy())) {
			
			return "Non-empty value for enteredBy is required";
			
		} else if (!DatabaseEndpoint.isValid(getImportantFlag())) {
			
			return "Non-empty value for importantFlag is required";
			
		} 
			
			// Validate sub header values
		if (DatabaseEndpoint.isValid(getSubHeaderValues())) {

			// Tracks the names already seen so a repeated sub-header name is rejected; the match
			// is exact and case-sensitive, so "rpm" and "RPM" both pass.
			Set<String> names = new HashSet<>();
			
			for (NameValueUnit nvu : getSubHeaderValues()) {

				// A null element is reported before its fields are read, since reading them would
				// otherwise throw.
				if (nvu == null) {
					
					return "Subheader values cannot be null";
					
				} else if (!DatabaseEndpoint.isValid(nvu.getName())) {
					
					return "Subheader values require non-empty values for name";
					
				} else if (!DatabaseEndpoint.isValid(nvu.getValue())) {
					
					return "Subheader values require non-empty values for value";
					
				} else if (!DatabaseEndpoint.isValid(nvu.getUnit())) {
					
					return "Subheader values require non-empty values for unit";
					
				} else if (names.contains(nvu.getName())) {
					
					return "Subheader value names can not appear multiple times";
							
				}
				
				// Added only after all checks pass for this item, so an item is never compared
				// against itself; for names rpm, temp, rpm the third returns the duplicate
				// message.
				names.add(nvu.getName());

			}

		}
			
		// Validate mte items
		if (DatabaseEndpoint.isValid(getMteItems())) {
			
			// MTE items only need to be non-null and have a mteNumber; duplicates are not checked
			// here.
			for (MteItem mteItem : getMteItems()) {
				
				if (mteItem == null) {
					
					return "Mte items cannot be null";
					
				} else if (!DatabaseEndpoint.isValid(mteItem.getMteNumber())) {
					
					return "Mte items require non-empty values for mteNumber";
					
				}
								
			}
			
		}
		
		// Validate state changes
		if (DatabaseEndpoint.isValid(getStateChanges())) {
						
			// Each state change needs stateAbbrev, color and onFlag; the first item missing one
			// stops validation with its message.
			for (StateChange stateChange : getStateChanges()) {
				
				if (stateChange == null) {
					
					return "State changes cannot be null";
					
				} else if (!DatabaseEndpoint.isValid(stateChange.getStateAbbrev())) {
					
					return "State changes require non-empty values for stateAbbrev";
					
				} else if (!DatabaseEndpoint.isValid(stateChange.getColor())) {
					
					return "State changes require non-empty values for color";
					
				} else if (!DatabaseEndpoint.isValid(stateChange.getOnFlag())) {
					
					return "State changes require non-empty values for onFlag";
					
				}
				
			}
			
		}
		
		return null;
		
	}
	
}
