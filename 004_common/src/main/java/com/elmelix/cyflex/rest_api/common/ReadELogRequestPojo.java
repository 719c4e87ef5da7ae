package com.elmelix.cyflex.rest_api.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Times are text in Lib.DATE_FORMAT; numEntries is boxed so an absent value stays null.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReadELogRequestPojo {
	private String site;
	private String cell;
	private String startTime;
	private String endTime;
	private Short numEntries;
}
