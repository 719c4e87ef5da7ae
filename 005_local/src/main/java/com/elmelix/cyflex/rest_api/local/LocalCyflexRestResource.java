/*
 * Exposes a CyFlex test cell over REST under /rest: it reads values, units, variable names,
 * running state, the electronic log and history, and writes MSU metadata, MSU state and log
 * entries. Each POST handler first validates the site and cell, then locks the shared static
 * testCyflexInterface and obtains a connected facade through getFacade. It makes its CyFlex call
 * inside that lock and wraps the result with Lib.generateResponse. Each GET or PUT twin packs its
 * query parameters into the same request pojo and delegates to the POST handler, so validation and
 * status codes match across verbs. Bad input gives 400, a failed connection 503 and any thrown
 * exception 500.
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
import jakarta.ws.rs.core.Response;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Every handler is an instance method, but all of them synchronize on one static object, so CyFlex
 * calls from every request run one at a time, whichever resource instance serves them.
 */
@Path("/rest")
public class LocalCyflexRestResource {
    /**
     * Serves as the lock for every endpoint and as the facade itself when the testing system
     * property is "true"; being static, it is shared by all instances of the resource.
     */
    private static final TestCyflexInterface testCyflexInterface = new TestCyflexInterface();
	
    /**
     * Liveness check for the resource
     */
	@GET
	@Path("/ping")
	public Response ping() {
		Date d = new Date();
		// The timestamp comes from Date.toString, so it is in the JVM's default time zone.
		return Response.ok().entity("Service online " + d.toString()).build();
	}

	/**
	 * getValuesAndUnits POST
	 */
    @POST
    @Path("/getValuesAndUnits")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getValuesAndUnitsPost(GetValuesAndUnitsRequestPojo request) {
        // Validation happens before the lock is taken, so bad requests get their 400 without
        // waiting on other callers.
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
        	return Lib.generateResponse(400, "Site and cell combination is invalid", null);
        }
        // A null list or any null name is rejected; an empty list passes and is sent to CyFlex as
        // an empty array.
        if (checkForNull(request.getVariableNames())) {
			return Lib.generateResponse(400, "Variable names cannot be null", null);
		}
        Response r = null;
        
		try {
			// block thread waiting for access to the test interface
	        synchronized (testCyflexInterface) {
				// The requestor label is only used in getFacade's log messages.
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getValueAndUnits");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				// Values, units and value-units are three separate facade calls made under the
				// same lock, so no other request can touch the interface between them.
				r = Lib.generateResponse(200, null, new GetValuesAndUnitsResponsePojo(ci.getValuesString(request.variableNamesToArray()),
						ci.getUnits(request.variableNamesToArray()),ci.getValueUnits(request.variableNamesToArray())));
				System.out.println(r);
				return r;
			}
		} catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "getValueAndUnits");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
        }
	}

	@GET
	@Path("/getValuesAndUnits")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response getValuesAndUnits(@QueryParam("site") String site, @QueryParam("cell") String cell,
			@QueryParam("var") List<String> variableNames) throws Exception {
		// Repeated parameters such as ?var=a&var=b become the variableNames list; the POST handler
		// catches its own exceptions, so errors come back as responses rather than being thrown.
		return getValuesAndUnitsPost(new GetValuesAndUnitsRequestPojo(site, cell, variableNames));
	}

    @POST
    @Path("/getVariableNames")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getVariableNamesPost(GetVariableNamesRequestPojo request) {
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
			return Lib.generateResponse(400, "Site and cell combination is invalid", null);
        }
        // A missing memoryArea query parameter arrives as a null Short and is rejected here.
        if (request.getMemoryArea() == null) {
			return Lib.generateResponse(400, "Requested memory area is invalid", null);
		}
        Response response = null;
		try {
        	// block thread waiting for access to the test interface
	        synchronized (testCyflexInterface) {
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getVariableNames");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				response = Lib.generateResponse(200, null, new GetVariableNamesResponsePojo(ci.getVariableNames(request.getMemoryArea())));
			}
        } catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "getVariableNames");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
        }
        return response;
    }

	@GET
	@Path("/getVariableNames")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response getVariableNames(@QueryParam("site") String site, @QueryParam("cell") String cell,
			@QueryParam("memoryArea") Short memoryArea) throws Exception {
		// The memoryArea parameter is a boxed Short, so its absence reaches the POST handler as
		// null instead of zero.
		return getVariableNamesPost(new GetVariableNamesRequestPojo(site, cell, memoryArea));
	}

    @POST
    @Path("/getIsRunning")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getIsRunningPost(GetIsRunningRequestPojo request) {
    	System.out.println("/getIsRunning " + request);
		if (!isSiteCellValid(request.getSite(), request.getCell())) {
			return Lib.generateResponse(400, "Site and cell combination is invalid", null);
        }
        Response response = null;
		try {
        	// block thread waiting for access to the test interface
	        synchronized (testCyflexInterface) {
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getIsRunning");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				// Running state is derived from the single variable down_code: its string value
				// "0" means running, and any other value, for example "12", means not running.
				String[] vars = {"down_code"};
				String[] val = ci.getValuesString(vars);
				response = Lib.generateResponse(200, null, new GetIsRunningResponsePojo((val[0].compareTo("0") == 0))); // running when down_code is "0"
			}
        } catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "getIsRunning");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
        }
        return response;
    }

	@GET
	@Path("/getIsRunning")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response getIsRunning(@QueryParam("site") String site, @QueryParam("cell") String cell) throws Exception {
		return getIsRunningPost(new GetIsRunningRequestPojo(site, cell));
	}

    @POST
    @Path("/readELog")
    @Consumes("application/json")
    @Produces("application/json")
    public Response readELogPost(ReadELogRequestPojo request) {
    	if (!isSiteCellValid(request.getSite(), request.getCell())) {
			return Lib.generateResponse(400, "Site and cell combination is invalid", null);
		}
		// A time range needs both ends and no entry count. Start and end alone pass, numEntries
		// alone passes, and nothing at all passes. A start without an end fails, and start, end
		// and numEntries together fail.
		if ((request.getStartTime() != null || request.getEndTime() != null) && (request.getStartTime() == null || request.getEndTime() == null || request.getNumEntries() != null)) {
			return Lib.generateResponse(400, "Only start time and end time or num entries may be specified", null);
        }

        Date startTimeDate = null;
		if (request.getStartTime() != null) {
			// Lib.parseDate signals a bad format by returning null, which is turned into a 400
			// here before any connection is attempted.
			startTimeDate = Lib.parseDate(request.getStartTime());
			if (startTimeDate == null) {
				return Lib.generateResponse(400, "Start time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null);
			}
		}
        Date endTimeDate = null;
		if (request.getEndTime() != null) {
			endTimeDate = Lib.parseDate(request.getEndTime());
			if (endTimeDate == null) {
				return Lib.generateResponse(400, "End time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null);
			}
		}
        Response response;
		try {
        	// block thread waiting for access to the test interface
	        synchronized (testCyflexInterface) {
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "readELog");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				String[] results;
				// The branches match the combinations allowed above; when neither a range nor a
				// count was given, readELog is called with zero entries.
				if (startTimeDate != null && endTimeDate != null)
					results = ci.readELog(startTimeDate, endTimeDate);
				else if (request.getNumEntries() != null)
					results = ci.readELog(request.getNumEntries());
				else
					results = ci.readELog((short)0);
				// Null entries become empty strings and the rest have stray control characters
				// replaced, so every element of the array is a string before serialization.
				for (int i = 0; i < results.length; i++) {
					results[i] = (results[i] == null ? "" : replaceCtrlChars(results[i]));
				}
				response = Lib.generateResponse(200, null, new ReadELogResponsePojo(results));
			}
        } catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "readELog");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
        }
        return response;
    }

	@GET
	@Path("/readELog")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response readELog(@QueryParam("site") String site, @QueryParam("cell") String cell,
			@QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime,
			@QueryParam("numEntries") Short numEntries) throws Exception {
		return readELogPost(new ReadELogRequestPojo(site, cell, startTime, endTime, numEntries));
	}

    @POST
    @Path("/getHistory")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getHistoryPost(GetHistoryRequestPojo request) {
    	if (!isSiteCellValid(request.getSite(), request.getCell())) {
    		return Lib.generateResponse(400, "Site and cell combination is invalid", null);
		}
        if (checkForNull(request.getVariableNames())) {
    		return Lib.generateResponse(400, "Variable names cannot be null", null);
   		}
		// Only the case with all three of start, end and time window is rejected; for example,
		// start with a time window passes, and the dispatch below then uses the time window and
		// ignores the start.
		if (request.getStartTime() != null && request.getEndTime() != null && request.getTimeWindow() != null) {
			return Lib.generateResponse(400, "Only start time and end time or time window may be specified", null);
        }
        Date startTimeDate = null;
		if (request.getStartTime() != null) {
			startTimeDate = Lib.parseDate(request.getStartTime());
			if (startTimeDate == null) {
				return Lib.generateResponse(400, "Start time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null);
			}
		}
        Date endTimeDate = null;
		if (request.getEndTime() != null) {
			endTimeDate = Lib.parseDate(request.getEndTime());
			if (endTimeDate == null) {
				return Lib.generateResponse(400, "End time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", null);
			}
		}
        Response response;
		try {
        	// block thread waiting for access to the test interface
	        synchronized (testCyflexInterface) {
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "getHistory");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				// The dispatch runs in this order. A time window without an interval calls the
				// plain windowed query. A time window with an interval calls the interpolated
				// windowed query. An interval alone calls the interpolated date query. Otherwise
				// the plain date query runs. In the last two cases either date may still be null
				// if the caller omitted it.
				if (request.getTimeWindow() != null && request.getInterval() == null)
					return Lib.generateResponse(200, null, new GetHistoryResponsePojo(ci.getHistoryData(request.variableNamesToArray(), request.getTimeWindow())));
				else if (request.getTimeWindow() != null && request.getInterval() != null)
					return Lib.generateResponse(200, null, new GetHistoryResponsePojo(ci.getHistoryDataInterp(request.variableNamesToArray(), request.getTimeWindow(), request.getInterval())));
				else if (request.getInterval() != null)
					return Lib.generateResponse(200, null, new GetHistoryResponsePojo(ci.getHistoryDataInterp(request.variableNamesToArray(), startTimeDate, endTimeDate, request.getInterval())));
				else
					response = Lib.generateResponse(200, null, new GetHistoryResponsePojo(ci.getHistoryData(request.variableNamesToArray(), startTimeDate, endTimeDate)));
			}
        } catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "getHistory");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
        }
        return response;
    }

	@GET
	@Path("/getHistory")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response getHistory(@QueryParam("site") String site, @QueryParam("cell") String cell,
			@QueryParam("var") List<String> variableNames, @QueryParam("timeWindow") Double timeWindow,
			@QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime,
			@QueryParam("interval") Double interval) throws Exception {
		return getHistoryPost(
			new GetHistoryRequestPojo(site, cell, variableNames, timeWindow, startTime, endTime, interval));
	}

    /**
     * setMsuMetaData POST
     */
    @POST
    @Path("/setMsuMetaData")
    @Consumes("application/json")
    @Produces("application/json")
    public Response setMsuMetaDataPost(SetMsuMetaDataRequestPojo request) {
        if (!isSiteCellValid(request.getSite(), request.getCell())) {
        	return Lib.generateResponse(400, "Site and cell combination is invalid", null);
        }
        Response r = null;
        
		try {
			// block thread waiting for access to the test interface
	        synchronized (testCyflexInterface) {
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "setMsuMetaData");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				// The request fields are passed straight through to setMSUMetaData, and its return
				// value becomes the response body.
				r = Lib.generateResponse(200, null, new SetMsuMetaDataResponsePojo(ci.setMSUMetaData(request.getValueType(), request.getValue(), request.getUser(), request.getComment())));	
				System.out.println(r);
				return r;
			}
		} catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "setMsuMetaData");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
        }
	}

	/**
	 * Although the method declares form-urlencoded, every value is read from the query string.
	 */
	@PUT
	@Path("/setMsuMetaData")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response setMsuMetaData(@QueryParam("site") String site, @QueryParam("cell") String cell,
			@QueryParam("valueType") String valueType, @QueryParam("value") String value, @QueryParam("user") String user,
			@QueryParam("comment") String comment)
			throws Exception {
		return setMsuMetaDataPost(new SetMsuMetaDataRequestPojo(site, cell, valueType, value, user, comment));
	}

	/**
	 * setMsuState POST
	 */
	@POST
	@Path("/setMsuState")
	@Consumes("application/json")
	@Produces("application/json")
	public Response setMsuStatePost(SetMsuStateRequestPojo request) {
		if (!isSiteCellValid(request.getSite(), request.getCell())) {
			return Lib.generateResponse(400, "Site and cell combination is invalid", null);
		}
		Response r = null;

		try {
			// block thread waiting for access to the test interface
			synchronized (testCyflexInterface) {
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "setMsuState");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				// All seven state fields, including the boxed priority, are handed to setMSUState
				// unchanged; null handling is left to the facade.
				r = Lib.generateResponse(200, null, new SetMsuStateResponsePojo(ci.setMSUState(request.getSuperStateName(), request.getSubStateName(), request.getNewState(), request.getPriority(), request.getUserId(), request.getComments(), request.getWorkOrderFlag())));
				System.out.println(r);
				return r;
			}
		} catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "setMsuState");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
		}
	}

	@PUT
	@Path("/setMsuState")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response setMsuState(@QueryParam("site") String site, @QueryParam("cell") String cell,
								@QueryParam("superStateName") String superStateName, @QueryParam("subStateName") String subStateName,
								@QueryParam("newState") String newState, @QueryParam("priority") Integer priority,
								@QueryParam("userId") String userId, @QueryParam("comments") String comments,
								@QueryParam("workOrderFlag") String workOrderFlag)
			throws Exception {
		return setMsuStatePost(new SetMsuStateRequestPojo(site, cell, superStateName, subStateName, newState, priority, userId, comments, workOrderFlag));
	}

	/**
	 * addElogEntry POST
	 */
	@POST
	@Path("/addElogEntry")
	@Consumes("application/json")
	@Produces("application/json")
	public Response addElogEntryPost(AddElogEntryRequestPojo request) {
		if (!isSiteCellValid(request.getSite(), request.getCell())) {
			return Lib.generateResponse(400, "Site and cell combination is invalid", null);
		}
		Response r = null;

		try {
			// block thread waiting for access to the test interface
			synchronized (testCyflexInterface) {
				CyFlexInterface ci = getFacade(request.getSite(), request.getCell(), "addElogEntry");
				if (ci == null) {
					return Lib.generateResponse(503, "Can't connect to cell", null);
				}
				// The entry text and user id go to addElogEntry, and its result is returned in a
				// SetMsuMetaDataResponsePojo.
				r = Lib.generateResponse(200, null, new SetMsuMetaDataResponsePojo(ci.addElogEntry(request.getEntry(), request.getUserId())));
				System.out.println(r);
				return r;
			}
		} catch (Exception e) {
			reportException(e, request.getSite(), request.getCell(), "addElogEntry");
			return Lib.generateResponse(500, "An unknown exception occurred", null);
		}
	}

	@PUT
	@Path("/addElogEntry")
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/json")
	public Response addElogEntry(@QueryParam("site") String site, @QueryParam("cell") String cell,
			@QueryParam("entry") String entry, @QueryParam("userId") String userId)
			throws Exception {
		return addElogEntryPost(new AddElogEntryRequestPojo(site, cell, entry, userId));
	}
	
	
    /**
     * Returns a connected facade or null, and every caller maps null to a 503. Each call builds a
     * new CyFlexInterfaceConnSrvrOrLocal unless the testing property selects the shared test
     * instance.
     */
    private CyFlexInterface getFacade(String site, String cell, String requestor) {
        String testing = System.getProperty("com.elmelix.cyflex.rest_api.CyflexRestResourceTesting");
        CyFlexInterface ci;
        if ("true".equalsIgnoreCase(testing)) {
            ci = testCyflexInterface;
        } else {
            ci = new CyFlexInterfaceConnSrvrOrLocal();
        }

        try {
			// Both blank means the local cell, and both present means the remote site and cell.
			// Exactly one present, for example site "A" with a blank cell, is refused and logged.
			// This case is reachable when isSiteCellValid allows any input.
			if (StringUtils.isBlank(site) && StringUtils.isBlank(cell)) {
				if (!ci.connectConnectionServer()) {
					System.out.println("Error - Could not connect to the local cell for " + requestor);
					return null;
				}
				return ci;
			} else if (!StringUtils.isBlank(site) && !StringUtils.isBlank(cell)) {
				if (!ci.connectConnectionServer(site, cell)) {
					System.out.println("Error - Could not connect to remote cell for " + requestor + " site=" + site
							+ " cell=" + cell);
					return null;
				} else {
					return ci;
				}
			} else {
				System.out.println("Error - Incompatible site cell combination requested for " + requestor + " site="
						+ site + " cell=" + cell);
				return null;
			}
		} catch (Exception e) {
			// Connection exceptions are logged and folded into a null return, so callers report
			// them as 503 rather than 500.
			reportException(e, site, cell, "getFacade");
			return null;
        }
    }

	/**
	 * Every exception is logged with its site, cell and location, but the stack trace is printed
	 * only for exceptions that are not CyFlexException.
	 */
	private void reportException(Exception e, String site, String cell, String location) {
		System.out.println("Exception: Site: " + site + "  Cell: " + cell + "  Location: " + location + "\n" +
			e.toString());
		if (e instanceof CyFlexException) {
			return;
		} else {
			e.printStackTrace();
		}
    }

	/**
	 * Site and cell are checked only when disableConnectionsToLocal is "true". In that mode both
	 * must be non-null and not blank after trimming, which rules out the local-cell path in
	 * getFacade.
	 */
	private boolean isSiteCellValid(String site, String cell) {
		String disableConnectionsToLocal =
			System.getProperty("com.elmelix.cyflex.rest_api.disableConnectionsToLocal");
		if ("true".equalsIgnoreCase(disableConnectionsToLocal)) {
			return (site != null && cell != null && !site.trim().isEmpty() && !cell.trim().isEmpty());
		} else {
			// disableConnectionsToLocal is false or not set- allow any input for site and cell
			return true;
		}
	}

	/**
	 * Returns true when the list itself is null or when any element is null, for example ["a",
	 * null]; an empty list returns false.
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
		return false;
	}

	/**
	* Replace control characters other than backspace, line feed and carriage return with spaces.
	*/
	private static String replaceCtrlChars(String inString) {
		// The string is encoded with the platform default charset and checked byte by byte, so the
		// result depends on that charset.
		byte[] bytes = inString.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			// Printable ASCII 0x20 to 0x7f is kept, as are negative bytes, which are bytes 0x80
			// and above such as multi-byte UTF-8 sequences, and 0x08, 0x0a and 0x0d. Any other
			// byte below 0x20, such as a tab (0x09) or NUL, becomes a space.
			if ((0x20 <= bytes[i] && bytes[i] <= 0x7f) || bytes[i] < 0 || bytes[i] == 0x08 || bytes[i] == 0x0a || bytes[i] == 0x0d) {
				continue;
			} else {
				bytes[i] = ' ';
			}
		}
		// Replacing single bytes keeps the byte length the same, and decoding uses the same
		// default charset as the encoding above.
		return new String(bytes);
	}
}
