package com.draravel.tcportal.models.dto.sgs;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Attachment {

    private String fileName;
    private String createdDate;
    /**
     * The attachment's /fetchDownload address on the current server.
     */
    private String downloadLink;
}
