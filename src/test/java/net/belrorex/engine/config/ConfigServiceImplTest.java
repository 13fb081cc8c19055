/*
 * Checks that ConfigServiceImpl writes registered defaults when its file is missing and that a
 * value changed and saved is read back by a new instance loading the same file.
 */
package net.belrorex.engine.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.belrorex.engine.storage.DatabaseConfig;

class ConfigServiceImplTest {

    /**
     * Each call builds a new instance, so the second load reads from disk rather than memory.
     */
    static ConfigServiceImpl loaded(Path file) {
        ConfigServiceImpl cfg = new ConfigServiceImpl(file);
        cfg.register("database", DatabaseConfig.class, new DatabaseConfig());
        cfg.load();
        return cfg;
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndASavedValueIsReadBack(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/belrorex_platform.json");
        ConfigServiceImpl first = loaded(file);
        // The default port is written to the new file on the first load.
        assertTrue(Files.readString(file).contains("\"port\": 5433"));

        first.get(DatabaseConfig.class).port = 6000;
        first.save();
        assertEquals(6000, loaded(file).get(DatabaseConfig.class).port);
    }
}
