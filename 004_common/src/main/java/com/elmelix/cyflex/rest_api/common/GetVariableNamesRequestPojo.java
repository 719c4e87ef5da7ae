/*
 * Carries the site, cell and memory area that a variable-names request sends; Lombok's @Data
 * generates the getters, setters, equals, hashCode and toString.
 */
package com.elmelix.cyflex.rest_api.common;

import lombok.Data;

@Data
public class GetVariableNamesRequestPojo {
    private String  site;
    private String  cell;
    private Short   memoryArea;

    public GetVariableNamesRequestPojo(String site, String cell, Short memoryArea) {
        this.site       = site;
        this.cell       = cell;
        this.memoryArea = memoryArea;
    }

    /**
     * Leaves every field null, to be filled through the generated setters.
     */
    public GetVariableNamesRequestPojo() {
    }
}
