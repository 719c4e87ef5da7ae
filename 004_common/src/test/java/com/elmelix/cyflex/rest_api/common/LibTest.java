/*
 * Calls Lib.handleRestart directly on two failure cases. A read timeout must be neither retried
 * nor answered by running the restart command. A refused connection whose restart command writes
 * more than a pipe holds must still return, and report no retry.
 */
package com.elmelix.cyflex.rest_api.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class LibTest {

    @Test
    void timedOutCallIsNotRetriedAndRestartsNothing() throws Exception {
        // The command only touches this marker, so its absence proves the command never ran.
        Path marker = Files.createTempDirectory("lib").resolve("restarted");
        boolean retry = Lib.handleRestart(new ProcessingException(new SocketTimeoutException("Read timed out")), null,
                "http://localhost:1/rest", "touch " + marker);
        assertFalse(retry);
        assertFalse(Files.exists(marker));
    }

    @Test
    void restartCommandWithMoreOutputThanAPipeHoldsStillEnds() throws Exception {
        Path command = Files.createTempDirectory("lib").resolve("noisy.sh");
        // Writes 100000 characters to stderr and then exits 1. If the restart waited on the
        // process without draining its output, it would block on a full pipe; the preemptive
        // 30-second timeout turns such a hang into a failure.
        Files.writeString(command, "head -c 100000 /dev/zero | tr '\\0' '.' >&2\nexit 1\n");
        Client client = ClientBuilder.newClient();
        boolean retry = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Lib.handleRestart(
                new ProcessingException(new ConnectException("Connection refused")), client, "http://localhost:1/rest", "sh " + command));
        assertFalse(retry);
        client.close();
    }
}
