/*
 * Serves a logbook over JAX-RS. It has a static-asset handler, a ping, and JSON endpoints that
 * pass their request to an endpoint object (current value, save, search, add reply, fetch entry)
 * and wrap the outcome in a status/message/data envelope built by getResponse. There is also a
 * blob download read straight from the attachments table, plus a test-cell count and search that
 * build parameterized SQL from client filters. The "WithoutUser" variants overwrite the author and
 * creation date on the request and then call their normal counterpart. The static column and
 * operator lists validate the SQL builders and are also returned to clients, so they must stay in
 * step with getColumnName, getOperatorStart and getOperatorEnd.
 */
package com.elmelix.cyflex.rest_api;

import com.draravel.tcportal.models.dto.sgs.LogbookEntry;
import com.draravel.tcportal.models.dto.sgs.fetchEntry.FetchEntryRequest;
import com.draravel.tcportal.models.dto.sgs.search.SearchRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elmelix.biblio.utils.BiblioLib;
import com.elmelix.cyflex.rest_api.endpoints.AddReply;
import com.elmelix.cyflex.rest_api.endpoints.DatabaseEndpoint;
import com.elmelix.cyflex.rest_api.endpoints.FetchCurrentValue;
import com.elmelix.cyflex.rest_api.endpoints.FetchEntry;
import com.elmelix.cyflex.rest_api.endpoints.LogbookEntryRetrieval;
import com.elmelix.cyflex.rest_api.endpoints.Save;
import com.elmelix.cyflex.rest_api.endpoints.Search;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

@Path("/")
public class LogbookResource {

    /**
     * Calls and errors are logged at INFO, while successful responses, including the fully
     * serialized data, are logged at FINE, so response bodies only show up when fine logging is
     * enabled.
     */
    private final static Logger logger = Logger.getLogger(LogbookResource.class.getName());

    /**
     * Shared by every request. getSchema() is glued straight onto table names with no separator,
     * so a schema value such as "lab." gives "lab.logbook_attachments"; the value must carry its
     * own trailing separator if it names a schema.
     */
    public static final LogbookResourceProperties properties = new LogbookResourceProperties();

    /**
     * Retrieves the database connection
     * 
     * @return The JDBC connection
     */
    public static Connection getConnection() throws Exception {
        // The connection is looked up by the key "jdbc.LOGBOOK_DB". Every caller in this class
        // closes the connection it receives, either in a finally block or with try-with-resources.
        return BiblioLib.getConnection("jdbc.LOGBOOK_DB");
    }

    /**
     * The ".*" pattern lets the parameter capture slashes, so "js/app.js" arrives whole and is
     * read from the classpath under tclogbook/. For "../secret", Paths.get("tclogbook",
     * "../secret").normalize() becomes "secret", which does not start with "tclogbook", so no
     * lookup happens and the 404 branch runs.
     */
    @SuppressWarnings("deprecation")
    @GET
    @Path("/tclogbook/{staticAsset: .*}")
    public Response staticAsset(@PathParam("staticAsset") String staticAsset,
            @Context HttpServletRequest httpRequest) {
        // Attempt to find the specified resource; a path that leaves the asset folder is not looked up
        InputStream resource = Paths.get("tclogbook", staticAsset).normalize().startsWith("tclogbook") ?
                this.getClass().getClassLoader().getResourceAsStream("tclogbook/" + staticAsset) : null;

        if (resource != null) {
            // The resource was found, build a response for it
            ResponseBuilder builder = Response.ok(resource);
            // Only .js files get an explicit content type here; any other asset is sent without a
            // type set by this method.
            if (staticAsset.endsWith(".js")) {
                builder.type("text/javascript");
            }
            return builder.build();
        }

        // The resource was not found, send a 404 error
        System.out.println("Asset " + staticAsset + "not found");
        // The 404 uses the same JSON envelope as the other errors, with null data and the message
        // in the body.
        return getResponse(null, HttpServletResponse.SC_NOT_FOUND, "Desired asset not found");
    }

    /**
     * Utility endpoint for testing availability of the service
     * 
     * @return A plaintext message containing the current time
     */
    @SuppressWarnings("deprecation")
    @GET
    @Path("/ping")
    public Response ping(@Context HttpServletRequest request) {
        // Returns plain text rather than the envelope, so it can be checked without a JSON client.
        // Both log calls are skipped when no servlet request is injected.
        Date d = new Date();
        String message = "Service online " + d.toString();
        if (request != null) {
            logger.log(Level.INFO, "/ping called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()));
        }
        if (request != null) {
            logger.log(Level.FINE, "/ping responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with " + message);
        }
        return Response.ok().entity(message).build();
    }

    /**
     * Fetch the current value described by the request.
     * 
     * @param fetchCurrentValueRequest the request to process
     * @return response(status: int, message: String, data)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/fetchCurrentValue")
    @Consumes("application/json")
    @Produces("application/json")
    public Response fetchCurrentValue(SgsFetchCurrentValueRequest fetchCurrentValueRequest,
            @Context HttpServletRequest request) {
        // Each JSON endpoint follows this shape. It builds the endpoint object from the request
        // and reads its error message first. A non-null message gives a 500 with that message and
        // null data; otherwise getResponse gives a 200 with the endpoint's data and a null
        // message. If serialization fails, writeGenericObjectToJson returns null, so the log shows
        // "null" rather than failing the call.
        logger.log(Level.INFO, "/fetchCurrentValue called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(fetchCurrentValueRequest));
        FetchCurrentValue fetchCurrentValue = new FetchCurrentValue(fetchCurrentValueRequest);
        if (fetchCurrentValue.getErrorMessage() != null) {
            logger.log(Level.INFO, "/fetchCurrentValue responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with status " + HttpServletResponse.SC_INTERNAL_SERVER_ERROR +
                    " with error " + fetchCurrentValue.getErrorMessage());
            return getResponse(null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, fetchCurrentValue.getErrorMessage());
        }
        Object data = fetchCurrentValue.getResponse();
        logger.log(Level.FINE, "/fetchCurrentValue responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with status " + HttpServletResponse.SC_OK +
                " with data " + writeGenericObjectToJson(data));
        return getResponse(data, HttpServletResponse.SC_OK, null);
    }

    /**
     * Save an entry to the database.
     * 
     * @param multiPart form data holding the "json" save request and optional "attachments"
     * @return response(status: int, message: String, data)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/save")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public Response save(FormDataMultiPart multiPart,
            @Context HttpServletRequest request) {

        // The form must contain a part named "json"; its value is logged, parsed into the save
        // request, and then passed on together with any attachments.
        logger.log(Level.INFO, "/save called with multiPart " + multiPart.getField("json")
                + " " + multiPart.getField("json").getName()
                + " " + multiPart.getField("json").getContentDisposition().getType()
                + " " + multiPart.getField("json").getContentDisposition()
                + " " + multiPart.getField("json").getFormDataContentDisposition());
        String json = multiPart.getField("json").getValue();
        logger.log(Level.INFO, "/save json = " + json);
        ObjectMapper objectMapper = new ObjectMapper();
        SgsSaveRequest saveRequest = null;
        // A parse failure is only logged here, not returned. saveRequest stays null and is still
        // handed to Save below, so Save's error message decides the response.
        try {
            saveRequest = objectMapper.readValue(multiPart.getField("json").getValue(),
                    SgsSaveRequest.class);
        } catch (Exception ex) {
            logger.log(Level.INFO, "/save cannot parse json with error: " + exceptionToString(ex));
        }

        logger.log(Level.INFO, "/save called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(saveRequest));
        // Files come from zero or more parts named "attachments". The streams and their file names
        // go into two parallel lists in the same order, so name i belongs to stream i.
        List<InputStream> attachments = new ArrayList<>();
        List<FormDataBodyPart> fileList = multiPart.getFields("attachments");
        // getFields returns null when no part has that name, so an empty list stands in and the
        // loop below simply does nothing.
        if (fileList == null) {
            fileList = new ArrayList<FormDataBodyPart>();
        }
        List<String> attachmentNames = new ArrayList<>();
        for (FormDataBodyPart filePart : fileList) {
            attachments.add(filePart.getValueAs(InputStream.class));
            attachmentNames.add(filePart.getContentDisposition().getFileName());
            logger.log(Level.INFO, "/save attachment " + filePart.getContentDisposition().getFileName());
        }
        // Save receives the parsed request and both parallel lists; a non-null error message from
        // it turns into a 500 in the same way as fetchCurrentValue.
        Save save = new Save(saveRequest, attachments, attachmentNames);
        if (save.getErrorMessage() != null) {
            logger.log(Level.INFO, "/save responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with status " + HttpServletResponse.SC_INTERNAL_SERVER_ERROR +
                    " with error " + save.getErrorMessage());
            return getResponse(null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, save.getErrorMessage());
        }
        Object data = save.getResponse();
        logger.log(Level.FINE, "/save responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with status " + HttpServletResponse.SC_OK +
                " with data " + writeGenericObjectToJson(data));
        return getResponse(data, HttpServletResponse.SC_OK, null);
    }

    /**
     * Save an entry to the database with a fixed user and creation date.
     * 
     * @param multiPart form data holding the "json" save request and optional "attachments"
     * @return response(status: int, message: String, data)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/saveWithoutUser")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public Response saveWithoutUser(FormDataMultiPart multiPart,
            @Context HttpServletRequest request) {

        // These log lines use the "/save" prefix, the same as save itself, so the two routes look
        // alike in the log. The "json" part is required here as well.
        logger.log(Level.INFO, "/save called with multiPart " + multiPart.getField("json")
                + " " + multiPart.getField("json").getName()
                + " " + multiPart.getField("json").getContentDisposition().getType()
                + " " + multiPart.getField("json").getContentDisposition()
                + " " + multiPart.getField("json").getFormDataContentDisposition());
        String json = multiPart.getField("json").getValueAs(String.class);
        logger.log(Level.INFO, "/save json = " + json);
        ObjectMapper objectMapper = new ObjectMapper();
        SgsSaveRequest saveRequest = null;
        // Unlike save, a parse failure here returns a 500 at once, with the full stack trace text
        // as the message.
        try {
            saveRequest = objectMapper.readValue(multiPart.getField("json").getValueAs(String.class),
            SgsSaveRequest.class);
            // The author is forced to the fixed value "wwid", the same value getCurrentUser
            // reports, and the creation date is forced to a fixed string, whatever the client
            // sent.
            saveRequest.setEnteredBy("wwid");
            saveRequest.setCreatedDate("2024-03-28 10:02:01.000");
            // Write the modified request back into the form data before delegating to save
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            objectMapper.writeValue(baos, saveRequest);
            // The modified request is serialized back into the same form part, because save reads
            // and parses "json" from the multipart again rather than taking the object.
            multiPart.getField("json").setValue(new String(baos.toByteArray()));
        } catch (Exception ex) {
            logger.log(Level.INFO, "/save cannot parse json with error: " + exceptionToString(ex));
            return getResponse(null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "/save cannot parse json with error: " + exceptionToString(ex));
        }

        // save then logs again, collects the attachments and builds the Save, so everything after
        // the overwrite behaves exactly like the normal route.
        return save(multiPart, request);
    }

    /**
     * Search for entries within the database which meet the specified criteria.
     * 
     * @param searchRequest the search criteria
     * @return response(status: int, message: String, data)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/search")
    @Consumes("application/json")
    @Produces("application/json")
    public Response search(SearchRequest searchRequest, @Context HttpServletRequest request) {
        // Same error-then-data pattern as fetchCurrentValue, using the Search endpoint object.
        logger.log(Level.INFO, "/search called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(searchRequest));
        Search search = new Search(searchRequest);
        if (search.getErrorMessage() != null) {
            logger.log(Level.INFO, "/search responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with status " + HttpServletResponse.SC_INTERNAL_SERVER_ERROR +
                    " with error " + search.getErrorMessage());
            return getResponse(null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, search.getErrorMessage());
        }
        Object data = search.getResponse();
        logger.log(Level.FINE, "/search responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with status " + HttpServletResponse.SC_OK +
                " with data " + writeGenericObjectToJson(data));
        return getResponse(data, HttpServletResponse.SC_OK, null);
    }

    /**
     * Add a comment to an existing entry.
     * 
     * @param addReplyRequest the reply to add
     * @return response(status: int, message: String, data)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/addReply")
    @Consumes("application/json")
    @Produces("application/json")
    public Response addReply(SgsAddReplyRequest addReplyRequest, @Context HttpServletRequest request) {
        // Same error-then-data pattern as fetchCurrentValue, using the AddReply endpoint object.
        logger.log(Level.INFO, "/addReply called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(addReplyRequest));
        AddReply addReply = new AddReply(addReplyRequest);
        if (addReply.getErrorMessage() != null) {
            logger.log(Level.INFO, "/addReply responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with status " + HttpServletResponse.SC_INTERNAL_SERVER_ERROR +
                    " with error " + addReply.getErrorMessage());
            return getResponse(null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, addReply.getErrorMessage());
        }
        Object data = addReply.getResponse();
        logger.log(Level.FINE, "/addReply responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with status " + HttpServletResponse.SC_OK +
                " with data " + writeGenericObjectToJson(data));
        return getResponse(data, HttpServletResponse.SC_OK, null);
    }

    /**
     * Add a comment to an existing entry with a fixed user and creation date.
     * 
     * @param addReplyRequest the reply to add
     * @return response(status: int, message: String, data)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/addReplyWithoutUser")
    @Consumes("application/json")
    @Produces("application/json")
    public Response addReplyWithoutUser(SgsAddReplyRequest addReplyRequest, @Context HttpServletRequest request) {
        // The request must contain a reply object: its author and creation date are overwritten in
        // place on the client's request, then the normal addReply runs and logs under its own
        // name.
        logger.log(Level.INFO, "/addReplyWithoutUser called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(addReplyRequest));
        addReplyRequest.getReply().setEnteredBy("wwid");
        addReplyRequest.getReply().setCreatedDate("2024-03-28 10:02:01.000");
        return this.addReply(addReplyRequest, request);
    }

    /**
     * Retrieve a download from the database
     * 
     * @param downloadIdentifer - the identifier of the blob to re-download
     * @return The requested download
     */
    @SuppressWarnings("deprecation")
    @GET
    @Path("/fetchDownload/{downloadIdentifer}")
    @Produces("application/octet-stream")
    public Response fetchDownload(@PathParam("downloadIdentifer") Integer downloadIdentifer,
            @Context HttpServletRequest request) {
        // Answers with raw bytes, not the JSON envelope. Every failure, including a missing
        // identifier or an unknown oid, is a bare 500 with an empty body.
        logger.log(Level.INFO, "/fetchDownload called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with param " + downloadIdentifer);

        // Abort the request if we do not have an identifier to use
        if (downloadIdentifer == null) {
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
        }

        // Prepare place to store pieces of the JDBC transaction
        Connection connection = null;
        PreparedStatement query = null;
        ResultSet rs = null;

        try {
            // Execute the transaction
            connection = getConnection();

            // The schema prefix is concatenated onto the table name; the identifier itself is
            // bound as a parameter. Only the first matching row is used.
            query = connection.prepareStatement("select value, file_name from " +
                    properties.getSchema() + "logbook_attachments where oid = ?");
            query.setInt(1, downloadIdentifer);
            rs = query.executeQuery();

            // If no results, then invalid identifier
            if (!rs.next()) {
                return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
            }

            // Retrieve the file from the DB
            Blob blob = rs.getBlob(1);
            // The blob is read fully into a byte array, and the file name is read from the result
            // set, while the return expression is evaluated. Both happen before the finally block
            // closes the result set and connection, so nothing in the response depends on them
            // staying open.
            InputStream blobInputStream = blob.getBinaryStream();
            logger.log(Level.INFO, "/fetchDownload responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with status " + HttpServletResponse.SC_OK);

            // Send the file off to be served
            return Response
                    .ok(IOUtils.toByteArray(blobInputStream), "application/octet-stream")
                    .header("Content-Disposition", "attachment; filename=" + rs.getString(2))
                    .status(HttpServletResponse.SC_OK).build();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures here are logged only at FINE, while the success line above is logged at
            // INFO.
            logger.log(Level.FINE, "/fetchDownload responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with status " + HttpServletResponse.SC_INTERNAL_SERVER_ERROR +
                    " with error " + exceptionToString(ex));
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
        } finally {
            // Ensure stuff is closed
            try {
                // Each close sits in its own try. If getConnection or prepareStatement threw
                // earlier, rs and query are still null; the resulting exception is swallowed, and
                // the later closes still run.
                rs.close();
            } catch (Exception ex) {
                // Do nothing
            }

            try {
                query.close();
            } catch (Exception ex) {
                // Do nothing
            }

            try {
                connection.close();
            } catch (Exception ex) {
                // Do nothing
            }
        }
    }

    /**
     * Fetch the entry identified by the request.
     * 
     * @param fetchEntryRequest the entry to fetch
     * @return response(status: int, message: String, data)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/fetchEntry")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response fetchEntry(FetchEntryRequest fetchEntryRequest, @Context HttpServletRequest request) {
        // Same error-then-data pattern as fetchCurrentValue, using the FetchEntry endpoint object.
        logger.log(Level.INFO, "/fetchEntry called from " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(fetchEntryRequest));
        FetchEntry fetchEntry = new FetchEntry(fetchEntryRequest);
        if (fetchEntry.getErrorMessage() != null) {
            logger.log(Level.INFO, "/fetchEntry responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                    " with status " + HttpServletResponse.SC_INTERNAL_SERVER_ERROR +
                    " with error " + fetchEntry.getErrorMessage());
            return getResponse(null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, fetchEntry.getErrorMessage());
        }
        Object data = fetchEntry.getResponse();
        logger.log(Level.FINE, "/fetchEntry responded to " + (request == null ? "UNKNOWN" : request.getRemoteAddr()) +
                " with status " + HttpServletResponse.SC_OK +
                " with data " + writeGenericObjectToJson(data));
        return getResponse(data, HttpServletResponse.SC_OK, null);
    }

    /**
     * The status is written twice, once as the HTTP status and once inside the body, so clients
     * can read it from either. Exactly one of data and message is normally non-null.
     */
    private static Response getResponse(Object data, int status, String message) {
        com.draravel.tcportal.models.dto.sgs.Response<Object> jsonResponse = new com.draravel.tcportal.models.dto.sgs.Response<>();
        jsonResponse.setStatus(status);
        jsonResponse.setMessage(message);
        jsonResponse.setData(data);
        return Response.status(status).entity(jsonResponse).build();
    }

    /**
     * Used only for log text. Any serialization failure gives null instead of an exception, so
     * logging can never break a request.
     */
    private static String writeGenericObjectToJson(Object obj) {
        try {
            // Create an ObjectMapper instance
            ObjectMapper objectMapper = new ObjectMapper();

            // Convert POJO to JSON
            return objectMapper.writeValueAsString(obj);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the whole stack trace, including causes, as one string for log lines and error
     * messages.
     */
    private static String exceptionToString(Exception ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Returns fixed user values without looking at the request; the user id matches the one forced
     * by the WithoutUser endpoints.
     */
    @GET
    @Path("/getCurrentUser")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCurrentUser(@Context HttpServletRequest httpRequest) {
        return Response.ok().entity(new GetCurrentUserResponse("wwid@testlab.example", "first name", "last name", "wwid")).build();
    }

    /**
     * Returns a fixed site and cell, regardless of the caller.
     */
    @GET
    @Path("/getSiteLocation")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSiteLocation(@Context HttpServletRequest httpRequest) {
        return Response.ok().entity(new GetLocationResponse("site", "cell" )).build();
    }

    /**
     * Maps the client-facing column names, case-insensitively, to qualified SQL columns. "lb" is
     * the elogbook alias in the tc queries and "mte" the alias of the item subquery. Unknown names
     * give null, which the tc endpoints turn into a 400. Client column text reaches the SQL only
     * through this mapping.
     */
    public static String getColumnName(String columnName) {
        if ("id".equalsIgnoreCase(columnName)) {
            return "lb.logentry";
        }
        if ("site".equalsIgnoreCase(columnName)) {
            return "lb.site";
        }
        if ("cell".equalsIgnoreCase(columnName)) {
            return "lb.cell";
        }
        if ("time".equalsIgnoreCase(columnName)) {
            return "lb.timestampfield";
        }
        if ("submittedBy".equalsIgnoreCase(columnName)) {
            return "lb.technician";
        }
        if ("esn".equalsIgnoreCase(columnName)) {
            return "lb.engine_serial_number";
        }
        if ("text".equalsIgnoreCase(columnName)) {
            return "lb.commentfield";
        }
        if ("mte".equalsIgnoreCase(columnName)) {
            return "mte.mte_item";
        }
        return null;
    }

    /**
     * Holds the same eight names getColumnName accepts; /tc/columns returns this list so clients
     * can offer only columns the builders understand.
     */
    private final static List<String> columns = new ArrayList<>();
    private final static List<String> operators;
    static {
        Collections.addAll(columns, "id", "site", "cell", "time", "submittedBy", "esn", "text", "mte");
        operators = new ArrayList<>();
        // "x%", "%x" and "%x%" are LIKE patterns with x standing for the bound value.
        // getOperatorStart and getOperatorEnd turn "%x%" into "like '%' || ? || '%'" and "x%" into
        // "like ? || '%'". The other six are appended as written.
        Collections.addAll(operators, ">", ">=", "=", "<=", "<", "!=", "x%", "%x", "%x%");
    }

    /**
     * Returns the SQL text that goes before the placeholder. The tc builders reject any operator
     * not in the list before calling this, so the "" fallback is not reached from them.
     */
    private static String getOperatorStart(String operator) {
        if ("x%".equalsIgnoreCase(operator)) {
            return "like ";
        }
        if ("%x%".equalsIgnoreCase(operator) || "%x".equalsIgnoreCase(operator)) {
            return "like '%' || ";
        }
        if (operators.contains(operator)) {
            return operator;
        }
        return "";
    }

    /**
     * Only the patterns that end in "%" get a trailing concatenation; "%x" and plain comparisons
     * return "".
     */
    private static String getOperatorEnd(String operator) {
        if ("%x%".equalsIgnoreCase(operator) || "x%".equalsIgnoreCase(operator)) {
            return " || '%'";
        }
        return "";
    }

    @GET
    @Path("/tc/columns")
    @Produces(MediaType.APPLICATION_JSON)
    public Response tcColumns(@Context HttpServletRequest httpRequest) {
        // Returns the bare list, not the envelope, with status 200.
        logger.log(Level.INFO, "/tc/columns called from " + (httpRequest == null ? "UNKNOWN" : httpRequest.getRemoteAddr()));
        return Response.status(HttpServletResponse.SC_OK).entity(columns).build();
    }

    @GET
    @Path("/tc/operators")
    @Produces(MediaType.APPLICATION_JSON)
    public Response tcOperators(@Context HttpServletRequest httpRequest) {
        logger.log(Level.INFO, "/tc/operators called from " + (httpRequest == null ? "UNKNOWN" : httpRequest.getRemoteAddr()));
        return Response.status(HttpServletResponse.SC_OK).entity(operators).build();
    }

    @POST
    @Path("/tc/count")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response tcCount(TestCellSearchRequest searchRequest, @Context HttpServletRequest httpRequest) {
        // Counts rows that match the same filters as /tc/search, presumably so a client can page
        // through results, filling only total or error. "where 1 = 1" lets every filter start with
        // " and ". For example, an esn filter with "x%" gives "... where 1 = 1 and
        // lb.engine_serial_number like ? || '%'".
        logger.log(Level.INFO, "/tc/count called from " + (httpRequest == null ? "UNKNOWN" : httpRequest.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(searchRequest));
        TestCellSearchResponse searchResponse = new TestCellSearchResponse();

        // Build the query
        StringBuilder query = new StringBuilder().append(
                "select count(*) from elogbook lb where 1 = 1");
        // getFilters() must not be null. An empty list counts every row of elogbook.
        if (!searchRequest.getFilters().isEmpty()) {
            for (Filter f : searchRequest.getFilters()) {
                // The operator is checked before the column, so a request with both wrong reports
                // only the operator.
                if (!operators.contains(f.getOperator())) {
                    searchResponse.setError("The requested operator " + f.getOperator() + " was not recognized");
                    return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity(searchResponse).build();
                }
                if ("mte".equalsIgnoreCase(f.getColumn())) {
                    // An mte filter matches entries with at least one linked item that satisfies
                    // the predicate. "1 in (select distinct 1 ...)" is true as soon as any such
                    // row exists, so one entry is never counted twice.
                    query.append(" and 1 in (select distinct 1 from logbook_mte_items mte " +
                            "where lb.oid = mte.logbook_oid and mte_item ");
                            query.append(getOperatorStart(f.getOperator()));
                            query.append(" ?");
                            query.append(getOperatorEnd(f.getOperator()));
                            query.append(")");
                } else {
                    String columnName = getColumnName(f.getColumn());
                    if (columnName == null) {
                        searchResponse.setError("The requested column " + f.getColumn() + " was not recognized");
                        return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity(searchResponse).build();
                    }
                    query.append(" and ");
                    query.append(columnName);
                    query.append(' ');
                    query.append(getOperatorStart(f.getOperator()));
                    query.append(" ?");
                    query.append(getOperatorEnd(f.getOperator()));
                }
            }
        }

        // Placeholders are bound in the same order the filters were appended: one per filter,
        // whatever the operator.
        try (Connection connection = getConnection();
                PreparedStatement ps = connection.prepareStatement(query.toString());) {

            int index = 1;
            for (Filter f : searchRequest.getFilters()) {
                // Time filter values must be epoch milliseconds (a Long). On SQLite they are bound
                // as text from DatabaseEndpoint's formatter, matching how tcSearch reads that
                // column back as a string. On other databases they are bound as a Timestamp.
                if ("time".equalsIgnoreCase(f.getColumn()) && f.getValue() != null) {
                    Timestamp t = new Timestamp((Long)f.getValue());
                    if (DatabaseEndpoint.isSqlite(connection)) {
                        ps.setObject(index, DatabaseEndpoint.getDateFormatter().format(t));
                    } else {
                        ps.setTimestamp(index, t);
                    }
                } else {
                    ps.setObject(index, f.getValue());
                }
                index++;
            }

            try (ResultSet rs = ps.executeQuery();) {
                // count(*) yields one row, whose value becomes total.
                if (rs.next()) {
                    searchResponse.setTotal(rs.getLong(1));
                }
            }

            return Response.status(HttpServletResponse.SC_OK).entity(searchResponse).build();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any SQL, connection or casting failure becomes a 500 with the exception message in
            // the response's error field, not the envelope.
            searchResponse.setError("Transaction resulted in error : " + ex.getMessage());
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).entity(searchResponse).build();
        }
    }

    /**
     * Search for entries within the database which meet the specified criteria. If
     * there are no
     * criteria passed, all entries in the system will be returned.
     * 
     * @param searchRequest(filters: List<Filter>, order: Order)
     * @return response(status: int, message: String, searchResponse: SearchResponse)
     */
    @SuppressWarnings("deprecation")
    @POST
    @Path("/tc/search")
    @Consumes("application/json")
    @Produces("application/json")
    public Response tcSearch(TestCellSearchRequest searchRequest, @Context HttpServletRequest httpRequest) {
        // The flow is: validate the filters and build the where clause, add a keyset continuation
        // after the last row of the previous page, add the ordering and optional limit, then bind
        // placeholders in exactly that order. Each row is then expanded with five follow-up
        // lookups on the same connection.
        logger.log(Level.INFO, "/tc/search called from " + (httpRequest == null ? "UNKNOWN" : httpRequest.getRemoteAddr()) +
                " with param " + writeGenericObjectToJson(searchRequest));
        TestCellSearchResponse searchResponse = new TestCellSearchResponse();

        try (Connection connection = getConnection();) {

            // Build the query
            StringBuilder query = new StringBuilder().append( 
                "select lb.logentry, lb.site, lb.cell, lb.commentfield, lb.timestampfield, lb.technician, " + 
                "lb.engine_serial_number, lb.cell_hours, lb.engine_hours, lb.data_point, lb.important from elogbook lb where 1 = 1");
            if (!searchRequest.getFilters().isEmpty()) {
                for (Filter f : searchRequest.getFilters()) {
                    if (!operators.contains(f.getOperator())) {
                        searchResponse.setError("The requested operator " + f.getOperator() + " was not recognized");
                        return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity(searchResponse).build();
                    }
                    // Unlike tcCount, the column is mapped before the mte check, so an mte filter
                    // is validated by getColumnName here too.
                    String columnName = getColumnName(f.getColumn());
                    if (columnName == null) {
                        searchResponse.setError("The requested column " + f.getColumn() + " was not recognized");
                        return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity(searchResponse).build();
                    }
                    if ("mte".equalsIgnoreCase(f.getColumn())) {
                        query.append(" and 1 in (select distinct 1 from logbook_mte_items mte " +
                                "where lb.oid = mte.logbook_oid and mte_item ");
                                query.append(getOperatorStart(f.getOperator()));
                                query.append(" ?");
                                query.append(getOperatorEnd(f.getOperator()));
                                query.append(")");
                    } else {
                        query.append(" and ");
                        query.append(columnName);
                        query.append(' ');
                        query.append(getOperatorStart(f.getOperator()));
                        query.append(" ?");
                        query.append(getOperatorEnd(f.getOperator()));
                    }
                }
            }

            // An order is required, so a search without one is a 400 even when its filters are
            // valid.
            if (searchRequest == null || searchRequest.getOrder() == null) {
                searchResponse.setError("The requested ordering was not recognized");
                return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity(searchResponse).build();
            } else {
                // Continue after the last returned row (value, then id as tie-breaker)
                if (searchRequest.getOrder().getLastValue() != null) {
                    // For ASC on "time" against a non-SQLite database this appends " and
                    // lb.timestampfield >= ? and (to_char(lb.timestampfield, ...) > to_char(?,
                    // ...) or lb.logentry > ?)". A row with the same time as the last one passes
                    // only if its logentry is beyond lastId. The whole clause must be appended
                    // before " order by", since it belongs to the where clause.
                    query.append(" and ");
                    query.append(getColumnName(searchRequest.getOrder().getColumn()));
                    if ("ASC".equalsIgnoreCase(searchRequest.getOrder().getDirection())) {
                        query.append(" >= ?");
                    } else {
                        query.append(" <= ?");
                    }
                    query.append(" and (");
                    if ("time".equalsIgnoreCase(searchRequest.getOrder().getColumn()) &&
                            !DatabaseEndpoint.isSqlite(connection)) {
                        query.append("to_char(")
                                .append(getColumnName(searchRequest.getOrder().getColumn()))
                                .append(", 'YYYY-MM-DD HH24:MI:SS.FF')");
                    } else {
                        query.append(getColumnName(searchRequest.getOrder().getColumn()));
                    }
                    if ("ASC".equalsIgnoreCase(searchRequest.getOrder().getDirection())) {
                        query.append(" > ");
                    } else {
                        query.append(" < ");
                    }
                    if ("time".equalsIgnoreCase(searchRequest.getOrder().getColumn()) &&
                            !DatabaseEndpoint.isSqlite(connection)) {
                        query.append("to_char(?, 'YYYY-MM-DD HH24:MI:SS.FF')");
                    } else {
                        query.append("?");
                    }
                    query.append("ASC".equalsIgnoreCase(searchRequest.getOrder().getDirection()) ? " or lb.logentry > ?)" : " or lb.logentry < ?)");
                }
                // Column and direction are checked after the continuation text has been appended,
                // but still before anything runs, so an invalid order never reaches the database.
                if (getColumnName(searchRequest.getOrder().getColumn()) == null) {
                    searchResponse.setError("Sort order column must be a valid column");
                    return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity(searchResponse).build();
                }
                if (!"ASC".equalsIgnoreCase(searchRequest.getOrder().getDirection()) &&
                        !"DESC".equalsIgnoreCase(searchRequest.getOrder().getDirection())) {
                    searchResponse.setError("Sort order direction must be a ASC or DESC");
                    return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity(searchResponse).build();
                }
                query.append(" order by ");
                query.append(getColumnName(searchRequest.getOrder().getColumn()));
                query.append(' ');
                // The direction is spliced in as text only after it has passed the ASC/DESC check,
                // which is case-insensitive, so "asc" is accepted and appended as-is.
                query.append(searchRequest.getOrder().getDirection());
                // Sorting by logentry second gives a total order; this matches the tie-breaker in
                // the continuation clause, so pages neither skip nor repeat rows with equal sort
                // values.
                query.append(", lb.logentry ");
                query.append(searchRequest.getOrder().getDirection());
            }

            // The limit syntax depends on the database. Its placeholder is appended last and
            // therefore bound last below.
            if (searchRequest.getLimit() != null) {
                if (DatabaseEndpoint.isSqlite(connection)) {
                    query.append(" limit ?");
                } else {
                    query.append(" fetch next ? rows only");
                }
            }

            // Retrieve the list of matching entries off the database
            logger.log(Level.INFO, "My query is " + query.toString());
            // Nothing is appended after this point, so the SQL text is final and the binding below
            // must follow the append order exactly.
            try (PreparedStatement ps = connection.prepareStatement(query.toString());) {

                int index = 1;
                for (Filter f : searchRequest.getFilters()) {
                    if ("time".equalsIgnoreCase(f.getColumn()) && f.getValue() != null) {
                        Timestamp t = new Timestamp((Long)f.getValue());
                        if (DatabaseEndpoint.isSqlite(connection)) {
                            ps.setObject(index, DatabaseEndpoint.getDateFormatter().format(t));
                        } else {
                            ps.setTimestamp(index, t);
                        }
                    } else {
                        ps.setObject(index, f.getValue());
                    }
                    index++;
                }
                // The continuation takes three values: lastValue for the >= or <= bound, lastValue
                // again for the strict comparison, then lastId. lastId must be non-null here
                // because setLong unboxes it.
                if (searchRequest.getOrder().getLastValue() != null) {
                    Object timeObject = searchRequest.getOrder().getLastValue();
                    // Unlike time filters (epoch millis), a time lastValue is a string in
                    // DatabaseEndpoint's format, which is also how createdDate is returned below.
                    // On non-SQLite it is parsed into a Timestamp; on SQLite the string is bound
                    // unchanged.
                    if ("time".equalsIgnoreCase(searchRequest.getOrder().getColumn()) && timeObject != null &&
                            !DatabaseEndpoint.isSqlite(connection)) {
                        Date lastValueDate = DatabaseEndpoint.getDateFormatter().parse(timeObject.toString());
                        timeObject = new Timestamp(lastValueDate.getTime());
                    }
                    ps.setObject(index, timeObject);
                    index++;
                    ps.setObject(index, timeObject);
                    index++;
                    ps.setLong(index, searchRequest.getOrder().getLastId());
                    index++;
                }
                if (searchRequest.getLimit() != null) {
                    ps.setLong(index, searchRequest.getLimit());
                }

                // Store the entries within the search response
                List<LogbookEntry> entries = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery();) {
                    while (rs.next()) {
                        LogbookEntry entry = new LogbookEntry();
                        // Reads by position, following the select list: cell becomes location,
                        // commentfield becomes entry, and data_point becomes pamPoint.
                        entry.setId(rs.getInt(1));
                        entry.setSite(rs.getString(2));
                        entry.setLocation(rs.getString(3));
                        entry.setEntry(rs.getString(4));
                        // On SQLite the stored string is returned as-is; elsewhere the timestamp
                        // is formatted with the same formatter that parses lastValue, so a
                        // createdDate can be sent back as the next page's lastValue.
                        if (DatabaseEndpoint.isSqlite(connection)) {
                            entry.setCreatedDate(rs.getString(5));
                        } else {
                            entry.setCreatedDate(DatabaseEndpoint.getDateFormatter().format(rs.getTimestamp(5)));
                        }
                        entry.setEnteredBy(rs.getString(6));
                        entry.setEngineSerialNumber(rs.getString(7));
                        entry.setCellHours(rs.getDouble(8));
                        entry.setEngineHours(rs.getDouble(9));
                        entry.setPamPoint(rs.getString(10));
                        entry.setImportant(rs.getString(11));
                        // Five lookups per row run on the same connection while the result set is
                        // still open. A page of 50 entries therefore costs 1 + 5 × 50 = 251
                        // queries.
                        entry.setSubHeaderValues(LogbookEntryRetrieval.getSubHeaderValues(connection,
                                properties.getSchema(), entry.getId()));
                        entry.setMteItems(LogbookEntryRetrieval.getMteItems(connection,
                                properties.getSchema(), entry.getId()));
                        entry.setStateChanges(LogbookEntryRetrieval.getStateChanges(connection,
                                properties.getSchema(), entry.getId()));
                        entry.setReplies(LogbookEntryRetrieval.getReplies(connection,
                                properties.getSchema(), entry.getId()));
                        entry.setAttachments(LogbookEntryRetrieval.getAttachments(connection,
                                properties.getSchema(), entry.getId()));
                        entries.add(entry);
                    }
                }
                // Only entries are set here; total is filled only by /tc/count.
                searchResponse.setEntries(entries);

                return Response.status(HttpServletResponse.SC_OK).entity(searchResponse).build();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building, binding, executing or mapping becomes a 500 carrying the
            // exception message in the response's error field.
            searchResponse.setError("Transaction resulted in error : " + ex.getMessage());
            return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).entity(searchResponse).build();
        }
    }

}
