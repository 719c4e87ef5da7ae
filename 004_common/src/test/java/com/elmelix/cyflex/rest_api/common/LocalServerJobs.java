/*
 * Shared suite for the local REST server. Each local module's LocalCyflexRestResourceTest inherits
 * all of these tests, and LocalRestServer.start loads that module's resource by class name. The
 * server runs in-process on a free port, with the testing property set so it answers from its test
 * interface. Every JSON call goes through call(), which requires the HTTP status to equal the
 * status field of the body and then hands back the entity or the errorMessage. The server and its
 * base URL are static and shared by all tests in the class. The tests change JVM-wide system
 * properties and the default time zone, and each test restores what it changes.
 */
package com.elmelix.cyflex.rest_api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.TimeZone;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The local REST server's jobs, through the server as LocalRestServer starts it with the
 * resource of the module that runs these tests (003_restapi or 005_local).
 */
public abstract class LocalServerJobs {
    /**
     * Set before the server starts and cleared after it stops, so it covers every request in the
     * class.
     */
    private static final String TESTING = "com.elmelix.cyflex.rest_api.CyflexRestResourceTesting";
    /**
     * Set only inside the one test that needs it, and cleared in a finally block.
     */
    private static final String DISABLE_LOCAL = "com.elmelix.cyflex.rest_api.disableConnectionsToLocal";
    /**
     * Both times use the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' format that the error messages below name.
     * Together they span one day.
     */
    private static final String START = "2026-01-01T00:00:00.000Z";
    private static final String END = "2026-01-02T00:00:00.000Z";
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    /**
     * Bodies are parsed into trees, so fragments can be compared through their compact JSON text.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void startServer() throws Exception {
        System.setProperty(TESTING, "true");
        int port;
        // Port 0 lets the OS choose the port; the socket is closed before the server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = LocalRestServer.start(port);
        // The /rest prefix comes from the resource's path, since the server is bound at the root.
        base = "http://localhost:" + port + "/rest";
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
        System.clearProperty(TESTING);
    }

    /**
     * Same request builder as the passthrough test, but paths are relative to this server's base.
     */
    private static HttpResponse<String> send(String method, String path, String json) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + path));
        if (json == null) {
            builder.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            builder.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
        }
        return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Calls the endpoint and checks both the HTTP status and the status in the body. */
    private static JsonNode call(int status, String method, String path, String json) throws Exception {
        HttpResponse<String> response = send(method, path, json);
        // Error answers carry a JSON body too, so one helper covers 200, 400 and 503.
        assertEquals(status, response.statusCode(), response.body());
        JsonNode body = MAPPER.readTree(response.body());
        // The status inside the body must equal the HTTP status; a mismatch fails here even when
        // the HTTP code is right.
        assertEquals(status, body.get("status").asInt());
        return body;
    }

    private static JsonNode entity(String method, String path, String json) throws Exception {
        // The entity is checked only on 200 answers.
        return call(200, method, path, json).get("entity");
    }

    private static void assertError(int status, String message, String method, String path, String json) throws Exception {
        // The error message must match exactly, not just contain the text.
        assertEquals(message, call(status, method, path, json).get("errorMessage").asText());
    }

    @Test
    void ping() throws Exception {
        // /ping answers plain text, not the JSON body, so it bypasses call().
        HttpResponse<String> response = send("GET", "/ping", null);
        assertEquals(200, response.statusCode());
        assertTrue(response.body().startsWith("Service online "));
    }

    @Test
    void getValuesAndUnits() throws Exception {
        JsonNode posted = entity("POST", "/getValuesAndUnits", "{\"site\":\"CTC\",\"cell\":\"101\",\"variableNames\":[\"rpm\",\"down_code\"]}");
        // The test interface builds values from name, site and cell, but down_code's value comes
        // back as "0" instead of following that pattern.
        assertEquals("[\"rpm_CTC_101_VALUE\",\"0\"]", posted.get("values").toString());
        assertEquals("[\"rpm_CTC_101_UNIT\",\"down_code_CTC_101_UNIT\"]", posted.get("units").toString());
        assertEquals("[\"rpm_CTC_101_VALUE_UNIT\",\"down_code_CTC_101_VALUE_UNIT\"]", posted.get("valueUnits").toString());
        // The query form repeats var once per name; this checks that cell 102 shows up in the
        // values.
        JsonNode queried = entity("GET", "/getValuesAndUnits?site=CTC&cell=102&var=rpm&var=torque", null);
        assertEquals("[\"rpm_CTC_102_VALUE\",\"torque_CTC_102_VALUE\"]", queried.get("values").toString());
    }

    @Test
    void getVariableNames() throws Exception {
        // Memory area 2 on cell 101 gives two names, indexed from 0.
        assertEquals("[\"CTC_101_variable_0\",\"CTC_101_variable_1\"]",
                entity("POST", "/getVariableNames", "{\"site\":\"CTC\",\"cell\":\"101\",\"memoryArea\":2}").get("variableNames").toString());
        assertEquals(3, entity("GET", "/getVariableNames?site=CTC&cell=102&memoryArea=3", null).get("variableNames").size());
        // A request with no memoryArea is rejected with 400 before any call to the cell.
        assertError(400, "Requested memory area is invalid", "GET", "/getVariableNames?site=CTC&cell=101", null);
    }

    @Test
    void getIsRunning() throws Exception {
        assertTrue(entity("POST", "/getIsRunning", "{\"site\":\"CTC\",\"cell\":\"101\"}").get("running").asBoolean());
        // Cell 101 reports running and cell 102 does not, which lets both flag values be checked.
        assertEquals(false, entity("GET", "/getIsRunning?site=CTC&cell=102", null).get("running").asBoolean());
    }

    @Test
    void readELogTakesEachBranch() throws Exception {
        // A start and end time take the range branch, which gives two entries prefixed "elog 1
        // CTC_101 ".
        JsonNode range = entity("POST", "/readELog", "{\"site\":\"CTC\",\"cell\":\"101\",\"startTime\":\"" + START + "\",\"endTime\":\"" + END + "\"}").get("elog");
        assertEquals(2, range.size());
        assertTrue(range.get(0).asText().startsWith("elog 1 CTC_101 "));
        // numEntries alone takes the count branch; here 2 entries come back, numbered from 0.
        assertEquals("[\"elog 0 CTC_102\",\"elog 1 CTC_102\"]",
                entity("GET", "/readELog?site=CTC&cell=102&numEntries=2", null).get("elog").toString());
        // Neither a range nor a count gives an empty list, not an error.
        assertEquals("[]", entity("GET", "/readELog?site=CTC&cell=102", null).get("elog").toString());
    }

    @Test
    void getHistoryTakesEachBranch() throws Exception {
        // timeWindow with no interval takes the plain window branch; the two variables give two
        // channels.
        JsonNode window = entity("GET", "/getHistory?site=CTC&cell=101&var=a&var=b&timeWindow=5", null).get("channelValues");
        assertEquals(2, window.size());
        assertEquals("[10.0]", window.get(0).get("dataValues").toString());
        assertEquals(1, window.get(1).get("dataType").asInt());
        assertEquals(1, window.get(0).get("timeValues").size());
        // Times are written in UTC, as their Z says, whatever the server's time zone
        TimeZone zone = TimeZone.getDefault();
        // The JVM-wide default is switched to New York. The sample at 5 seconds after the epoch
        // must still print as 00:00:05Z, which shows the formatter uses UTC; the finally block
        // restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("[\"1970-01-01T00:00:05.000Z\"]", entity("GET", "/getHistory?site=CTC&cell=101&var=a&timeWindow=5", null)
                    .get("channelValues").get(0).get("timeValues").toString());
        } finally {
            TimeZone.setDefault(zone);
        }
        // An interval together with timeWindow takes the interpolated branch, and the test
        // interface answers with the interval itself, 1.5.
        assertEquals("[1.5]", entity("POST", "/getHistory", "{\"site\":\"CTC\",\"cell\":\"101\",\"variableNames\":[\"a\"],\"timeWindow\":5,\"interval\":1.5}")
                .get("channelValues").get(0).get("dataValues").toString());
        // A range plus an interval takes the interpolated range branch, which is told apart by the
        // value 3.0.
        assertEquals("[3.0]", entity("GET", "/getHistory?site=CTC&cell=101&var=a&startTime=" + START + "&endTime=" + END + "&interval=1.5", null)
                .get("channelValues").get(0).get("dataValues").toString());
        // A range with no interval takes the plain range branch: three values with three matching
        // times.
        JsonNode range = entity("GET", "/getHistory?site=CTC&cell=101&var=a&startTime=" + START + "&endTime=" + END, null).get("channelValues").get(0);
        assertEquals("[0.4,0.5,0.6]", range.get("dataValues").toString());
        assertEquals(3, range.get("timeValues").size());
    }

    @Test
    void setMsuMetaData() throws Exception {
        // The expected result is the int sum of these three hash codes, with "v" left out. Any
        // overflow wraps the same way in every Java int sum.
        int expected = "type".hashCode() + "user".hashCode() + "comment".hashCode();
        assertEquals(expected, entity("POST", "/setMsuMetaData",
                "{\"site\":\"CTC\",\"cell\":\"101\",\"valueType\":\"type\",\"value\":\"v\",\"user\":\"user\",\"comment\":\"comment\"}").get("result").asInt());
        assertEquals(expected, entity("PUT", "/setMsuMetaData?site=CTC&cell=101&valueType=type&value=v&user=user&comment=comment", null).get("result").asInt());
    }

    @Test
    void setMsuState() throws Exception {
        // The priority is added as its plain int, 4, between the hash codes.
        int expected = "sup".hashCode() + "sub".hashCode() + "new".hashCode() + 4 + "uid".hashCode() + "why".hashCode() + "wo".hashCode();
        assertEquals(expected, entity("POST", "/setMsuState", "{\"site\":\"CTC\",\"cell\":\"101\",\"superStateName\":\"sup\",\"subStateName\":\"sub\","
                + "\"newState\":\"new\",\"priority\":4,\"userId\":\"uid\",\"comments\":\"why\",\"workOrderFlag\":\"wo\"}").get("result").asInt());
        assertEquals(expected, entity("PUT", "/setMsuState?site=CTC&cell=101&superStateName=sup&subStateName=sub&newState=new&priority=4"
                + "&userId=uid&comments=why&workOrderFlag=wo", null).get("result").asInt());
    }

    @Test
    void addElogEntry() throws Exception {
        // Only the entry and userId feed the result; the site and cell do not.
        int expected = "hello".hashCode() + "uid".hashCode();
        assertEquals(expected, entity("POST", "/addElogEntry", "{\"site\":\"CTC\",\"cell\":\"101\",\"entry\":\"hello\",\"userId\":\"uid\"}").get("result").asInt());
        assertEquals(expected, entity("PUT", "/addElogEntry?site=CTC&cell=101&entry=hello&userId=uid", null).get("result").asInt());
    }

    @Test
    void requestErrorsAnswer400() throws Exception {
        // A missing list and a list that holds a null element both give the same 400 message.
        assertError(400, "Variable names cannot be null", "POST", "/getValuesAndUnits", "{\"site\":\"CTC\",\"cell\":\"101\"}");
        assertError(400, "Variable names cannot be null", "POST", "/getHistory", "{\"site\":\"CTC\",\"cell\":\"101\",\"variableNames\":[null]}");
        // "2026-01-01" lacks the time part, so the start time is rejected even though the end time
        // is valid.
        assertError(400, "Start time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "GET", "/readELog?site=CTC&cell=101&startTime=2026-01-01&endTime=" + END, null);
        assertError(400, "End time must be in the format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "GET", "/getHistory?site=CTC&cell=101&var=a&endTime=yesterday", null);
        // A range and a count together are rejected, since each branch takes only one of them.
        assertError(400, "Only start time and end time or num entries may be specified", "GET",
                "/readELog?site=CTC&cell=101&startTime=" + START + "&endTime=" + END + "&numEntries=1", null);
        assertError(400, "Only start time and end time or time window may be specified", "GET",
                "/getHistory?site=CTC&cell=101&var=a&startTime=" + START + "&endTime=" + END + "&timeWindow=1", null);
    }

    @Test
    void blankSiteOrCellIsInvalidOnlyWhenLocalConnectionsAreDisabled() throws Exception {
        // System properties are JVM-wide, so this is cleared in finally so it cannot leak into
        // other tests.
        System.setProperty(DISABLE_LOCAL, "true");
        try {
            // %20 makes the cell a single space, which counts as blank just as an absent site does
            // below.
            assertError(400, "Site and cell combination is invalid", "GET", "/getIsRunning?site=CTC&cell=%20", null);
            assertError(400, "Site and cell combination is invalid", "PUT", "/addElogEntry?cell=101&entry=e&userId=u", null);
        } finally {
            System.clearProperty(DISABLE_LOCAL);
        }
        // Allowed through again, the blank pair asks for the local cell, which the test interface refuses
        assertError(503, "Can't connect to cell", "GET", "/getIsRunning", null);
    }

    @Test
    void refusedCellAnswers503() throws Exception {
        // Cell 103 is refused by the test interface.
        assertError(503, "Can't connect to cell", "GET", "/getIsRunning?site=CTC&cell=103", null);
        // Site XYZ is refused before the request's missing fields are checked, so the answer is
        // 503, not 400.
        assertError(503, "Can't connect to cell", "POST", "/setMsuState", "{\"site\":\"XYZ\",\"cell\":\"101\"}");
    }
}
