/*
 * Forwards CyFlex REST calls to a server whose base address comes from passthrough.properties.
 * Each operation has a JSON POST entry point that hands its request object to
 * genericPassthroughRequest. It also has a GET or PUT entry point that builds the same request
 * object from query parameters and then calls that POST method. Every forwarded call therefore
 * takes one path: post the JSON upstream; on a ProcessingException, ask Lib.handleRestart to
 * recover and retry once; then copy the upstream status and body back. Ping, static assets and
 * getSiteCell are answered locally, without contacting the upstream server.
 */
package com.elmelix.cyflex.rest_api.passthrough;

import com.elmelix.cyflex.rest_api.common.AddElogEntryRequestPojo;
import com.elmelix.cyflex.rest_api.common.FileProperties;
import com.elmelix.cyflex.rest_api.common.GetHistoryRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetIsRunningRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetValuesAndUnitsRequestPojo;
import com.elmelix.cyflex.rest_api.common.GetVariableNamesRequestPojo;
import com.elmelix.cyflex.rest_api.common.Lib;
import com.elmelix.cyflex.rest_api.common.ReadELogRequestPojo;
import com.elmelix.cyflex.rest_api.common.SetMsuMetaDataRequestPojo;
import com.elmelix.cyflex.rest_api.common.SetMsuStateRequestPojo;
import com.elmelix.cyflex.rest_api.common.SiteCell;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * A Jersey resource that forwards requests to the CyFlex REST server
 * at a configured host. 
 *
 */
@Path("/rest")
public class PassthroughCyflexRestResource {
    private static Logger LOGGER = Logger.getLogger(PassthroughCyflexRestResource.class.getName());

    /**
     * Shared by all requests; the upstream address and the restart command are both looked up from
     * it each time they are used.
     */
    private static Properties properties = new FileProperties("passthrough.properties");

    /**
     * Endpoint paths are appended to this value directly, so for /getIsRunning the configured
     * value must already hold the full base path and no trailing slash.
     */
    private static String getHost(){
        return properties.get("com.elmelix.cyflex.rest_api.passthrough.api_url").toString();
    }

    /**
     * Used only when passed to Lib.handleRestart after a first forwarded call fails.
     */
    private static String getRestartCommand(){
        return properties.get("com.elmelix.cyflex.rest_api.passthrough.restart_command").toString();
    }

    /**
     * One client is shared by every request. A connect over 10 seconds or a read over 60 seconds
     * ends in a ProcessingException, which sends the call into the restart-and-retry path.
     */
    private static final Client client = ClientBuilder.newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    /**
     * Body of the 500 reply whenever neither attempt produced an upstream response.
     */
    private static final String communicationError = "A CyFlex error has brought down the connection server. Please notify CyFlex support and try your request again later.";

    @GET
    @Path("/ping")
    public Response ping(){
        // Answers without contacting the upstream server, so a successful ping shows only that
        // this service is running.
        Date d = new Date();
        String pingMessage = "Service online " + d.toString();
        LOGGER.fine("/ping called " + pingMessage);
        return Response.ok().entity(pingMessage).build();
    }

    /**
     * Returns the upstream reply or a 500. Builder and entity are created once and reused for the
     * retry, so the second attempt sends the same JSON to the same address. The reply is requested
     * as a Response, so an upstream error status such as 404 does not throw; it comes back as a
     * response and is copied through. Only transport failures reach the catch.
     */
    private static Response genericPassthroughRequest(String endpoint, Object request){
        LOGGER.fine(endpoint + " called with " + request);
        Response response = null;
        Invocation.Builder builder =  client.target(getHost() + endpoint).request("application/json");
        Entity entity = Entity.entity(request,"application/json");

        try{
            LOGGER.finer(endpoint + " calling local server");
            response = builder.post(entity, Response.class);
            LOGGER.finer(endpoint + " returned from local server");
        }catch(ProcessingException pe){
            LOGGER.fine(endpoint + " first call to local server failed with message " + pe.getMessage());
            // A second attempt is made only when Lib.handleRestart returns true; otherwise
            // response stays null and the 500 branch below is taken.
            if(Lib.handleRestart(pe, client, getHost(), getRestartCommand())){
                LOGGER.finer(endpoint + " attempted restart of local server");
                try{
                    LOGGER.finer(endpoint + " calling local server again");
                    response = builder.post(entity, Response.class);
                    LOGGER.finer(endpoint + " returned from local server the second time");
                }catch(ProcessingException pex){
                    LOGGER.fine(endpoint + " second call to local server failed with message " + pex.getMessage());
                }
            }
        }
        // Null means no attempt got a reply. Examples are a connect timeout after which
        // handleRestart returned false, or a failure of both posts.
        if(response == null){
            LOGGER.finer(endpoint + " returned with the failure case");
            return Lib.generateResponse(500, communicationError, null);
        }else {
            LOGGER.finer(endpoint + " returned with the success case");
            return convertResponse(response);
        }
    }

    @POST
    @Path("/getValuesAndUnits")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getValuesAndUnitsPost(GetValuesAndUnitsRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/getValuesAndUnits",request);
    }

    /**
     * Each repeated var parameter becomes one list entry, e.g. ?var=a&var=b gives [a, b]. Omitted
     * site or cell arrive as null and are passed on unchanged. Forwarding goes through the POST
     * method, so upstream always receives a JSON POST.
     */
    @GET
    @Path("/getValuesAndUnits")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response getValuesAndUnits(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("var") List<String> variableNames) throws Exception {
        LOGGER.fine("/getValuesAndUnits called with " + site + " " + cell + " " + variableNames);
        GetValuesAndUnitsRequestPojo pojo = new GetValuesAndUnitsRequestPojo(site, cell, variableNames);
        LOGGER.finer("/getValuesAndUnits converted to " + pojo);
        return getValuesAndUnitsPost(pojo);
    }

    @POST
    @Path("/getVariableNames")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getVariableNamesPost(GetVariableNamesRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/getVariableNames",request);
    }

    /**
     * memoryArea is boxed, so an omitted parameter stays null rather than becoming 0. A
     * non-numeric value is rejected by JAX-RS before this method runs.
     */
    @GET
    @Path("/getVariableNames")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response getVariableNames(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("memoryArea") Short memoryArea) throws Exception {
        LOGGER.fine("/getVariableNames called with " + site + " " + cell + " " + memoryArea);
        GetVariableNamesRequestPojo pojo = new GetVariableNamesRequestPojo(site, cell, memoryArea);
        LOGGER.finer("/getVariableNames converted to " + pojo);
        return getVariableNamesPost(pojo);
    }

    @POST
    @Path("/getIsRunning")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getIsRunningPost(GetIsRunningRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/getIsRunning",request);
    }

    @GET
    @Path("/getIsRunning")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response getIsRunning(@QueryParam("site") String site, @QueryParam("cell") String cell) throws Exception {
        LOGGER.fine("/getIsRunning called with " + site + " " + cell);
        GetIsRunningRequestPojo pojo = new GetIsRunningRequestPojo(site, cell);
        LOGGER.finer("/getIsRunning converted to " + pojo);
        return getIsRunningPost(pojo);
    }

    @POST
    @Path("/readELog")
    @Consumes("application/json")
    @Produces("application/json")
    public Response readELogPost(ReadELogRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/readELog",request);
    }

    /**
     * startTime and endTime are forwarded as raw strings; no date parsing or range check happens
     * here.
     */
    @GET
    @Path("/readELog")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response readELog(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime, @QueryParam("numEntries") Short numEntries) throws Exception {
        LOGGER.fine("/readELog called with " + site + " " + cell + " " + startTime + " " + endTime + " " + numEntries);
        ReadELogRequestPojo pojo = new ReadELogRequestPojo(site, cell, startTime, endTime, numEntries);
        LOGGER.finer("/readELog converted to " + pojo);
        return readELogPost(pojo);
    }

    @POST
    @Path("/getHistory")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getHistoryPost(GetHistoryRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/getHistory",request);
    }

    /**
     * timeWindow, startTime, endTime and interval are all passed along as given; this method does
     * not check which combination is set.
     */
    @GET
    @Path("/getHistory")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response getHistory(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("var") List<String> variableNames, @QueryParam("timeWindow") Double timeWindow, @QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime, @QueryParam("interval") Double interval) throws Exception {
        LOGGER.fine("/getHistory called with " + site + " " + cell + " " + variableNames + " " + timeWindow + " " + startTime + " " + endTime + " " + interval);
        GetHistoryRequestPojo pojo = new GetHistoryRequestPojo(site, cell, variableNames, timeWindow, startTime, endTime, interval);
        LOGGER.finer("/getHistory converted to " + pojo);
        return getHistoryPost(pojo);
    }

    @POST
    @Path("/setMsuMetaData")
    @Consumes("application/json")
    @Produces("application/json")
    public Response setMsuMetaDataPost(SetMsuMetaDataRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/setMsuMetaData",request);
    }

    /**
     * Although exposed as PUT with query parameters, the call is forwarded upstream as the same
     * JSON POST that setMsuMetaDataPost sends.
     */
    @PUT
    @Path("/setMsuMetaData")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response setMsuMetaData(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("valueType") String valueType, @QueryParam("value") String value, @QueryParam("user") String user, @QueryParam("comment") String comment) throws Exception {
        LOGGER.fine("/setMsuMetaData called with " + site + " " + cell + " " + valueType + " " + value + " " + user + " " + comment);
        SetMsuMetaDataRequestPojo pojo = new SetMsuMetaDataRequestPojo(site, cell, valueType, value, user, comment);
        LOGGER.finer("/setMsuMetaData converted to " + pojo);
        return setMsuMetaDataPost(pojo);
    }

    @POST
    @Path("/setMsuState")
    @Consumes("application/json")
    @Produces("application/json")
    public Response setMsuStatePost(SetMsuStateRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/setMsuState",request);
    }

    /**
     * priority is an Integer, so an absent value stays null. As with the other PUT forms, the call
     * is forwarded as a JSON POST.
     */
    @PUT
    @Path("/setMsuState")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response setMsuState(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("superStateName") String superStateName, @QueryParam("subStateName") String subStateName, @QueryParam("newState") String newState, @QueryParam("priority") Integer priority, @QueryParam("userId") String userId, @QueryParam("comments") String comments, @QueryParam("workOrderFlag") String workOrderFlag) throws Exception {
        LOGGER.fine("/setMsuState called with " + site + " " + cell + " " + superStateName + " " + subStateName + " " + newState + " " + priority + " " + userId + " " + comments + " " + workOrderFlag);
        SetMsuStateRequestPojo pojo = new SetMsuStateRequestPojo(site, cell, superStateName, subStateName, newState, priority, userId, comments, workOrderFlag);
        LOGGER.finer("/setMsuState converted to " + pojo);
        return setMsuStatePost(pojo);
    }

    @POST
    @Path("/addElogEntry")
    @Consumes("application/json")
    @Produces("application/json")
    public Response addElogEntryPost(AddElogEntryRequestPojo request ) throws Exception {
        return genericPassthroughRequest("/addElogEntry",request);
    }

    /**
     * Builds the request from query parameters and forwards it as a JSON POST through
     * addElogEntryPost.
     */
    @PUT
    @Path("/addElogEntry")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json")
    public Response addElogEntry(@QueryParam("site") String site, @QueryParam("cell") String cell, @QueryParam("entry") String entry, @QueryParam("userId") String userId) throws Exception {
        LOGGER.fine("/addElogEntry called with " + site + " " + cell + " " + entry + " " + userId);
        AddElogEntryRequestPojo pojo = new AddElogEntryRequestPojo(site, cell, entry, userId);
        LOGGER.finer("/addElogEntry converted to " + pojo);
        return addElogEntryPost(pojo);
    }

    @GET
    @Path("/{staticAsset}")
    public Response staticAsset(@PathParam("staticAsset") String staticAsset) {
        LOGGER.fine("static asset was requested for " + staticAsset);
        // A name that leaves the asset folder, e.g. "../passthrough.properties", is not looked up
        InputStream resource = Paths.get("staticcontent", staticAsset).normalize().startsWith("staticcontent") ?
                this.getClass().getClassLoader().getResourceAsStream("staticcontent/" + staticAsset) : null;
        // Null covers both a missing classpath resource and a name refused by the folder check
        // above, so both give a 404.
        if(resource == null) {
            LOGGER.info("Asset " + staticAsset + "not found");
            return Lib.generateResponse(404, null, null);
        }
        LOGGER.finer("static asset found and returned for " + staticAsset);
        return Response.ok(resource).build();
    }

    /**
     * Reads site and cell from local files rather than from upstream. If either file cannot be
     * read, the call ends at once with a 500. An empty cell file, or no matching site line, leaves
     * that field unset in the 200 reply.
     */
    @GET
    @Path("/getSiteCell")
    @Produces("application/json")
    public Response getSiteCell() throws Exception {
        LOGGER.fine("/getSiteCell was requested");
        SiteCell siteCell = new SiteCell();
        try {
            String cellSiteSpecial = "/cell/site_special";
            LOGGER.fine("Checking values from " + cellSiteSpecial);
            List<String> lines = Files.readAllLines(Paths.get(cellSiteSpecial));
            for (String line : lines) {

                // Only lines containing test_site with a space on each side count, and later
                // matching lines overwrite earlier ones. For the line "set  test_site  'S1'",
                // collapsing spaces gives three words. The third word, 'S1', becomes S1 once its
                // quotes are removed.
                if (line != null && line.contains(" test_site ")) {
                    LOGGER.finer("Splitting line on spaces " + line);
                    String[] splitLine = line.trim().replaceAll(" +", " ").split(" ");
                    // A matching line with fewer than three words is skipped, leaving the site as
                    // it was.
                    if (splitLine.length > 2)
                        siteCell.setSite(splitLine[2].replace("'", ""));
                }
            }
        } catch (Exception ex) {
            LOGGER.info("/getSiteCell unknown exception occurred for site " + ex.getMessage());
            ex.printStackTrace();
            return Lib.generateResponse(500, "An expected exception occurred while determining the site: " + ex.getMessage(), null);
        }
        try {
            String cellCellName = "/cell/cell_name";
            LOGGER.fine("Checking values from " + cellCellName);
            List<String> lines = Files.readAllLines(Paths.get(cellCellName));
            // Only the first line is used, taken as-is without trimming.
            if (!lines.isEmpty())
                siteCell.setCell(lines.get(0));

        } catch (Exception ex) {
            LOGGER.info("/getSiteCell unknown exception occurred for cell name " + ex.getMessage());
            ex.printStackTrace();
            return Lib.generateResponse(500, "An expected exception occurred while determining the cell: " + ex.getMessage(), null);
        }
        LOGGER.fine("/getSiteCell returned with " + siteCell);
        return Lib.generateResponse(200, null, siteCell);
    }

    /**
     * ok() only starts the builder; status then replaces 200 with the upstream code, so an
     * upstream 503 stays 503. The body is read once as a string, and upstream headers are not
     * copied.
     */
    private static Response convertResponse(Response response) {
        return Response.ok().status(response.getStatus()).entity(response.readEntity(String.class)).build();
    }
}
