/*
 * Shared REST helpers that wrap a status, error text and payload into a Response, convert dates to
 * and from a millisecond UTC text form, and recover from client-side failures. handleRestart
 * drives recovery. A timeout cause ends it at once. Otherwise one caller at a time claims the
 * restarting flag under LOCK, runs the restart command, pings /ping and publishes the outcome
 * through WAIT_OBJECT, and callers that arrive meanwhile wait for that outcome instead of
 * restarting again.
 */
package com.elmelix.cyflex.rest_api.common;

import com.trplabs.biblio.utils.WaitObject;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

public class Lib {
    /**
     * Guards restarting; both the claim and the release with its result broadcast happen inside
     * this lock.
     */
    private static Object LOCK         = new Object();
    private static boolean restarting  = false;
    /**
     * Carries the restarting caller's ping result to callers that found a restart already under
     * way.
     */
    private static WaitObject<Boolean> WAIT_OBJECT = new WaitObject<>();

    /**
     * Literal 'Z' is matched, not parsed as a zone, so the formatters are set to UTC.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static Response generateResponse(Integer status, String errorMessage, Object entity) {
        // The status appears twice: as the HTTP status and inside the ResponsePojo body next to
        // the error text and entity.
        ResponsePojo returnEntity = new ResponsePojo(status, errorMessage, entity);
        return(Response.status(status).entity(returnEntity).build());
    }

    /**
     * The command's output goes to this server's own console, so it can't fill a pipe and block the
     * command. Returns false on non-zero exit; on success waits ten seconds for startup.
     */
    private static boolean startUpGrizzlyServer(String restartCommand) throws Exception {
        System.out.println("Restarting server");
        // After trimming, the command is split on runs of whitespace, so " run.sh  -x " runs
        // run.sh with the single argument -x; quotes get no special treatment.
        Process p = new ProcessBuilder(restartCommand.trim().split("\\s+")).inheritIO().start();
        p.waitFor();

        if (p.exitValue() != 0) {
            return(false);
        }

        Thread.sleep(10000L);

        return(true);
    }

    public static Date parseDate(String s) {
        try {
            // A fresh formatter is built per call because SimpleDateFormat is not thread-safe and
            // these methods are static. Null or non-matching text makes parse throw, and that
            // becomes null.
            SimpleDateFormat htmlFormat = new SimpleDateFormat(DATE_FORMAT);
            htmlFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return(htmlFormat.parse(s));
        } catch (Exception ex) {
            return(null);
        }
    }

    public static String formatDate(Date d) {
        try {
            // A null Date makes format throw, which is caught and returned as null.
            SimpleDateFormat htmlFormat = new SimpleDateFormat(DATE_FORMAT);
            htmlFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return(htmlFormat.format(d));
        } catch (Exception ex) {
            return(null);
        }
    }

    public static boolean handleRestart(ProcessingException pe, Client client, String host, String restartCommand) {
        Throwable cause = pe.getCause();

        // Timeouts return false without restarting; any other cause takes the restart path.
        if (cause instanceof SocketTimeoutException || cause instanceof TimeoutException) {
            System.out.println("Request timed out: " + cause.getMessage());
            return(false);
        } else {
            System.out.println("Other client-side error: " + cause.getMessage());

            // Serialize restart attempts against the server...only one can do it at a time.
            boolean shouldWait = false;
            synchronized (LOCK) {
                if (restarting) {
                    shouldWait = true;
                } else {
                    restarting = true;
                }
            }

            // A waiting caller runs nothing itself and takes the restarting caller's result,
            // treating null as false.
            if (shouldWait) {
                Boolean result = WAIT_OBJECT.waitForResult();
                return(result == null ? false : result);
            }

            try {
                // The boolean from the command is discarded and its exceptions are only printed,
                // so the ping below alone decides the result.
                startUpGrizzlyServer(restartCommand);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            boolean result = checkIfRestarted(client, host);

            // Clearing the flag and publishing the result in one locked step lets a later failure
            // start a new restart.
            synchronized (LOCK) {
                restarting = false;
                WAIT_OBJECT.notifyAllWithResult(result);
            }

            return result;
        }
    }

    private static boolean checkIfRestarted(Client client, String host) {
        try (Response response = client.target(host + "/ping").request(MediaType.TEXT_PLAIN).get()) {

            // -1 marks a missing response; it can never equal 200, so it lands in the failure
            // branch.
            int statusCode = (response == null ? -1 : response.getStatus());

            if (Response.Status.OK.getStatusCode() == statusCode) {
                System.out.println("Server restart success: " + statusCode);
                return(true);
            } else {
                System.out.println("Restarted server gave error: " + statusCode);
                return(false);
            }
        } catch (ProcessingException pe) {
            System.out.println("Server didn't restart with error: " + pe.getCause().getMessage());
            return(false);
        }
    }
}
