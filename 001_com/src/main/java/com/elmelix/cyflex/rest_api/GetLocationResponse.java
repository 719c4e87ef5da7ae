/*
 * Answer of /getSiteLocation: the site and the location within it.
 */
package com.elmelix.cyflex.rest_api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GetLocationResponse {

	private String site;
	private String location;
}
