/*
 * Holds the values of a save request as plain fields, with three lists for sub-header values, MTE
 * items and state changes; Lombok generates accessors, a builder, and no-arg and all-args
 * constructors.
 */
package com.draravel.tcportal.models.dto.sgs.save;

import com.draravel.tcportal.models.dto.sgs.MteItem;
import com.draravel.tcportal.models.dto.sgs.NameValueUnit;
import com.draravel.tcportal.models.dto.sgs.StateChange;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaveRequest {
    private String site;
    private String location;
    private String entry;
    /**
     * Dates, hours and the flag stay raw strings; this class neither parses nor validates them.
     */
    private String createdDate;
    private String enteredBy;
    private String engineSerialNumber;
    private String cellHours;
    private String engineHours;
    private String pamPoint;
    private String importantFlag;
    /**
     * These lists stay null unless set, since neither the builder nor the no-arg constructor
     * initialises them.
     */
    private List<NameValueUnit> subHeaderValues;
    private List<MteItem> mteItems;
    private List<StateChange> stateChanges;
    private String api;
}
