/*
 * Holds one logbook entry with its hours and nested lists; Lombok generates accessors, equals,
 * hashCode, a builder and no-arg and all-args constructors.
 */
package com.draravel.tcportal.models.dto.sgs;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LogbookEntry {

    private Integer id;
    private String site;
    private String location;
    private String entry;
    private String createdDate;
    private String enteredBy;
    private String engineSerialNumber;
    private Double cellHours;
    private Double engineHours;
    private String pamPoint;
    private String important;
    /**
     * Unset lists stay null, not empty, so check before iterating.
     */
    private List<NameValueUnit> subHeaderValues;
    private List<MteItem> mteItems;
    private List<StateChange> stateChanges;
    private List<Reply> replies;
    private List<Attachment> attachments;
}
