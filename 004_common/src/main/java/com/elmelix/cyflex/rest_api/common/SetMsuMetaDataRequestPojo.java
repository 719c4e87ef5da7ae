/*
 * JSON body of setMsuMetaData. Lombok accessors and the no-argument constructor let Jackson fill
 * the site, the cell and the four metadata fields.
 */
package com.elmelix.cyflex.rest_api.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SetMsuMetaDataRequestPojo {
	private String site;
	private String cell;
	private String valueType;
	private String value;
	private String user;
	private String comment;
}
