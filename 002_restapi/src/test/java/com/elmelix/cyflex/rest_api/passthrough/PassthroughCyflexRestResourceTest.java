/*
 * Checks the passthrough REST application by sending each request both straight to the local
 * server and through the passthrough, then requiring the same status and body from each. start()
 * stops any local server already on port 18082. It writes a shell script that launches
 * LocalRestServer in a separate background JVM, runs that script, and waits for /ping to answer.
 * It then hosts the plain and secured applications in-process on free ports. The script file in
 * target is state shared with the passthrough, which runs it as its restart command. The restart
 * test rewrites that script so it fails and then starts again, and restores it afterwards.
 */
package com.elmelix.cyflex.rest_api.passthrough;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.elmelix.cyflex.rest_api.common.LocalRestServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The passthrough's jobs, with each application hosted as its own server and the local server
 * (005_local) running in a process of its own, started by the restart command of the test
 * passthrough.properties.
 */
class PassthroughCyflexRestResourceTest {
    /**
     * Port 18082 must match the local.port property that writeRestartCommand passes to the
     * background JVM.
     */
    private static final String LOCAL = "http://localhost:18082/rest";
    /**
     * Failed-restart tests look for this text with contains, so the passthrough may wrap it in a
     * larger body.
     */
    private static final String COMMUNICATION_ERROR = "A CyFlex error has brought down the connection server. "
            + "Please notify CyFlex support and try your request again later.";
    /**
     * Pinned to HTTP/1.1 so the JDK client does not offer its default HTTP/2 upgrade to the
     * Grizzly servers.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    /**
     * Set once in start() and shared by every test; shut down in stop().
     */
    private static HttpServer plain;
    private static HttpServer secured;
    /**
     * Full prefix of each application's endpoints; the server itself is bound at the root, so
     * /cyflex/rest comes from the application class.
     */
    private static String plainBase;
    private static String securedBase;

    @BeforeAll
    static void start() throws Exception {
        // Stopping first keeps a server left over from an earlier run from answering the ping poll
        // below before the new one is up.
        killLocalServer();
        writeRestartCommand(true);
        // The script ends with & under nohup, so waitFor returns once the shell has forked the
        // JVM, not when the server is ready.
        new ProcessBuilder("sh", "target/restart-local-server-test.sh").inheritIO().start().waitFor();
        // Polls at most 60 times, 500 ms apart, which is about 30 seconds. If the server never
        // answers, the loop just ends and the tests fail on their own calls.
        for (int i = 0; i < 60 && !localServerUp(); i++) {
            Thread.sleep(500);
        }
        int plainPort = freePort();
        int securedPort = freePort();
        plainBase = "http://localhost:" + plainPort + "/cyflex/rest";
        securedBase = "http://localhost:" + securedPort + "/cyflex/rest";
        // forApplicationClass uses the application's own registrations, so these servers are set
        // up as the application itself sets them up.
        plain = GrizzlyHttpServerFactory.createHttpServer(URI.create("http://localhost:" + plainPort + "/"),
                ResourceConfig.forApplicationClass(PassthroughCyflexRestApplication.class));
        secured = GrizzlyHttpServerFactory.createHttpServer(URI.create("http://localhost:" + securedPort + "/"),
                ResourceConfig.forApplicationClass(SecuredRestApplication.class));
    }

    @AfterAll
    static void stop() {
        plain.shutdownNow();
        secured.shutdownNow();
        // Stopped last so the background JVM does not outlive the test run.
        killLocalServer();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS choose the port. The socket is closed on return, so the port is free
        // for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The command that restart_command runs: starts the local server in the background, or fails. */
    private static void writeRestartCommand(boolean starts) throws Exception {
        // Prefers the class path that Maven Surefire publishes for the tests and falls back to
        // java.class.path when run elsewhere.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Logs go to target/local-server.log. The testing property makes the local resource answer
        // from its test interface. With starts false, the script only exits 1, so a restart brings
        // nothing up.
        String command = starts
                ? "nohup '" + System.getProperty("java.home") + "/bin/java' -cp '" + classPath + "'"
                        + " -Dcom.elmelix.cyflex.rest_api.CyflexRestResourceTesting=true"
                        + " -Dcom.elmelix.cyflex.rest_api.local.port=18082 " + LocalRestServer.class.getName()
                        + " > target/local-server.log 2>&1 &"
                : "exit 1";
        // Overwritten on each call. The passthrough reads the file when it runs the restart, so
        // the latest version is the one that counts.
        Files.writeString(Paths.get("target", "restart-local-server-test.sh"), command + "\n");
    }

    private static boolean localServerUp() {
        try {
            // Only a 200 counts as up; a refused connection or any other exception gives false.
            return send("GET", LOCAL + "/ping", null).statusCode() == 200;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Site KILL with cell KILL ends the local server's JVM. */
    private static void killLocalServer() {
        try {
            // Any exception is expected and ignored, because the JVM may exit before it writes a
            // reply.
            send("GET", LOCAL + "/getIsRunning?site=KILL&cell=KILL", null);
        } catch (Exception ex) {
            // The server ends before it answers, or was not running
        }
        // Waits at most 40 × 250 ms, about 10 seconds, for /ping to stop answering. An interrupt
        // ends the wait early.
        for (int i = 0; i < 40 && localServerUp(); i++) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private static HttpResponse<String> send(String method, String url, String json) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url));
        // A null json sends no body. Otherwise the JSON is sent with its content type, for any
        // method string.
        if (json == null) {
            builder.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            builder.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
        }
        return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The passthrough answers the local server's own body and status. */
    private static void assertForwarded(int status, String method, String path, String json) throws Exception {
        // Both calls use the same method, path and body, so any difference can come only from the
        // forwarding.
        HttpResponse<String> direct = send(method, LOCAL + path, json);
        HttpResponse<String> forwarded = send(method, plainBase + path, json);
        // The body is used as the failure message so that a wrong status shows the server's error
        // text.
        assertEquals(status, direct.statusCode(), direct.body());
        assertEquals(status, forwarded.statusCode(), forwarded.body());
        // Bodies are compared verbatim, so the passthrough must not rewrap the local answer.
        assertEquals(direct.body(), forwarded.body());
    }

    @Test
    void ping() throws Exception {
        HttpResponse<String> response = send("GET", plainBase + "/ping", null);
        assertEquals(200, response.statusCode());
        // Answered by the passthrough itself and checked only by its prefix, not against the local
        // server.
        assertTrue(response.body().startsWith("Service online "));
    }

    @Test
    void getValuesAndUnits() throws Exception {
        // Each endpoint is tried in its JSON POST form and in its query-string form, with var
        // repeated for lists.
        assertForwarded(200, "POST", "/getValuesAndUnits", "{\"site\":\"CTC\",\"cell\":\"101\",\"variableNames\":[\"rpm\"]}");
        assertForwarded(200, "GET", "/getValuesAndUnits?site=CTC&cell=102&var=rpm&var=down_code", null);
    }

    @Test
    void getVariableNames() throws Exception {
        assertForwarded(200, "POST", "/getVariableNames", "{\"site\":\"CTC\",\"cell\":\"101\",\"memoryArea\":2}");
        assertForwarded(200, "GET", "/getVariableNames?site=CTC&cell=101&memoryArea=3", null);
    }

    @Test
    void getIsRunning() throws Exception {
        assertForwarded(200, "POST", "/getIsRunning", "{\"site\":\"CTC\",\"cell\":\"101\"}");
        assertForwarded(200, "GET", "/getIsRunning?site=CTC&cell=102", null);
    }

    @Test
    void readELog() throws Exception {
        assertForwarded(200, "POST", "/readELog", "{\"site\":\"CTC\",\"cell\":\"101\",\"numEntries\":2}");
        assertForwarded(200, "GET", "/readELog?site=CTC&cell=101&startTime=2026-01-01T00:00:00.000Z&endTime=2026-01-02T00:00:00.000Z", null);
    }

    @Test
    void getHistory() throws Exception {
        assertForwarded(200, "POST", "/getHistory", "{\"site\":\"CTC\",\"cell\":\"101\",\"variableNames\":[\"a\"],\"timeWindow\":5,\"interval\":1}");
        assertForwarded(200, "GET", "/getHistory?site=CTC&cell=101&var=a&var=b&timeWindow=5", null);
    }

    @Test
    void setMsuMetaData() throws Exception {
        assertForwarded(200, "POST", "/setMsuMetaData", "{\"site\":\"CTC\",\"cell\":\"101\",\"valueType\":\"t\",\"value\":\"v\",\"user\":\"u\",\"comment\":\"c\"}");
        // Setters take PUT in the query form and POST in the JSON form.
        assertForwarded(200, "PUT", "/setMsuMetaData?site=CTC&cell=101&valueType=t&value=v&user=u&comment=c", null);
    }

    @Test
    void setMsuState() throws Exception {
        assertForwarded(200, "POST", "/setMsuState", "{\"site\":\"CTC\",\"cell\":\"101\",\"superStateName\":\"a\",\"subStateName\":\"b\","
                + "\"newState\":\"c\",\"priority\":2,\"userId\":\"u\",\"comments\":\"x\",\"workOrderFlag\":\"w\"}");
        assertForwarded(200, "PUT", "/setMsuState?site=CTC&cell=101&superStateName=a&subStateName=b&newState=c&priority=2&userId=u&comments=x&workOrderFlag=w", null);
    }

    @Test
    void addElogEntry() throws Exception {
        assertForwarded(200, "POST", "/addElogEntry", "{\"site\":\"CTC\",\"cell\":\"101\",\"entry\":\"hello\",\"userId\":\"u\"}");
        assertForwarded(200, "PUT", "/addElogEntry?site=CTC&cell=101&entry=hello&userId=u", null);
    }

    @Test
    void localErrorStatusesArePassedOn() throws Exception {
        // "yesterday" is not in the timestamp format, so the local server answers 400. The
        // passthrough must pass that 400 on as it is, not turn it into its own error.
        assertForwarded(400, "GET", "/readELog?site=CTC&cell=101&startTime=yesterday", null);
        // Cell 999 is refused by the local test interface, which gives 503; that status must also
        // pass through unchanged.
        assertForwarded(503, "GET", "/getIsRunning?site=CTC&cell=999", null);
    }

    @Test
    void unreachableLocalServerIsRestartedAndTheCallRetried() throws Exception {
        try {
            // With the server stopped and the script made to fail, the passthrough's forward
            // cannot connect and its restart attempt brings nothing back.
            killLocalServer();
            writeRestartCommand(false);
            HttpResponse<String> failed = send("GET", plainBase + "/getIsRunning?site=CTC&cell=101", null);
            // A failed restart must give 500 with the communication error rather than the local
            // server's status.
            assertEquals(500, failed.statusCode());
            assertTrue(failed.body().contains(COMMUNICATION_ERROR), failed.body());

            // The script starts the server again, so the same single request should succeed. For
            // that, the passthrough has to run the restart, wait, and retry within that one call.
            writeRestartCommand(true);
            HttpResponse<String> retried = send("GET", plainBase + "/getIsRunning?site=CTC&cell=101", null);
            assertEquals(200, retried.statusCode(), retried.body());
            assertTrue(retried.body().contains("\"running\":true"), retried.body());
        } finally {
            // Runs even when an assertion fails. The start script is restored, and the server is
            // started directly if it is down, because later tests may run in any order and need
            // it.
            writeRestartCommand(true);
            if (!localServerUp()) {
                new ProcessBuilder("sh", "target/restart-local-server-test.sh").start().waitFor();
            }
        }
    }

    @Test
    void getSiteCellAnswers500WithoutTheCellFiles() throws Exception {
        // Skipped on a host that has /cell/site_special. Elsewhere the passthrough fails to read
        // that file and must answer 500 with the path in its message.
        assumeFalse(new File("/cell/site_special").exists());
        HttpResponse<String> response = send("GET", plainBase + "/getSiteCell", null);
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("An expected exception occurred while determining the site: /cell/site_special"), response.body());
    }

    @Test
    void staticAssets() throws Exception {
        assertEquals(200, send("GET", plainBase + "/index.html", null).statusCode());
        // An asset that does not exist gives 404.
        assertEquals(404, send("GET", plainBase + "/missing.js", null).statusCode());
        // An encoded ".." must not reach outside the assets, so it answers 404 as well.
        assertEquals(404, send("GET", plainBase + "/%2e%2e", null).statusCode());
    }

    @Test
    void securedVariantForwardsThroughItsFilter() throws Exception {
        // No authentication header is sent, yet the secured application must still forward the
        // call and give the local server's exact body.
        HttpResponse<String> response = send("GET", securedBase + "/getIsRunning?site=CTC&cell=101", null);
        assertEquals(200, response.statusCode(), response.body());
        assertEquals(send("GET", LOCAL + "/getIsRunning?site=CTC&cell=101", null).body(), response.body());
    }
}
