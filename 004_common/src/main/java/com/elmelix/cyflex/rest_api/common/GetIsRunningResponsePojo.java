/*
 * JSON answer of getIsRunning: only a running flag, with Lombok accessors.
 */
package com.elmelix.cyflex.rest_api.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetIsRunningResponsePojo {
	private boolean running;
}
