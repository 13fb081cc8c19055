/*
 * Checks that ArenaTemplateLoader reads a directory's arena.json into an ArenaTemplate, keeping
 * spawn groups and their points, and that a directory without that file fails with an IOException.
 */
package net.belrorex.engine.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_2960;

class ArenaTemplateLoaderTest {

    /**
     * One fixed template id, shared by both tests.
     */
    static final class_2960 ID = class_2960.method_60655("belrorex_prophunt", "castle");

    @Test
    void spawnGroupsAreReadFromArenaJson(@TempDir Path dir) throws IOException {
        Files.writeString(dir.resolve("arena.json"), """
                {"displayName": "Castle", "centerX": 5,
                 "spawns": {"hunter": [{"x": 1, "y": 64, "z": 2, "yaw": 90}],
                            "props": [{"x": 3, "y": 65, "z": 4}, {"x": 5, "y": 66, "z": 6}]}}""");
        ArenaTemplate template = ArenaTemplateLoader.fromDirectory(ID, dir);

        assertEquals("Castle", template.displayName);
        // The group keys come back in the order written in the JSON, hunter before props.
        assertEquals(List.of("hunter", "props"), List.copyOf(template.spawnGroups.keySet()));
        SpawnPoint hunter = template.spawns("hunter").get(0);
        // Whole-number coordinates read back as doubles, yaw as a float, and the absent pitch as
        // 0.
        assertEquals(List.of(1.0, 64.0, 2.0, 90f, 0f), List.of(hunter.x, hunter.y, hunter.z, hunter.yaw, hunter.pitch));
        assertEquals(2, template.spawns("props").size());
        // A group missing from the JSON gives an empty list rather than an error.
        assertEquals(List.of(), template.spawns("lobby"));
    }

    @Test
    void missingArenaJsonThrows(@TempDir Path dir) {
        assertThrows(IOException.class, () -> ArenaTemplateLoader.fromDirectory(ID, dir));
    }
}
