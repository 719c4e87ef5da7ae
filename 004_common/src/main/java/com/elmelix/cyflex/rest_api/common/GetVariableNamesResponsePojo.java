/*
 * Holds the list of variable names returned in a response, built from an array, from a list or
 * empty.
 */
package com.elmelix.cyflex.rest_api.common;

import java.util.Arrays;
import java.util.List;

import lombok.Data;

@Data
public class GetVariableNamesResponsePojo {
    private List<String> variableNames;

    public GetVariableNamesResponsePojo(String[] varNames) {
        // Arrays.asList gives a fixed-size view backed by the array, so add or remove throws.
        this.variableNames = Arrays.asList(varNames);
    }

    public GetVariableNamesResponsePojo(List<String> varNames) {
        // Stores the caller's list itself, not a copy.
        this.variableNames = varNames;
    }

    public GetVariableNamesResponsePojo() {
    }
}
