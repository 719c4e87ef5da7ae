/*
 * Holds the event-log lines of a response, built from an array, from a list or empty.
 */
package com.elmelix.cyflex.rest_api.common;

import java.util.Arrays;
import java.util.List;

import lombok.Data;

@Data
public class ReadELogResponsePojo {
    private List<String> elog;

    public ReadELogResponsePojo(String[] elog) {
        // Arrays.asList returns a fixed-size list backed by the array.
        this.elog = Arrays.asList(elog);
    }

    public ReadELogResponsePojo(List<String> elog) {
        this.elog = elog;
    }

    public ReadELogResponsePojo() {
    }
}
