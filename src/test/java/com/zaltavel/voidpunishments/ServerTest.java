package com.zaltavel.voidpunishments;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Loads the plugin in the stand-in console server, as the start command does, in a fresh folder.
 */
abstract class ServerTest {
    /**
     * A fresh folder per test, so each database starts empty.
     */
    @TempDir
    File dir;
    ConsoleServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void start() throws Exception {
        // Autoflush, so everything printed is in the buffer when run reads it.
        server = new ConsoleServer(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) throws Exception {
        // Drops earlier output; run returns only what these lines printed.
        out.reset();
        for (String line : lines) server.line(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    PunishmentManager db() {
        return ((VoidPunishments) server.plugin).getPunishmentManager();
    }

    /**
     * Null for a name never recorded.
     */
    UUID uuid(String name) {
        return db().resolveUuid(name);
    }
}
