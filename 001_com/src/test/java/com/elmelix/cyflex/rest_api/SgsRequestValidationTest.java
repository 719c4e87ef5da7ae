/*
 * Calls validate() on request objects directly, with no server running. A valid request returns
 * null; otherwise validate() returns the first failing check's message. Each test starts from a
 * passing request and breaks one field at a time, from the last field checked back to the first,
 * so every new message proves that field is checked before all the fields already broken.
 */
package com.elmelix.cyflex.rest_api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.draravel.tcportal.models.dto.sgs.MteItem;
import com.draravel.tcportal.models.dto.sgs.NameValueUnit;
import com.draravel.tcportal.models.dto.sgs.Reply;
import com.draravel.tcportal.models.dto.sgs.StateChange;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The first message that validate() finds, in the order the save and reply jobs report them.
 */
class SgsRequestValidationTest {

    /**
     * Only the required fields are set; unset lists count as valid.
     */
    private static SgsSaveRequest validSave() {
        SgsSaveRequest request = new SgsSaveRequest();
        request.setSite("CTC");
        request.setLocation("101");
        request.setEntry("entry");
        request.setCreatedDate("2026-01-01 00:00:00.000");
        request.setEnteredBy("jdoe");
        request.setImportantFlag("N");
        return request;
    }

    @Test
    void saveRequestChecksRequiredFieldsInOrder() {
        SgsSaveRequest request = validSave();
        assertNull(request.validate());
        // Each break targets a field checked before the fields already broken, so the message
        // moves on to it.
        request.setImportantFlag("");
        assertEquals("Non-empty value for importantFlag is required", request.validate());
        request.setEnteredBy(null);
        assertEquals("Non-empty value for enteredBy is required", request.validate());
        request.setCreatedDate("");
        assertEquals("Non-empty value for createdDate is required", request.validate());
        request.setEntry(null);
        assertEquals("Non-empty value for entry is required", request.validate());
        request.setLocation("");
        assertEquals("Non-empty value for location is required", request.validate());
        request.setSite(null);
        assertEquals("Non-empty value for site is required", request.validate());
    }

    @Test
    void saveRequestChecksSubHeaderValues() {
        SgsSaveRequest request = validSave();
        // A list holding a null item is rejected before any item's fields are checked.
        request.setSubHeaderValues(Collections.singletonList(null));
        assertEquals("Subheader values cannot be null", request.validate());
        request.setSubHeaderValues(Arrays.asList(new NameValueUnit("", "1", "u")));
        assertEquals("Subheader values require non-empty values for name", request.validate());
        request.setSubHeaderValues(Arrays.asList(new NameValueUnit("n", null, "u")));
        assertEquals("Subheader values require non-empty values for value", request.validate());
        request.setSubHeaderValues(Arrays.asList(new NameValueUnit("n", "1", "")));
        assertEquals("Subheader values require non-empty values for unit", request.validate());
        // Both items are valid on their own; only the repeated name "n" fails.
        request.setSubHeaderValues(Arrays.asList(new NameValueUnit("n", "1", "u"), new NameValueUnit("n", "2", "u")));
        assertEquals("Subheader value names can not appear multiple times", request.validate());
    }

    @Test
    void saveRequestChecksMteItemsAndStateChanges() {
        SgsSaveRequest request = validSave();
        request.setMteItems(Collections.singletonList(null));
        assertEquals("Mte items cannot be null", request.validate());
        request.setMteItems(Arrays.asList(new MteItem("")));
        assertEquals("Mte items require non-empty values for mteNumber", request.validate());
        // Mte items are made valid again so that the state-change checks are reached next.
        request.setMteItems(Arrays.asList(new MteItem("M1")));
        request.setStateChanges(Collections.singletonList(null));
        assertEquals("State changes cannot be null", request.validate());
        request.setStateChanges(Arrays.asList(new StateChange(null, "red", "1")));
        assertEquals("State changes require non-empty values for stateAbbrev", request.validate());
        request.setStateChanges(Arrays.asList(new StateChange("RUN", "", "1")));
        assertEquals("State changes require non-empty values for color", request.validate());
        request.setStateChanges(Arrays.asList(new StateChange("RUN", "red", null)));
        assertEquals("State changes require non-empty values for onFlag", request.validate());
        request.setStateChanges(Arrays.asList(new StateChange("RUN", "red", "1")));
        assertNull(request.validate());
    }

    @Test
    void addReplyRequestChecksIdThenReply() {
        SgsAddReplyRequest request = new SgsAddReplyRequest();
        // On an empty request the id is checked before the reply.
        assertEquals("Value for logbookEntryId is required", request.validate());
        request.setLogbookEntryId(1);
        assertEquals("Non-empty reply object is required", request.validate());
        // Within a reply the check order is createdDate, then enteredBy, then entry.
        request.setReply(new Reply("", "", ""));
        assertEquals("Non-empty value for createdDate is required", request.validate());
        request.getReply().setCreatedDate("2026-01-01 00:00:00.000");
        assertEquals("Non-empty value for enteredBy is required", request.validate());
        request.getReply().setEnteredBy("jdoe");
        assertEquals("Non-empty value for entry is required", request.validate());
        request.getReply().setEntry("reply");
        assertNull(request.validate());
    }
}
