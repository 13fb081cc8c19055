/*
 * Checks where a morphed player may turn back. With blocks at feet and head height the spot is
 * unsafe, and the search returns the nearest free position straight above. Once every block around
 * is solid, the search returns null.
 */
package net.belrorex.engine.morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

class MorphSafetyCheckTest {

    @Test
    void unmorphInsideABlockMovesToTheNearestFreeSpotOrIsRefused(@TempDir Path dir) {
        Host host = new Host(dir);
        class_3222 alice = host.join("alice");
        class_3218 world = alice.method_51469();
        alice.setPosition(0.5, 64, 0.5);
        // Walled in at feet and head height: one up is still blocked, two up is free.
        world.setBlock(new class_2338(0, 64, 0), class_2246.field_10201.method_9564());
        world.setBlock(new class_2338(0, 65, 0), class_2246.field_10201.method_9564());

        assertFalse(MorphSafetyCheck.canSafelyUnmorph(alice));
        class_243 spot = MorphSafetyCheck.findSafeUnmorphPosition(alice);
        // Feet at 64 and head at 65 are blocked, so the first spot with room is y 66. The
        // block-center 0.5 is kept on both other axes.
        assertEquals(66.0, spot.field_1351);
        assertEquals(0.5, spot.field_1352);
        assertEquals(0.5, spot.field_1350);

        // Buried: every offset is blocked.
        for (int x = -2; x <= 2; x++)
            for (int y = 62; y <= 68; y++)
                for (int z = -2; z <= 2; z++)
                    world.setBlock(new class_2338(x, y, z), class_2246.field_10201.method_9564());
        // Filling x and z from -2 to 2 and y from 62 to 68 leaves the search nothing free, so no
        // position is returned.
        assertNull(MorphSafetyCheck.findSafeUnmorphPosition(alice));
    }
}
