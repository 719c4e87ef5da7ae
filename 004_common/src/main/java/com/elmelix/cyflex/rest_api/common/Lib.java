package com.elmelix.cyflex.rest_api.common;

import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Lib {
    /**
     * Wraps status, message and entity in a ResponsePojo and uses the same status as the HTTP
     * status of the built response.
     */
    public static Response generateResponse(Integer status, String errorMessage, Object entity) {
        ResponsePojo returnEntity = new ResponsePojo(status, errorMessage, entity);
        System.out.println("Entity " + returnEntity);
        return Response.status(status).entity(returnEntity).build();
    }
    
    private static Object lockA = new Object();
    private static boolean restartLockA = true;
    private static Object lockB = new Object();    
    public static void startUpGrizzlyServer(String restartCommand) throws Exception {        
        // We want to ensure that we only restart once.
        boolean actuallyRestart = false;
        synchronized (lockA) {
            if (restartLockA) {
                actuallyRestart = true; 
                restartLockA = false;
            }
        }
        
        // Restart (but only 1 restart on command at a time)
        if (actuallyRestart) {
            // Only the thread that claimed the restart runs the command; the other threads skip straight to the wait below.
            synchronized (lockB) {
                System.out.println("Restarting server");
                Process p = Runtime.getRuntime().exec(restartCommand);
                // Blocks until the restart command exits, so the exit code read next is final and
                // the lock is held for the whole run.
                p.waitFor();
                // A non-zero exit dumps the process's stderr and then its stdout to System.err.
                if (p.exitValue() != 0) {
                    report(p.getErrorStream());
                    report(p.getInputStream());
                }
                // Re-arms the flag only after the command has finished, so a later call can
                // trigger another restart but none can overlap this one.
                synchronized (lockA) {
                    restartLockA = true;
                }
            }
        }
        
        // Every caller waits 10 seconds before returning
        Thread.sleep(10000);
    }
    
    /**
     * Reads the stream to its end line by line and closes it; any exception is printed, not
     * thrown.
     */
    private static void report(InputStream is) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String s = br.readLine();
            while (s != null) {
                System.err.println(s);
                s = br.readLine();
            }
            br.close();            
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    // |yyyy-MM-dd|'T'|HH:mm:ss.SSS|'Z'|
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * Helper function that parses a date 
	 * 
	 * @param s The string that needs to be parsed.
	 * @return null if unable to parse and returns Date if properly parsed. 
	 */
	public static Date parseDate(String s) {
		 try {
			 // A new formatter per call, because SimpleDateFormat keeps mutable state and is not
			 // safe to share across threads. The trailing 'Z' is matched literally, so the text is
			 // read in the JVM's default time zone.
			 SimpleDateFormat htmlFormat = new SimpleDateFormat(DATE_FORMAT);
			 return htmlFormat.parse(s);
		 } catch (Exception ex) {
			 return null;
		 }
	 }
	 /**
	  * Helper function that formats the Date object to a string
	  * @param d The date object.
	  * @return will return complete string if able to format. Otherwise null.
	  */
	 public static String formatDate(Date d) {
		 try {
			 SimpleDateFormat htmlFormat = new SimpleDateFormat(DATE_FORMAT);
			 return htmlFormat.format(d);
		 } catch (Exception ex) {
			 return null;
		 }		 
	 }
}
