package com.elmelix.cyflex.rest_api.common;

import static org.junit.jupiter.api.Assertions.assertFalse;

import jakarta.ws.rs.ProcessingException;

import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LibTest {

    @Test
    void timedOutCallIsNotRetriedAndRestartsNothing() throws Exception {
        Path marker = Files.createTempDirectory("lib").resolve("restarted");
        boolean retry = Lib.handleRestart(new ProcessingException(new SocketTimeoutException("Read timed out")), null,
                "http://localhost:1/rest", "touch " + marker);
        assertFalse(retry);
        assertFalse(Files.exists(marker));
    }
}
