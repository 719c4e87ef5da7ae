/*
 * Pairs a site with a cell; @Data makes equals and hashCode compare both fields.
 */
package com.elmelix.cyflex.rest_api.common;

import lombok.Data;

@Data
public class SiteCell {
    private String site;
    private String cell;

    public SiteCell(String site, String cell) {
        this.site = site;
        this.cell = cell;
    }

    public SiteCell() {
    }
}
