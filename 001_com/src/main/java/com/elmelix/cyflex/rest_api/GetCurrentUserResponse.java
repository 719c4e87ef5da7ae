/*
 * Answer of /getCurrentUser, serialized with its fields in this declared order: email, firstName,
 * lastName, wwid.
 */
package com.elmelix.cyflex.rest_api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GetCurrentUserResponse {

	private String email;
	private String firstName;
	private String lastName;
	private String wwid;
}
