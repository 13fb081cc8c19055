/*
 * Starts a client with sodium in the loaded mod set, morphs the joined player into a diamond
 * block, and checks two draws in the client's frame log. Right after the morph, the block is drawn
 * at the player's position. After 20 more ticks it is drawn as a block in the world at its grid
 * position with world light. Meanwhile, the selector reports the sodium backend.
 */
package net.belrorex.engine.morph.render.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Client;
import net.belrorex.engine.morph.MorphEngine;
import net.belrorex.platform.BelrorexPlatform;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

@Tag("client")
class MorphBackendSelectorClientTest {

    @Test
    void withSodiumLoadedLockedPropsAreDrawnInTheWorld(@TempDir Path run) throws Exception {
        Client client = Client.start(run, "alice");
        // Sodium must be among the loaded mods for the selector to report the sodium backend
        // checked below.
        FabricLoader.setUp(run, Set.of("belrorex_platform", "sodium"));
        class_3222 alice = client.join();
        client.tick();
        client.host.server.method_30002().setBlock(new class_2338(2, 63, 3), class_2246.field_10201.method_9564());
        alice.setPosition(2.8, 64, 3.1);
        BelrorexPlatform.get().services().get(MorphEngine.class).morphAsBlock(alice, class_2246.field_10201.method_9564());

        client.tick();
        // The block is drawn half a block back from the player on x and z: 2.8 - 0.5 = 2.30 and
        // 3.1 - 0.5 = 2.60.
        assertTrue(client.frame().contains("block Block{minecraft:diamond_block} at (2.30, 64.00, 2.60)"));
        assertEquals("sodium", MorphBackendSelector.get().name());
        // After 20 ticks the same prop is drawn in the world at block x 2, y 64, z 3 as one part
        // lit by world light.
        client.tick(20);
        List<String> frame = client.frame();
        assertTrue(frame.contains("block Block{minecraft:diamond_block} in world at BlockPos{x=2, y=64, z=3}"
                + " (1 part, world light) drawn at (2.00, 64.00, 3.00)"), frame.toString());
    }
}
