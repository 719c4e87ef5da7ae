/*
 * Holds the criteria for one search as a Lombok bean with a builder, getters, setters and both
 * constructors. All fields are wrapper types or strings, so any criterion left unset stays null.
 * The date-time bounds are plain strings with no format enforced here.
 */
package com.draravel.tcportal.models.dto.sgs.search;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class SearchRequest {

    private Integer draw;
    private Integer page;
    private Integer length;
    /**
     * Keeps the sort criteria in list order, and Lombok's getter returns this same list rather
     * than a copy.
     */
    private List<ColumnSort> sort;
    private String site;
    private List<String> locations;
    private String beginDateTime;
    private String endDateTime;
    private String submittedBy;
    private String esn;
    private String text;
    private String mte;
    private String api;

    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ColumnSort {
        private String columnName;
        private String direction;
    }
}
