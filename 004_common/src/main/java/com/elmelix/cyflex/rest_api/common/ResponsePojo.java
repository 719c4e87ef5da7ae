package com.elmelix.cyflex.rest_api.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of every answer built by Lib.generateResponse.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponsePojo {
	private Integer status;
	private String errorMessage;
	private Object entity;
}
