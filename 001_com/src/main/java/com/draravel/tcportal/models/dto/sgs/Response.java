package com.draravel.tcportal.models.dto.sgs;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of every logbook answer: the HTTP status, an error message or null, and the data.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Response<T> {

    private Integer status;
    private String message;
    private T data;
}
