package net.belrorex.modes.lavarising;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Arena descriptor data read from a template directory's
 * {@code arena.json}: centre X/Z and horizontal size.
 */
public final class LavaRisingSpawns {

    /** Arena centre X (0 if not defined). */
    public final int arenaCenterX;
    /** Arena centre Z (0 if not defined). */
    public final int arenaCenterZ;
    /** Arena horizontal extent (arena.json's defaultSize, 100 if not defined). */
    public final int arenaSize;

    /**
     * Values are stored unchecked, so a zero or negative size is kept.
     */
    public LavaRisingSpawns(int arenaCenterX, int arenaCenterZ, int arenaSize) {
        this.arenaCenterX = arenaCenterX;
        this.arenaCenterZ = arenaCenterZ;
        this.arenaSize = arenaSize;
    }

    /**
     * Load {@code arena.json} from {@code dir}. Returns null when the
     * file is missing or on any I/O / parse failure.
     */
    @Nullable
    public static LavaRisingSpawns loadFromTemplate(Path dir) {
        try {
            Path file = dir.resolve("arena.json");
            // A missing file returns null rather than defaults. Defaults apply only to keys
            // missing from an existing file.
            if (!Files.isRegularFile(file)) return null;
            String txt = Files.readString(file);
            // A root that is not a JSON object throws here and ends as null, like any other
            // failure.
            JsonObject obj = JsonParser.parseString(txt).getAsJsonObject();
            int cx = readInt(obj, "centerX", 0);
            int cz = readInt(obj, "centerZ", 0);
            int size = readInt(obj, "defaultSize", 100);
            return new LavaRisingSpawns(cx, cz, size);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Falls back per key, so a missing or non-numeric value for one key does not stop the other
     * keys from being read.
     */
    private static int readInt(JsonObject obj, String key, int defaultValue) {
        try {
            if (!obj.has(key)) return defaultValue;
            return obj.get(key).getAsInt();
        } catch (Throwable t) {
            return defaultValue;
        }
    }
}
