/*
 * Holds only a site and cell as a Lombok data object with accessors and constructors.
 */
package com.elmelix.cyflex.rest_api.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetIsRunningRequestPojo {
	private String site;
	private String cell;
}
