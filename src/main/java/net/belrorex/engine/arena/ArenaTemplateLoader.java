package net.belrorex.engine.arena;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Reads an {@link ArenaTemplate} from a template directory. Its {@code arena.json} is required:
 * an optional {@code displayName}, {@code spawns} (group name to a list of
 * {@code {x, y, z, yaw?, pitch?}}) and an optional {@code metadata} object. Other top-level keys
 * belong to the modes and are ignored here.
 */
public final class ArenaTemplateLoader {

    private ArenaTemplateLoader() {}

    /** Throws when arena.json is missing or is not a valid description. */
    public static ArenaTemplate fromDirectory(class_2960 id, Path dir) throws IOException {
        Path file = dir.resolve("arena.json");
        if (!Files.isRegularFile(file)) throw new IOException("Missing arena.json in " + dir);
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid arena.json in " + dir + ": " + e.getMessage(), e);
        }
        String displayName = root.has("displayName")
                ? root.get("displayName").getAsString() : dir.getFileName().toString();

        Map<String, List<SpawnPoint>> groups = new LinkedHashMap<>();
        if (root.has("spawns")) {
            for (Map.Entry<String, JsonElement> group : root.getAsJsonObject("spawns").entrySet()) {
                List<SpawnPoint> points = new ArrayList<>();
                for (JsonElement el : group.getValue().getAsJsonArray()) {
                    JsonObject p = el.getAsJsonObject();
                    points.add(new SpawnPoint(
                            p.get("x").getAsDouble(), p.get("y").getAsDouble(), p.get("z").getAsDouble(),
                            p.has("yaw") ? p.get("yaw").getAsFloat() : 0f,
                            p.has("pitch") ? p.get("pitch").getAsFloat() : 0f));
                }
                groups.put(group.getKey(), points);
            }
        }

        Map<String, String> metadata = new LinkedHashMap<>();
        if (root.has("metadata")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("metadata").entrySet()) {
                metadata.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return new ArenaTemplate(id, displayName, dir, groups, metadata);
    }
}
