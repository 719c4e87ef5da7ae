/*
 * Drives every logbook job over HTTP against an embedded Jetty server that start() launches once
 * on a free port and stop() shuts down after the last test. Requests go out through one shared JDK
 * HttpClient, and answers are parsed with one Jackson mapper. The helpers build JSON and multipart
 * bodies, then check the status before pulling the data or message out of the logbook's wrapper,
 * so each test asserts only its own fields. Rows saved by one test stay in the shared database for
 * the tests that follow, so counts are only asserted within a site, or against a second query run
 * at the same moment.
 */
package com.elmelix.cyflex.rest_api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The logbook's jobs, through the web app as its web.xml deploys it, on the H2 database that the
 * shipped schema creates (jdbc.LOGBOOK_DB is set by the build). Each test keeps to its own site.
 */
class LogbookResourceTest {
    /**
     * Shared tail of every date-format error; tests prepend the capitalized field name, as in
     * "CreatedDate" + FORMAT_ERROR.
     */
    private static final String FORMAT_ERROR = " is required to be in the format: yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Pinned to HTTP/1.1, so the client sends plain HTTP/1.1 requests instead of the default
     * HTTP/2 client's upgrade attempt on http URIs.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the operating system pick a free port; the real port is read back once the
        // server has started.
        server = new Server(0);
        // Deploys the web app from the source webapp directory at the root context, so the paths
        // below are the ones its web.xml maps.
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
        // Parent-first class loading makes the servlet use the test's own LogbookResource class,
        // so the tests see the same static properties and connection source as the server.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        // Server(int) creates a single connector, so index 0 is the one whose port was chosen at
        // startup.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * JSON POST; the logbook jobs below read their request from a JSON body.
     */
    private static HttpResponse<String> post(String path, String json) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Passes the body as the failure message, so an unexpected status shows the server's own
     * answer.
     */
    private static JsonNode json(HttpResponse<String> response, int status) throws Exception {
        assertEquals(status, response.statusCode(), response.body());
        return MAPPER.readTree(response.body());
    }

    /** The logbook's own answer: its data, after checking the status. */
    private static JsonNode data(HttpResponse<String> response) throws Exception {
        return json(response, 200).get("data");
    }

    /** The message of a logbook answer that failed with 500. */
    private static String error(HttpResponse<String> response) throws Exception {
        return json(response, 500).get("message").asText();
    }

    /** Posts the multipart form of /save and /saveWithoutUser: the json field and optional attachments. */
    private static HttpResponse<String> postForm(String path, String json, String fileName, String content) throws Exception {
        // Multipart body written by hand with the fixed boundary "part": each part is "--part",
        // its headers, a blank line, the content and CRLF, and "--part--" closes the body. The
        // content is written as UTF-8 text, so only text attachments can be sent this way.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(("--part\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json + "\r\n").getBytes(StandardCharsets.UTF_8));
        // With a null fileName only the json field is sent, giving an entry without attachments.
        if (fileName != null) {
            body.writeBytes(("--part\r\nContent-Disposition: form-data; name=\"attachments\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes("--part--\r\n".getBytes(StandardCharsets.UTF_8));
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "multipart/form-data; boundary=part")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Plain concatenation with no escaping, so arguments must not contain quotes or backslashes;
     * importantFlag is always N and no optional lists are sent.
     */
    private static String entry(String site, String location, String date, String user, String esn, String text) {
        return "{\"site\":\"" + site + "\",\"location\":\"" + location + "\",\"entry\":\"" + text + "\",\"createdDate\":\"" + date
                + "\",\"enteredBy\":\"" + user + "\",\"engineSerialNumber\":\"" + esn + "\",\"importantFlag\":\"N\"}";
    }

    /**
     * Saves without an attachment and returns the id carried in the SaveResponse data.
     */
    private static int save(String site, String location, String date, String user, String esn, String text) throws Exception {
        return data(postForm("/save", entry(site, location, date, user, esn, text), null, null)).get("id").asInt();
    }

    private static JsonNode fetchEntry(int id) throws Exception {
        // Returns the logbookEntry node, which is a JSON null for an unknown id (see the
        // fetchEntry test).
        return data(post("/fetchEntry", "{\"id\":" + id + "}")).get("logbookEntry");
    }

    @Test
    void ping() throws Exception {
        HttpResponse<String> response = get("/ping");
        assertEquals(200, response.statusCode());
        assertTrue(response.body().startsWith("Service online "));
    }

    @Test
    void schemaComesFromThePropertiesFile() throws Exception {
        assertEquals("PUBLIC.", LogbookResource.properties.getSchema());
        // Points logbook.properties at a new empty file, so a fresh LogbookResourceProperties
        // finds no keys and falls back to its defaults: an empty schema and the date pattern
        // asserted below.
        System.setProperty("logbook.properties", Files.createTempFile("logbook", ".properties").toString());
        try {
            LogbookResourceProperties withoutSchema = new LogbookResourceProperties();
            assertEquals("", withoutSchema.getSchema());
            assertEquals("yyyy-MM-dd HH:mm:ss.SSS", withoutSchema.getDateFormatString());
        } finally {
            // Cleared in finally, so later constructions read the deployed properties again even
            // when an assertion fails.
            System.clearProperty("logbook.properties");
        }
    }

    @Test
    void staticAssets() throws Exception {
        assertEquals(200, get("/tclogbook/index.html").statusCode());
        // A missing asset answers 404 with a JSON message rather than an empty page.
        assertEquals("Desired asset not found", json(get("/tclogbook/app/missing.js"), 404).get("message").asText());
        // An encoded "../" that would climb out of the asset directory to the schema file is
        // refused with 404.
        assertEquals(404, get("/tclogbook/..%2flogbook-schema.sql").statusCode());
    }

    @Test
    void saveAndFetchEntry() throws Exception {
        // Sends every optional field; cellHours and engineHours go in as strings and come back as
        // numbers, as the asDouble checks show.
        String json = "{\"site\":\"SAVE\",\"location\":\"101\",\"entry\":\"Engine started\",\"createdDate\":\"2026-12-17 10:00:00.000\","
                + "\"enteredBy\":\"jdoe\",\"engineSerialNumber\":\"ESN1\",\"cellHours\":\"12.5\",\"engineHours\":\"3\",\"pamPoint\":\"P1\","
                + "\"importantFlag\":\"Y\",\"subHeaderValues\":[{\"name\":\"rpm\",\"value\":\"1800\",\"unit\":\"rev/min\"}],"
                + "\"mteItems\":[{\"mteNumber\":\"MTE-7\"}],\"stateChanges\":[{\"stateAbbrev\":\"RUN\",\"color\":\"green\",\"onFlag\":\"1\"}]}";
        // The file goes in the part named "attachments", next to the json field.
        int id = data(postForm("/save", json, "notes.txt", "hello attachment")).get("id").asInt();

        JsonNode entry = fetchEntry(id);
        assertEquals(id, entry.get("id").asInt());
        assertEquals("SAVE", entry.get("site").asText());
        assertEquals("101", entry.get("location").asText());
        assertEquals("Engine started", entry.get("entry").asText());
        assertEquals("2026-12-17 10:00:00.000", entry.get("createdDate").asText());
        assertEquals("jdoe", entry.get("enteredBy").asText());
        assertEquals("ESN1", entry.get("engineSerialNumber").asText());
        assertEquals(12.5, entry.get("cellHours").asDouble());
        assertEquals(3.0, entry.get("engineHours").asDouble());
        assertEquals("P1", entry.get("pamPoint").asText());
        // The request's importantFlag is answered under the name "important".
        assertEquals("Y", entry.get("important").asText());
        // Comparing serialized text also checks that list order and field order come back
        // unchanged.
        assertEquals("[{\"name\":\"rpm\",\"value\":\"1800\",\"unit\":\"rev/min\"}]", entry.get("subHeaderValues").toString());
        assertEquals("[{\"mteNumber\":\"MTE-7\"}]", entry.get("mteItems").toString());
        assertEquals("[{\"stateAbbrev\":\"RUN\",\"color\":\"green\",\"onFlag\":\"1\"}]", entry.get("stateChanges").toString());
        JsonNode attachment = entry.get("attachments").get(0);
        assertEquals("notes.txt", attachment.get("fileName").asText());
        assertEquals("2026-12-17 10:00:00.000", attachment.get("createdDate").asText());
        // The link names a fixed host and port, not this server's random port; that is why the
        // fetchDownload test keeps only the path of the link.
        assertTrue(attachment.get("downloadLink").asText().matches("http://localhost:8080/fetchDownload/\\d+"));
    }

    @Test
    void saveWithoutUserFixesUserAndDate() throws Exception {
        // Neither enteredBy nor createdDate is sent; the job fills in both.
        int id = data(postForm("/saveWithoutUser", "{\"site\":\"NOUSER\",\"location\":\"102\",\"entry\":\"e\",\"importantFlag\":\"N\"}", null, null))
                .get("id").asInt();
        JsonNode entry = fetchEntry(id);
        // The filled-in user is the same wwid that /getCurrentUser answers, and the date is a
        // fixed value rather than the current time.
        assertEquals("wwid", entry.get("enteredBy").asText());
        assertEquals("2024-03-28 10:02:01.000", entry.get("createdDate").asText());
    }

    @Test
    void saveReportsValidationAndDateFormatErrors() throws Exception {
        // Validation failures answer 500, with validate()'s message as the logbook message.
        assertEquals("Non-empty value for site is required", error(postForm("/save", entry("", "1", "2026-01-01 00:00:00.000", "u", "e", "t"), null, null)));
        // A date in another pattern fails the parse, and the message names the field capitalized.
        assertEquals("CreatedDate" + FORMAT_ERROR, error(postForm("/save", entry("S", "1", "17/12/2026", "u", "e", "t"), null, null)));
    }

    @Test
    void fetchEntry() throws Exception {
        int id = save("FETCH", "7", "2026-02-01 08:30:00.000", "amy", "E7", "fetched");
        assertEquals("fetched", fetchEntry(id).get("entry").asText());
        // An unknown id is not an error: the answer is 200 with a null logbookEntry.
        assertTrue(data(post("/fetchEntry", "{\"id\":999999}")).get("logbookEntry").isNull());
        assertEquals("Value for id is required", error(post("/fetchEntry", "{}")));
    }

    @Test
    void fetchDownload() throws Exception {
        int id = data(postForm("/save", entry("DOWNLOAD", "1", "2026-03-01 00:00:00.000", "u", "e", "t"), "data.bin", "attached bytes"))
                .get("id").asInt();
        String link = fetchEntry(id).get("attachments").get(0).get("downloadLink").asText();
        // Keeps only the path from "/fetchDownload/" on, so the request reaches this server's own
        // port.
        HttpResponse<String> download = get(link.substring(link.indexOf("/fetchDownload/")));
        assertEquals(200, download.statusCode());
        assertEquals("attached bytes", download.body());
        // The file name is sent unquoted in the header.
        assertEquals("attachment; filename=data.bin", download.headers().firstValue("Content-Disposition").orElse(null));
        // An unknown attachment id answers 500.
        assertEquals(500, get("/fetchDownload/999999").statusCode());
    }

    @Test
    void searchPagesNewestFirstAndCountsTheFilteredRows() throws Exception {
        // Saved on consecutive days, so date order and id order agree.
        int oldest = save("PAGE", "1", "2026-04-01 00:00:00.000", "u", "e", "one");
        int middle = save("PAGE", "1", "2026-04-02 00:00:00.000", "u", "e", "two");
        int newest = save("PAGE", "1", "2026-04-03 00:00:00.000", "u", "e", "three");

        // Pages are numbered from 1 and draw is echoed back unchanged.
        JsonNode first = data(post("/search", "{\"draw\":4,\"page\":1,\"length\":2,\"site\":\"PAGE\"}"));
        assertEquals(4, first.get("draw").asInt());
        // With no sort given, entries come newest first.
        assertEquals(newest, first.get("entries").get(0).get("id").asInt());
        assertEquals(middle, first.get("entries").get(1).get("id").asInt());
        // On a page with rows, recordsTotal equals the recordsFiltered of a search across all
        // sites, so it ignores the site filter. Both searches run back to back, so no other rows
        // arrive in between.
        assertEquals(data(post("/search", "{\"draw\":1,\"page\":1,\"length\":1}")).get("recordsFiltered").asInt(), first.get("recordsTotal").asInt());
        assertEquals(3, first.get("recordsFiltered").asInt());
        assertEquals(3, first.get("recordsFilteredTotal").asInt());

        JsonNode second = data(post("/search", "{\"draw\":5,\"page\":2,\"length\":2,\"site\":\"PAGE\"}"));
        // Page 2 with length 2 skips (2 - 1) * 2 = 2 rows, leaving the single oldest row.
        assertEquals(1, second.get("entries").size());
        assertEquals(oldest, second.get("entries").get(0).get("id").asInt());

        JsonNode past = data(post("/search", "{\"draw\":6,\"page\":3,\"length\":2,\"site\":\"PAGE\"}"));
        // Page 3 skips 4 rows, more than the 3 that exist, so the page is empty.
        assertEquals(0, past.get("entries").size());
        // Past the last page, recordsTotal is 0 instead of the full count.
        assertEquals(0, past.get("recordsTotal").asInt());

        // Sorting by the "date" column ascending reverses the default order; a lowercase direction
        // is accepted.
        JsonNode ascending = data(post("/search", "{\"draw\":1,\"page\":1,\"length\":1,\"site\":\"PAGE\",\"sort\":[{\"columnName\":\"date\",\"direction\":\"asc\"}]}"));
        assertEquals(oldest, ascending.get("entries").get(0).get("id").asInt());
    }

    @Test
    void searchFilters() throws Exception {
        // Only this row has MTE M1, and it meets every filter; each following save differs from it
        // in exactly one field: location, date, user, ESN or text.
        int match = data(postForm("/save", "{\"site\":\"FILTER\",\"location\":\"A\",\"entry\":\"Oil leak found\",\"createdDate\":\"2026-05-02 00:00:00.000\","
                + "\"enteredBy\":\"bob\",\"engineSerialNumber\":\"E1\",\"importantFlag\":\"N\",\"mteItems\":[{\"mteNumber\":\"M1\"}]}", null, null)).get("id").asInt();
        save("FILTER", "B", "2026-05-02 00:00:00.000", "bob", "E1", "Oil leak found");
        save("FILTER", "A", "2026-06-02 00:00:00.000", "bob", "E1", "Oil leak found");
        save("FILTER", "A", "2026-05-02 00:00:00.000", "eve", "E1", "Oil leak found");
        save("FILTER", "A", "2026-05-02 00:00:00.000", "bob", "E2", "Oil leak found");
        save("FILTER", "A", "2026-05-02 00:00:00.000", "bob", "E1", "All good");

        // All filters must hold at once; text matches a substring, and the date range is bounded
        // on both sides.
        JsonNode found = data(post("/search", "{\"draw\":1,\"page\":1,\"length\":10,\"site\":\"FILTER\",\"locations\":[\"A\"],"
                + "\"beginDateTime\":\"2026-05-01 00:00:00.000\",\"endDateTime\":\"2026-06-01 00:00:00.000\",\"submittedBy\":\"bob\","
                + "\"esn\":\"E1\",\"text\":\"leak\",\"mte\":\"M1\"}"));
        assertEquals(1, found.get("recordsFiltered").asInt());
        assertEquals(match, found.get("entries").get(0).get("id").asInt());

        // Without the user, ESN, begin and MTE filters, 4 rows pass: the match plus the B, eve and
        // E2 rows. The later-dated row fails the end date and "All good" fails the text.
        JsonNode withoutMte = data(post("/search", "{\"draw\":1,\"page\":1,\"length\":10,\"site\":\"FILTER\",\"locations\":[\"A\",\"B\"],"
                + "\"endDateTime\":\"2026-06-01 00:00:00.000\",\"text\":\"leak\",\"sort\":[{\"columnName\":\"location\",\"direction\":\"desc\"}]}"));
        assertEquals(4, withoutMte.get("recordsFiltered").asInt());
        // Location descending puts B first and leaves the A rows last.
        assertEquals("B", withoutMte.get("entries").get(0).get("location").asText());
        assertEquals("A", withoutMte.get("entries").get(3).get("location").asText());
    }

    @Test
    void searchRejectsBadRequests() throws Exception {
        // Draw, page and length are checked in that order; each request below leaves out only the
        // field it tests.
        assertEquals("Non-empty value for draw is required", error(post("/search", "{\"page\":1,\"length\":10}")));
        assertEquals("Non-empty value for page is required", error(post("/search", "{\"draw\":1,\"length\":10}")));
        assertEquals("Non-empty value for length is required", error(post("/search", "{\"draw\":1,\"page\":1}")));
        assertEquals("BeginDateTime" + FORMAT_ERROR, error(post("/search", "{\"draw\":1,\"page\":1,\"length\":10,\"beginDateTime\":\"2026-05-01\"}")));
        assertEquals("EndDateTime" + FORMAT_ERROR, error(post("/search", "{\"draw\":1,\"page\":1,\"length\":10,\"endDateTime\":\"May\"}")));
        String sorted = "{\"draw\":1,\"page\":1,\"length\":10,\"sort\":";
        // An unknown sort column and an unknown direction are each rejected by name, while an
        // uppercase direction is accepted.
        assertEquals("Sort column bogus is unrecognized", error(post("/search", sorted + "[{\"columnName\":\"bogus\",\"direction\":\"ASC\"}]}")));
        assertEquals("Sort direction up is unrecognized", error(post("/search", sorted + "[{\"columnName\":\"user\",\"direction\":\"up\"}]}")));
        // Duplicate sort columns are detected regardless of case, and the message quotes the
        // second spelling.
        assertEquals("Sort column USER may only appear once in the request", error(post("/search",
                sorted + "[{\"columnName\":\"user\",\"direction\":\"ASC\"},{\"columnName\":\"USER\",\"direction\":\"DESC\"}]}")));
        // The message ends with the offending item, here an empty string.
        assertEquals("List of locations contains invalid item: ", error(post("/search", "{\"draw\":1,\"page\":1,\"length\":10,\"locations\":[\"A\",\"\"]}")));
    }

    @Test
    void addReplyAndAddReplyWithoutUser() throws Exception {
        int id = save("REPLY", "1", "2026-07-01 00:00:00.000", "u", "e", "t");
        int replyId = data(post("/addReply", "{\"logbookEntryId\":" + id + ",\"reply\":{\"entry\":\"checked\",\"createdDate\":\"2026-07-02 09:00:00.000\",\"enteredBy\":\"kim\"}}"))
                .get("replyId").asInt();
        // The job without a user fills in enteredBy and createdDate, just as saveWithoutUser does.
        int secondId = data(post("/addReplyWithoutUser", "{\"logbookEntryId\":" + id + ",\"reply\":{\"entry\":\"noted\"}}")).get("replyId").asInt();
        assertTrue(secondId > replyId);
        // Replies come back in the order they were added, with the first reply's values kept as
        // sent.
        assertEquals("[{\"entry\":\"checked\",\"createdDate\":\"2026-07-02 09:00:00.000\",\"enteredBy\":\"kim\"},"
                + "{\"entry\":\"noted\",\"createdDate\":\"2024-03-28 10:02:01.000\",\"enteredBy\":\"wwid\"}]", fetchEntry(id).get("replies").toString());
        assertEquals("CreatedDate" + FORMAT_ERROR, error(post("/addReply",
                "{\"logbookEntryId\":" + id + ",\"reply\":{\"entry\":\"x\",\"createdDate\":\"tomorrow\",\"enteredBy\":\"kim\"}}")));
    }

    @Test
    void fetchCurrentValueAnswersTheNewestValueOfEachName() throws Exception {
        // The rows are inserted through the resource's own connection, so they land in the same
        // database the server reads.
        try (Connection connection = LogbookResource.getConnection();
                PreparedStatement insert = connection.prepareStatement("insert into current_values (site, cell, name, value, unit, last_update) values (?, ?, ?, ?, ?, ?)")) {
            // Speed has an older and a newer row, fuel is never asked for, and the last row
            // belongs to cell 8.
            Object[][] rows = {
                    { "CURRENT", "9", "speed", "100", "rpm", "2026-08-01 10:00:00" },
                    { "CURRENT", "9", "speed", "200", "rpm", "2026-08-01 12:00:00" },
                    { "CURRENT", "9", "oil", "3", "bar", "2026-08-01 11:00:00" },
                    { "CURRENT", "9", "fuel", "7", "l", "2026-08-01 13:00:00" },
                    { "CURRENT", "8", "oil", "99", "bar", "2026-08-01 14:00:00" } };
            for (Object[] row : rows) {
                for (int i = 0; i < 5; i++) {
                    insert.setString(i + 1, (String) row[i]);
                }
                // Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss" form used in the rows above.
                insert.setTimestamp(6, Timestamp.valueOf((String) row[5]));
                insert.executeUpdate();
            }
        }
        // A null name in variableNames is tolerated and matches nothing.
        JsonNode current = data(post("/fetchCurrentValue", "{\"site\":\"CURRENT\",\"location\":\"9\",\"variableNames\":[\"speed\",\"oil\",null]}"));
        // Only the names asked for, each with its newest row (speed 200, not 100), sorted by name;
        // cell 8's oil is left out.
        assertEquals("[{\"name\":\"oil\",\"value\":\"3\",\"unit\":\"bar\"},{\"name\":\"speed\",\"value\":\"200\",\"unit\":\"rpm\"}]", current.get("values").toString());
        // lastUpdate is speed's newer time; the later fuel and cell 8 rows don't count, as neither
        // is returned.
        assertEquals("2026-08-01 12:00:00.000", current.get("lastUpdate").asText());
        assertEquals("Non-empty value for location is required", error(post("/fetchCurrentValue", "{\"site\":\"CURRENT\"}")));
    }

    @Test
    void currentUserAndSiteLocation() throws Exception {
        // The user and the site location are fixed values, serialized in their classes' field
        // order.
        assertEquals("{\"email\":\"wwid@testlab.example\",\"firstName\":\"first name\",\"lastName\":\"last name\",\"wwid\":\"wwid\"}",
                get("/getCurrentUser").body());
        assertEquals("{\"site\":\"site\",\"location\":\"cell\"}", get("/getSiteLocation").body());
    }

    @Test
    void tcColumnsAndOperators() throws Exception {
        assertEquals("[\"id\",\"site\",\"cell\",\"time\",\"submittedBy\",\"esn\",\"text\",\"mte\"]", get("/tc/columns").body());
        // x% matches a prefix, %x a suffix and %x% a substring, as the count test below shows.
        assertEquals("[\">\",\">=\",\"=\",\"<=\",\"<\",\"!=\",\"x%\",\"%x\",\"%x%\"]", get("/tc/operators").body());
    }

    @Test
    void tcCountAppliesEachFilter() throws Exception {
        // The only row given an MTE; its number is matched by a substring further down.
        data(postForm("/save", "{\"site\":\"TCCOUNT\",\"location\":\"1\",\"entry\":\"Turbo swap\",\"createdDate\":\"2026-09-02 00:00:00.000\","
                + "\"enteredBy\":\"u\",\"importantFlag\":\"N\",\"mteItems\":[{\"mteNumber\":\"GAUGE-12\"}]}", null, null));
        save("TCCOUNT", "1", "2026-09-03 00:00:00.000", "u", "e", "Turbo check");
        save("TCCOUNT", "2", "2026-08-01 00:00:00.000", "u", "e", "Oil swap");
        // Milliseconds since the epoch in the JVM's default time zone, the form the time filter
        // takes.
        long september = Timestamp.valueOf("2026-09-01 00:00:00").getTime();

        assertEquals(3, json(post("/tc/count", "{\"filters\":[{\"column\":\"site\",\"operator\":\"=\",\"value\":\"TCCOUNT\"}]}"), 200).get("total").asInt());
        // Only the two rows at or after that instant pass; the third row is earlier.
        assertEquals(2, json(post("/tc/count", "{\"filters\":[{\"column\":\"site\",\"operator\":\"=\",\"value\":\"TCCOUNT\"},"
                + "{\"column\":\"time\",\"operator\":\">=\",\"value\":" + september + "}]}"), 200).get("total").asInt());
        // The prefix "Turbo" matches both location-1 rows.
        assertEquals(2, json(post("/tc/count", "{\"filters\":[{\"column\":\"site\",\"operator\":\"=\",\"value\":\"TCCOUNT\"},"
                + "{\"column\":\"text\",\"operator\":\"x%\",\"value\":\"Turbo\"}]}"), 200).get("total").asInt());
        // The suffix "swap" matches "Turbo swap" and "Oil swap".
        assertEquals(2, json(post("/tc/count", "{\"filters\":[{\"column\":\"site\",\"operator\":\"=\",\"value\":\"TCCOUNT\"},"
                + "{\"column\":\"text\",\"operator\":\"%x\",\"value\":\"swap\"}]}"), 200).get("total").asInt());
        // This query has no site filter, so the count of 1 holds only while no other row's MTE
        // contains this text.
        assertEquals(1, json(post("/tc/count", "{\"filters\":[{\"column\":\"mte\",\"operator\":\"%x%\",\"value\":\"AUGE-1\"}]}"), 200).get("total").asInt());

        // The tc jobs report bad input with 400 and an error field, not the logbook's 500 message.
        assertEquals("The requested operator ~ was not recognized",
                json(post("/tc/count", "{\"filters\":[{\"column\":\"site\",\"operator\":\"~\",\"value\":\"x\"}]}"), 400).get("error").asText());
        assertEquals("The requested column colour was not recognized",
                json(post("/tc/count", "{\"filters\":[{\"column\":\"colour\",\"operator\":\"=\",\"value\":\"x\"}]}"), 400).get("error").asText());
    }

    @Test
    void tcSearchOrdersLimitsAndContinuesAfterTheLastRow() throws Exception {
        int first = save("TCSEARCH", "1", "2026-10-01 00:00:00.000", "u", "e", "a");
        int second = save("TCSEARCH", "1", "2026-10-02 00:00:00.000", "u", "e", "b");
        int third = save("TCSEARCH", "1", "2026-10-03 00:00:00.000", "u", "e", "c");
        String site = "\"filters\":[{\"column\":\"site\",\"operator\":\"=\",\"value\":\"TCSEARCH\"}]";

        // A limit of 2 with time descending returns the two newest rows.
        JsonNode page = json(post("/tc/search", "{\"limit\":2," + site + ",\"order\":{\"column\":\"time\",\"direction\":\"DESC\"}}"), 200).get("entries");
        assertEquals(2, page.size());
        assertEquals(third, page.get(0).get("id").asInt());
        assertEquals(second, page.get(1).get("id").asInt());

        // Passing the last row's createdDate and id continues after that row in the same order,
        // leaving only the oldest row.
        JsonNode rest = json(post("/tc/search", "{\"limit\":2," + site + ",\"order\":{\"column\":\"time\",\"direction\":\"DESC\","
                + "\"lastValue\":\"" + page.get(1).get("createdDate").asText() + "\",\"lastId\":" + second + "}}"), 200).get("entries");
        assertEquals(1, rest.size());
        assertEquals(first, rest.get(0).get("id").asInt());

        // With no limit, every row after the first id in ascending order is returned: second, then
        // third.
        JsonNode after = json(post("/tc/search", "{" + site + ",\"order\":{\"column\":\"id\",\"direction\":\"ASC\",\"lastValue\":" + first
                + ",\"lastId\":" + first + "}}"), 200).get("entries");
        assertEquals(2, after.size());
        assertEquals(second, after.get(0).get("id").asInt());
        // Continuing below an id with one more digit than these rows' ids still finds all three
        long longerId = (long) Math.pow(10, String.valueOf(third).length());
        // For example, if the third id is 37 then longerId is 10^2 = 100, and DESC after 100
        // covers all three ids.
        assertEquals(3, json(post("/tc/search", "{" + site + ",\"order\":{\"column\":\"id\",\"direction\":\"DESC\",\"lastValue\":" + longerId
                + ",\"lastId\":" + longerId + "}}"), 200).get("entries").size());

        // An order is required; leaving it out answers 400.
        assertEquals("The requested ordering was not recognized", json(post("/tc/search", "{" + site + "}"), 400).get("error").asText());
        assertEquals("Sort order column must be a valid column",
                json(post("/tc/search", "{" + site + ",\"order\":{\"column\":\"colour\",\"direction\":\"ASC\"}}"), 400).get("error").asText());
        assertEquals("Sort order direction must be a ASC or DESC",
                json(post("/tc/search", "{" + site + ",\"order\":{\"column\":\"site\",\"direction\":\"UP\"}}"), 400).get("error").asText());
        assertEquals("The requested column colour was not recognized",
                json(post("/tc/search", "{\"filters\":[{\"column\":\"colour\",\"operator\":\"=\",\"value\":\"x\"}],\"order\":{\"column\":\"id\",\"direction\":\"ASC\"}}"), 400)
                        .get("error").asText());
        // A filter with no matches still answers 200, and its error is JSON null.
        assertNull(json(post("/tc/search", "{\"filters\":[{\"column\":\"mte\",\"operator\":\"=\",\"value\":\"none\"}],\"order\":{\"column\":\"id\",\"direction\":\"ASC\"}}"), 200)
                .get("error").textValue());
    }
}
