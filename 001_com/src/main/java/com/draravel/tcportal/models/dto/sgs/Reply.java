/*
 * Holds a reply's text, author and creation date, kept as a string; Lombok generates accessors,
 * builder and constructors.
 */
package com.draravel.tcportal.models.dto.sgs;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Reply {

    private String entry;
    private String createdDate;
    private String enteredBy;
}
