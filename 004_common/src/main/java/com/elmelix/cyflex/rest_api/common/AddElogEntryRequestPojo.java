/*
 * Lombok generates accessors and a no-argument constructor so Jackson can fill this from the
 * addElogEntry JSON body.
 */
package com.elmelix.cyflex.rest_api.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AddElogEntryRequestPojo {
	private String site;
	private String cell;
	private String entry;
	private String userId;
}
