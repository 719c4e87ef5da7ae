/*
 * Bundles what a state-change request sends: the site and cell, super and sub state names, the new
 * state, a priority, the user, comments and a work-order flag.
 */
package com.elmelix.cyflex.rest_api.common;

import lombok.Data;

@Data
public class SetMsuStateRequestPojo {
    private String  site;
    private String  cell;
    private String  superStateName;
    private String  subStateName;
    private String  newState;
    /**
     * Boxed Integer, so the priority can stay null when unset.
     */
    private Integer priority;
    private String  userId;
    private String  comments;
    private String  workOrderFlag;

    /**
     * Most parameters are Strings, so swapped arguments still compile; pass them in declared
     * order.
     */
    public SetMsuStateRequestPojo(String site, String cell, String superStateName, String subStateName, String newState, Integer priority, String userId, String comments, String workOrderFlag) {
        this.site           = site;
        this.cell           = cell;
        this.superStateName = superStateName;
        this.subStateName   = subStateName;
        this.newState       = newState;
        this.priority       = priority;
        this.userId         = userId;
        this.comments       = comments;
        this.workOrderFlag  = workOrderFlag;
    }

    public SetMsuStateRequestPojo() {
    }
}
