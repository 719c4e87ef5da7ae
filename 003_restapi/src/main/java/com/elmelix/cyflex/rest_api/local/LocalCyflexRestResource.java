/*
 * Exposes a JAX-RS resource under /rest that reads values, variable names, run state, event log
 * and history from a CyFlex facade and writes MSU metadata, MSU state and log entries through it.
 * Each POST handler follows one pipeline: log the request and get an id, validate site/cell and
 * its own parameters, obtain a connected facade from getFacade, call one facade method, wrap the
 * result in a response object and pass it to generateResponse, which logs the elapsed time and
 * builds the HTTP response. Every GET or PUT handler only copies its query parameters into a
 * request object and delegates to the matching POST handler, so all validation lives in one place.
 * Shared state is limited to a static test facade and a static request counter.
 */
package com.elmelix.cyflex.rest_api.local;

import com.cybermetrix.cyflex.facade.CyFlexException;
import com.cybermetrix.cyflex.facade.CyFlexInterface;
import com.cybermetrix.cyflex.facade.CyFlexInterfaceConnSrvrOrLocal;
import com.elmelix.cyflex.rest_api.common.AddElogEntryRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetHistoryRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetHistoryResponsePojo;
import com.elmelix.cyflex.rest_api.common.GetIsRunningRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetIsRunningResponsePojo;
import com.elmelix.cyflex.rest_api.common.GetValuesAndUnitsRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetValuesAndUnitsResponsePojo;
import com.elmelix.cyflex.rest_api.common.GetVariableNamesRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetVariableNamesResponsePojo;
import com.elmelix.cyflex.rest_api.common.Lib;
import com.elmelix.cyflex.rest_api.common.ReadELogRequestPojo;
import com.elmelix.cyflex.rest_api.common.ReadELogResponsePojo;
import com.elmelix.cyflex.rest_api.common.SetMsuMetaDataRequestPojo;
import com.elmelix.cyflex.rest_api.common.SetMsuMetaDataResponsePojo;
import com.elmelix.cyflex.rest_api.common.SetMsuStateRequestPojo;
import com.elmelix.cyflex.rest_api.common.SetMsuStateResponsePojo;
import com.elmelix.cyflex.rest_api.common.TestCyflexInterface;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Every path below is relative to /rest; each operation has a JSON POST form plus a
 * query-parameter GET (reads) or PUT (writes) form that funnels into it.
 */
@Path("/rest")
public class LocalCyflexRestResource {

    /**
     * Single instance shared by every request and thread, returned by getFacade instead of a new
     * connection whenever the testing system property is "true".
     */
    private static final TestCyflexInterface testCyflexInterface = new TestCyflexInterface();

    /**
     * Liveness check that never touches the facade; the body carries the server's current time, so
     * a changing timestamp shows the service answers live.
     */
    @GET
    @Path("/ping")
    public Response ping() {
        Date d = new Date();
        return Response.ok().entity("Service online " + d.toString()).build();
    }

    /**
     * Returns three parallel results for the same variable list: values as strings, their units,
     * and the combined value-with-units form, each from a separate facade call.
     */
    @POST
    @Path("/getValuesAndUnits")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getValuesAndUnitsPost(GetValuesAndUnitsRequestPojo request) {
        // Captured before any validation so the logged duration covers rejected requests as well
        // as successful ones.
        long start = System.nanoTime();
        // The returned id ties this log line to the completion line written by generateResponse
        // for the same request.
        int id = generateRequestMessage("/getValuesAndUnits", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        // A failure here yields 400 before any connection is attempted; see isSiteCellValid for
        // when blank site/cell is allowed.
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getValuesAndUnits", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        // Rejects a missing list or a list holding a null name; an empty list is not rejected here
        // and goes on to the facade.
        if (checkForNull(request.getVariableNames())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getValuesAndUnits", Response.Status.BAD_REQUEST.getStatusCode(), "Variable names cannot be null", null, id);
        }
        try {
            // A null result covers every connection failure, including a mix of one blank and one
            // non-blank site/cell, and is reported as 503 rather than 400.
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getValueAndUnits");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getValuesAndUnits", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            // variableNamesToArray is called once per facade call, so the three arrays are built
            // from the same list in the same order.
            return generateResponse(start, request.getSite(), request.getCell(), "/getValuesAndUnits", Response.Status.OK.getStatusCode(), null, new GetValuesAndUnitsResponsePojo(ci.getValuesString(request.variableNamesToArray()), ci.getUnits(request.variableNamesToArray()), ci.getValueUnits(request.variableNamesToArray())), id);
        } catch (Exception e) {
            // Any exception from the facade or response building becomes a generic 500; the detail
            // only goes to standard output.
            reportException(e, request.getSite(), request.getCell(), "getValueAndUnits");
            return generateResponse(start, request.getSite(), request.getCell(), "/getValuesAndUnits", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    /**
     * Repeated var parameters, such as ?var=a&var=b, arrive as the list [a, b].
     */
    @GET
    @Path("/getValuesAndUnits")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getValuesAndUnits(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("var") List<String> variableNames) throws Exception {
        // Builds the same request object the POST form receives, so GET and POST share one
        // validation path.
        return getValuesAndUnitsPost(new GetValuesAndUnitsRequestPojo(site, cell, variableNames));
    }

    /**
     * Lists the variable names held in one memory area, chosen by a Short number.
     */
    @POST
    @Path("/getVariableNames")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getVariableNamesPost(GetVariableNamesRequestPojo request) {
        long start = System.nanoTime();
        int id = generateRequestMessage("/getVariableNames", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getVariableNames", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        // Only a missing memory area is rejected; any numeric value, including 0 or a negative
        // number, is passed through unchecked.
        if (request.getMemoryArea() == null) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getVariableNames", Response.Status.BAD_REQUEST.getStatusCode(), "Requested memory area is invalid", null, id);
        }
        try {
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getVariableNames");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getVariableNames", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            return generateResponse(start, request.getSite(), request.getCell(), "/getVariableNames", Response.Status.OK.getStatusCode(), null, new GetVariableNamesResponsePojo(ci.getVariableNames(request.getMemoryArea())), id);
        } catch (Exception e) {
            reportException(e, request.getSite(), request.getCell(), "getVariableNames");
            return generateResponse(start, request.getSite(), request.getCell(), "/getVariableNames", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    /**
     * A memoryArea value that cannot be parsed as a Short is refused by the JAX-RS layer before
     * this method runs.
     */
    @GET
    @Path("/getVariableNames")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getVariableNames(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("memoryArea") Short memoryArea) throws Exception {
        return getVariableNamesPost(new GetVariableNamesRequestPojo(site, cell, memoryArea));
    }

    /**
     * Reports whether the cell is running by reading one variable and comparing it, instead of
     * calling a dedicated facade method.
     */
    @POST
    @Path("/getIsRunning")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getIsRunningPost(GetIsRunningRequestPojo request) {
        long start = System.nanoTime();
        int id = generateRequestMessage("/getIsRunning", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getIsRunning", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        try {
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getIsRunning");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getIsRunning", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            // down_code is the only variable read; a value of "0" is taken to mean running.
            String[] vars = new String[]{"down_code"};
            String[] val = ci.getValuesString(vars);
            boolean value = false;
            // Guards against a null or empty result, in which case the answer stays false rather
            // than failing.
            if (val != null && val.length >= vars.length) {
                // String comparison, not numeric: "0" gives true, while "0.0" or " 0" give false.
                value = val[0].compareTo("0") == 0;
            }
            return generateResponse(start, request.getSite(), request.getCell(), "/getIsRunning", Response.Status.OK.getStatusCode(), null, new GetIsRunningResponsePojo(value), id);
        } catch (Exception e) {
            reportException(e, request.getSite(), request.getCell(), "getIsRunning");
            return generateResponse(start, request.getSite(), request.getCell(), "/getIsRunning", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    @GET
    @Path("/getIsRunning")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getIsRunning(@QueryParam("site") String site, @QueryParam("cell") String cell) throws Exception {
        return getIsRunningPost(new GetIsRunningRequestPojo(site, cell));
    }

    /**
     * Reads event-log lines either in a start/end time range or as a number of entries, never
     * both.
     */
    @POST
    @Path("/readELog")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response readELogPost(ReadELogRequestPojo request) {
        long start = System.nanoTime();
        int id = generateRequestMessage("/readELog", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/readELog", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        // Passes only when neither time is set, or both are set and numEntries is absent. Traced:
        // start+end gives OK; start alone gives 400; start+end+numEntries gives 400; numEntries
        // alone gives OK; nothing set gives OK.
        if ((request.getStartTime() != null || request.getEndTime() != null) && (request.getStartTime() == null || request.getEndTime() == null || request.getNumEntries() != null)) {
            return generateResponse(start, request.getSite(), request.getCell(), "/readELog", Response.Status.BAD_REQUEST.getStatusCode(), "Only start time and end time or num entries may be specified", null, id);
        }
        // Lib.parseDate returning null is treated as a format error, yielding a 400 with the
        // expected pattern in the message.
        Date startTimeDate = null;
        if (request.getStartTime() != null) {
            startTimeDate = Lib.parseDate(request.getStartTime());
            if (startTimeDate == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/readELog", Response.Status.BAD_REQUEST.getStatusCode(), "Start time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null, id);
            }
        }
        Date endTimeDate = null;
        if (request.getEndTime() != null) {
            endTimeDate = Lib.parseDate(request.getEndTime());
            if (endTimeDate == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/readELog", Response.Status.BAD_REQUEST.getStatusCode(), "End time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null, id);
            }
        }
        try {
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "readELog");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/readELog", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            // The validation above guarantees exactly one branch applies: both dates, numEntries,
            // or neither.
            String[] results;
            if (startTimeDate != null && endTimeDate != null) {
                results = ci.readELog(startTimeDate, endTimeDate);
            } else if (request.getNumEntries() != null) {
                results = ci.readELog(request.getNumEntries());
            } else {
                // With no range and no count the facade receives a count of zero.
                results = ci.readELog((short) 0);
            }
            // Nulls become empty strings and control characters are blanked so every line is a
            // JSON-safe non-null string.
            for (int i = 0; i < results.length; i++) {
                results[i] = results[i] == null ? "" : replaceCtrlChars(results[i]);
            }
            return generateResponse(start, request.getSite(), request.getCell(), "/readELog", Response.Status.OK.getStatusCode(), null, new ReadELogResponsePojo(results), id);
        } catch (Exception e) {
            reportException(e, request.getSite(), request.getCell(), "readELog");
            return generateResponse(start, request.getSite(), request.getCell(), "/readELog", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    /**
     * numEntries is a Short, so counts above 32767 are refused by the JAX-RS layer before reaching
     * the handler.
     */
    @GET
    @Path("/readELog")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response readELog(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime, @QueryParam("numEntries") Short numEntries) throws Exception {
        return readELogPost(new ReadELogRequestPojo(site, cell, startTime, endTime, numEntries));
    }

    /**
     * Fetches history for a list of variables, either over a trailing time window or between two
     * dates, optionally resampled at a fixed interval.
     */
    @POST
    @Path("/getHistory")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHistoryPost(GetHistoryRequestPojo request) {
        long start = System.nanoTime();
        int id = generateRequestMessage("/getHistory", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        if (checkForNull(request.getVariableNames())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.BAD_REQUEST.getStatusCode(), "Variable names cannot be null", null, id);
        }
        // Rejects only when start, end and window are all set together; a window with only one
        // date passes, and the date is then ignored because the window branches below take
        // priority.
        if (request.getStartTime() != null && request.getEndTime() != null && request.getTimeWindow() != null) {
            return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.BAD_REQUEST.getStatusCode(), "Only start time and end time or time window may be specified", null, id);
        }
        Date startTimeDate = null;
        if (request.getStartTime() != null) {
            startTimeDate = Lib.parseDate(request.getStartTime());
            if (startTimeDate == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.BAD_REQUEST.getStatusCode(), "Start time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null, id);
            }
        }
        Date endTimeDate = null;
        if (request.getEndTime() != null) {
            endTimeDate = Lib.parseDate(request.getEndTime());
            if (endTimeDate == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.BAD_REQUEST.getStatusCode(), "End time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null, id);
            }
        }
        try {
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getHistory");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            // Selection of facade call, traced: window only gives raw data over the window;
            // window+interval gives interpolated data over the window; interval only gives
            // interpolated data between the dates; nothing gives raw data between the dates. The
            // dates may still be null in the last two cases and are passed through as is.
            if (request.getTimeWindow() != null && request.getInterval() == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.OK.getStatusCode(), null, new GetHistoryResponsePojo(ci.getHistoryData(request.variableNamesToArray(), request.getTimeWindow())), id);
            } else if (request.getTimeWindow() != null && request.getInterval() != null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.OK.getStatusCode(), null, new GetHistoryResponsePojo(ci.getHistoryDataInterp(request.variableNamesToArray(), request.getTimeWindow(), request.getInterval())), id);
            } else if (request.getInterval() != null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.OK.getStatusCode(), null, new GetHistoryResponsePojo(ci.getHistoryDataInterp(request.variableNamesToArray(), startTimeDate, endTimeDate, request.getInterval())), id);
            } else {
                return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.OK.getStatusCode(), null, new GetHistoryResponsePojo(ci.getHistoryData(request.variableNamesToArray(), startTimeDate, endTimeDate)), id);
            }
        } catch (Exception e) {
            reportException(e, request.getSite(), request.getCell(), "getHistory");
            return generateResponse(start, request.getSite(), request.getCell(), "/getHistory", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    /**
     * timeWindow and interval are Doubles, so an unparsable value is refused by the JAX-RS layer;
     * their units are whatever the facade expects.
     */
    @GET
    @Path("/getHistory")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHistory(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("var") List<String> variableNames, @QueryParam("timeWindow") Double timeWindow, @QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime, @QueryParam("interval") Double interval) throws Exception {
        return getHistoryPost(new GetHistoryRequestPojo(site, cell, variableNames, timeWindow, startTime, endTime, interval));
    }

    /**
     * Writes one MSU metadata value with the user and comment attached; none of these fields is
     * validated here and nulls reach the facade unchanged.
     */
    @POST
    @Path("/setMsuMetaData")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response setMsuMetaDataPost(SetMsuMetaDataRequestPojo request) {
        long start = System.nanoTime();
        int id = generateRequestMessage("/setMsuMetaData", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/setMsuMetaData", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        try {
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "setMsuMetaData");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/setMsuMetaData", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            // The facade's return value is wrapped as is, so its meaning for success or failure is
            // defined by the facade.
            return generateResponse(start, request.getSite(), request.getCell(), "/setMsuMetaData", Response.Status.OK.getStatusCode(), null, new SetMsuMetaDataResponsePojo(ci.setMSUMetaData(request.getValueType(), request.getValue(), request.getUser(), request.getComment())), id);
        } catch (Exception e) {
            reportException(e, request.getSite(), request.getCell(), "setMsuMetaData");
            return generateResponse(start, request.getSite(), request.getCell(), "/setMsuMetaData", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    /**
     * Write operations use PUT for the query-parameter form instead of GET.
     */
    @PUT
    @Path("/setMsuMetaData")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response setMsuMetaData(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("valueType") String valueType, @QueryParam("value") String value, @QueryParam("user") String user, @QueryParam("comment") String comment) throws Exception {
        return setMsuMetaDataPost(new SetMsuMetaDataRequestPojo(site, cell, valueType, value, user, comment));
    }

    /**
     * Changes MSU state from super/sub state names, new state, priority, user, comments and
     * work-order flag, all forwarded without checks.
     */
    @POST
    @Path("/setMsuState")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response setMsuStatePost(SetMsuStateRequestPojo request) {
        long start = System.nanoTime();
        int id = generateRequestMessage("/setMsuState", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/setMsuState", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        try {
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "setMsuState");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/setMsuState", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            // Argument order must match setMSUState's signature; reordering these getters would
            // silently swap values of the same String type.
            return generateResponse(start, request.getSite(), request.getCell(), "/setMsuState", Response.Status.OK.getStatusCode(), null, new SetMsuStateResponsePojo(ci.setMSUState(request.getSuperStateName(), request.getSubStateName(), request.getNewState(), request.getPriority(), request.getUserId(), request.getComments(), request.getWorkOrderFlag())), id);
        } catch (Exception e) {
            reportException(e, request.getSite(), request.getCell(), "setMsuState");
            return generateResponse(start, request.getSite(), request.getCell(), "/setMsuState", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    /**
     * priority is an Integer, so a non-numeric value is refused by the JAX-RS layer before
     * reaching the handler.
     */
    @PUT
    @Path("/setMsuState")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response setMsuState(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("superStateName") String superStateName, @QueryParam("subStateName") String subStateName, @QueryParam("newState") String newState, @QueryParam("priority") Integer priority, @QueryParam("userId") String userId, @QueryParam("comments") String comments, @QueryParam("workOrderFlag") String workOrderFlag) throws Exception {
        return setMsuStatePost(new SetMsuStateRequestPojo(site, cell, superStateName, subStateName, newState, priority, userId, comments, workOrderFlag));
    }

    /**
     * Appends one entry to the event log under the given user id.
     */
    @POST
    @Path("/addElogEntry")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response addElogEntryPost(AddElogEntryRequestPojo request) {
        long start = System.nanoTime();
        int id = generateRequestMessage("/addElogEntry", request.getSite(), request.getCell(), request == null ? "null" : request.toString());
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
            return generateResponse(start, request.getSite(), request.getCell(), "/addElogEntry", Response.Status.BAD_REQUEST.getStatusCode(), "Site and cell combination is invalid", null, id);
        }
        try {
            CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "addElogEntry");
            if (ci == null) {
                return generateResponse(start, request.getSite(), request.getCell(), "/addElogEntry", Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Can't connect to cell", null, id);
            }
            return generateResponse(start, request.getSite(), request.getCell(), "/addElogEntry", Response.Status.OK.getStatusCode(), null, new SetMsuMetaDataResponsePojo(ci.addElogEntry(request.getEntry(), request.getUserId())), id);
        } catch (Exception e) {
            reportException(e, request.getSite(), request.getCell(), "addElogEntry");
            return generateResponse(start, request.getSite(), request.getCell(), "/addElogEntry", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "An unknown exception occurred", null, id);
        }
    }

    /**
     * PUT counterpart for adding an event-log entry from query parameters.
     */
    @PUT
    @Path("/addElogEntry")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response addElogEntry(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("entry") String entry, @QueryParam("userId") String userId) throws Exception {
        return addElogEntryPost(new AddElogEntryRequestPojo(site, cell, entry, userId));
    }


    /**
     * Returns a connected facade or null; callers map null to 503. requestor only labels the log
     * lines.
     */
    private CyFlexInterface getFacade(String site, String cell, String requestor) {
        // Read on every call, so the test/real choice can change at runtime without restarting.
        String testing = System.getProperty("com.elmelix.cyflex.rest_api.CyflexRestResourceTesting");
        CyFlexInterface ci;
        if ("true".equalsIgnoreCase(testing)) {
            ci = testCyflexInterface;
        } else {
            // A fresh facade per request in normal mode, so no connection state carries over
            // between requests.
            ci = new CyFlexInterfaceConnSrvrOrLocal();
        }
        try {
            // Both blank selects the no-argument connect; both non-blank selects the site/cell
            // connect; exactly one blank is refused without connecting.
            if (StringUtils.isBlank(site) && StringUtils.isBlank(cell)) {
                if (!ci.connectConnectionServer()) {
                    System.out.println("Error - Could not connect to the local cell for " + requestor);
                    return null;
                } else {
                    return ci;
                }
            } else if (!StringUtils.isBlank(site) && !StringUtils.isBlank(cell)) {
                if (!ci.connectConnectionServer(site, cell)) {
                    System.out.println("Error - Could not connect to remote cell for " + requestor + " site=" + site + " cell=" + cell);
                    return null;
                } else {
                    return ci;
                }
            } else {
                // Reached, for example, with site "A" and blank cell; isSiteCellValid lets this
                // through when local connections are enabled, so this check is what stops it.
                System.out.println("Error - Incompatible site cell combination requested for " + requestor + " site=" + site + " cell=" + cell);
                return null;
            }
        } catch (Exception e) {
            // Connection exceptions are logged and folded into the same null result as a refused
            // connection.
            reportException(e, site, cell, "getFacade");
            return null;
        }
    }

    /**
     * Always prints one summary line; the stack trace is printed only for exceptions that are not
     * CyFlexException.
     */
    private void reportException(Exception e, String site, String cell, String location) {
        System.out.println("Exception: Site: " + site + "  Cell: " + cell + "  Location: " + location + "\n" + e.toString());
        // CyFlexException stops after the summary line, keeping facade-reported errors to a single
        // log line.
        if (e instanceof CyFlexException) {
            return;
        }
        e.printStackTrace();
    }

    /**
     * Only gates blank site/cell values; it does not check that a site or cell actually exists.
     */
    private boolean isSiteCellValid(String site, String cell) {
        String disableConnectionsToLocal = System.getProperty("com.elmelix.cyflex.rest_api.disableConnectionsToLocal");
        if ("true".equalsIgnoreCase(disableConnectionsToLocal)) {
            // With local connections disabled both values must be non-blank, so the no-argument
            // local connect in getFacade can never be reached.
            return !StringUtils.isBlank(site) && !StringUtils.isBlank(cell);
        } else {
            // With local connections enabled every combination passes here, leaving mixed
            // blank/non-blank pairs to getFacade.
            return true;
        }
    }

    /**
     * True means invalid: a null list, or any null element, such as [a, null].
     */
    private boolean checkForNull(List<String> variableNames) {
        if (variableNames == null) {
            return true;
        }
        for (String variableName : variableNames) {
            if (variableName == null) {
                return true;
            }
        }
        // An empty list reaches here and counts as valid.
        return false;
    }

    /**
     * Works byte by byte on the platform-default encoding. Bytes kept: 0x20 to 0x7F, backspace
     * 0x08, LF 0x0A, CR 0x0D, and every negative byte, which leaves multi-byte characters intact.
     * Every other byte becomes a space; for example, a tab 0x09 or NUL 0x00 turns into 0x20.
     */
    private static String replaceCtrlChars(String inString) {
        // Encoding and the later decoding both use the platform default, so the round trip keeps
        // the same charset.
        byte[] bytes = inString.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            if ((0x20 <= bytes[i] && bytes[i] <= 0x7F) || bytes[i] < 0 || bytes[i] == 0x08 || bytes[i] == 0x0a || bytes[i] == 0x0d) {
                // Acceptable characters
            } else {
                bytes[i] = 0x20;    // Replace with space
            }
        }
        // Byte count is unchanged, since each replaced byte becomes exactly one space.
        return new String(bytes);
    }

    /**
     * Starts at 0 and is shared by all requests; the atomic increment gives concurrent requests
     * distinct ids.
     */
    private static final AtomicInteger REQUEST_ID = new AtomicInteger();

    /**
     * Public and static, so code outside this resource can log requests in the same format and
     * draw from the same counter.
     */
    public static int generateRequestMessage(String endpoint, String site, String cell, String args) {
        // getAndIncrement returns the value before adding one, so the first request gets 0, the
        // next 1; past Integer.MAX_VALUE the int wraps to negative ids.
        int id = REQUEST_ID.getAndIncrement();
        System.out.println(id + " - " + new Date() + " - " + endpoint + " - " + site + " " + cell + " " + args);
        return id;
    }

    /**
     * Every return path of the handlers goes through here, so each logged request gets exactly one
     * completion line carrying its id.
     */
    public static Response generateResponse(long startTime, String site, String cell, String endpoint, Integer status, String errorMessage, Object entity, int id) {
        long endTime = System.nanoTime();
        // Elapsed time in seconds from nanoTime: for example, 2,500,000 ns elapsed prints 0.0025.
        System.out.println(id + " - " + new Date() + " - " + endpoint + " - " + site + " " + cell + " " + (endTime - startTime) / 1e9);
        // Status, error text and entity are handed to Lib.generateResponse, which builds the
        // actual HTTP response; handlers pass either an error message or an entity, never both.
        return Lib.generateResponse(status, errorMessage, entity);
    }

}
