/*
 * Holds the spawn point, lava start height, finish height and horizontal bounds of one Parkur
 * template, filled by Gson from spawns.json in the template directory. loadFromTemplate parses the
 * file and rejects missing, unreadable or inconsistent data by returning null after a warning.
 * Callers therefore get either an object that passed these checks or null.
 */
package net.belrorex.modes.parkur;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spawn point and bounds of a Parkur map template, read from its
 * {@code spawns.json}.
 */
public final class ParkurSpawns {

    private static final Logger LOG = LoggerFactory.getLogger(ParkurSpawns.class);
    private static final Gson GSON = new Gson();
    private static final String FILE_NAME = "spawns.json";

    /**
     * Has no default; a file without a spawn object is rejected.
     */
    public SpawnPoint spawn;

    public static final class SpawnPoint {
        public double x = 0.5;
        public double y = 64.0;
        public double z = 0.5;
        public float yaw = 0f;
        public float pitch = 0f;
    }

    /**
     * Fields missing from the JSON keep these initializer values; after loading, lavaStartY is
     * below finishY and each min is at most its max.
     */
    public int lavaStartY = 60;
    public int finishY = 200;
    public int minX = -50;
    public int maxX = 50;
    public int minZ = -50;
    public int maxZ = 50;

    /**
     * Reads {@code spawns.json} from the template directory. Returns
     * {@code null} when the file is missing, unreadable or invalid.
     */
    public static ParkurSpawns loadFromTemplate(Path templateDir) {
        Path file = templateDir.resolve(FILE_NAME);
        if (!Files.exists(file)) {
            LOG.warn("Parkur template {} has no spawns.json — skipping", templateDir);
            return null;
        }
        try {
            String json = Files.readString(file);
            ParkurSpawns parsed = GSON.fromJson(json, ParkurSpawns.class);
            if (parsed == null) { LOG.warn("Parkur spawns.json at {} parsed to null — skipping", file); return null; }
            if (parsed.spawn == null) { LOG.warn("Parkur spawns.json at {} is missing required 'spawn' object — skipping", file); return null; }
            // Equal bounds are accepted, for example minX = maxX = 0.
            if (parsed.minX > parsed.maxX || parsed.minZ > parsed.maxZ) {
                LOG.warn("Parkur spawns.json at {} has inverted bounds (minX={} maxX={} minZ={} maxZ={}) — skipping",
                        file, parsed.minX, parsed.maxX, parsed.minZ, parsed.maxZ);
                return null;
            }
            // Lava must start strictly below the finish: 60 and 200 pass, while 200 and 200 are
            // rejected.
            if (parsed.lavaStartY >= parsed.finishY) {
                LOG.warn("Parkur spawns.json at {} has lavaStartY ({}) >= finishY ({}) — skipping",
                        file, parsed.lavaStartY, parsed.finishY);
                return null;
            }
            return parsed;
        } catch (IOException | JsonParseException e) {
            LOG.warn("Failed to read parkur spawns.json at {} — skipping", file, e);
            return null;
        }
    }
}
