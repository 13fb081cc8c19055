/*
 * Takes one player through the morph engine on a started host: morph into a diamond block, snap to
 * the block grid through a client request, taunt, then unmorph. The second player is a watcher. It
 * must receive the morph sync payload naming the morphed entity, and then the taunt sound. The
 * taunt sounds are narrowed to a single sound first, so the received line can be matched exactly.
 */
package net.belrorex.engine.morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.morph.api.MorphAware;
import net.belrorex.platform.BelrorexPlatform;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

class MorphEngineTest {

    @Test
    void morphSnapUnmorphAndTaunt(@TempDir Path run) throws Exception {
        Host host = Host.start(run);
        MorphEngine engine = BelrorexPlatform.get().services().get(MorphEngine.class);
        engine.tauntService().setSounds(List.of(class_6880.of(class_3414.method_47908(class_2960.method_60655("belrorex_prophunt", "taunts.1")))));
        class_3222 prop = host.join("prop");
        class_3222 hunter = host.join("hunter");
        host.tick(); // the joins' reset runs (PropHunt sends joining players to the world spawn)
        host.server.method_30002().setBlock(new class_2338(2, 63, 3), class_2246.field_10201.method_9564());
        // The player stands off-center inside block x 2, z 3, so the snap has something to
        // correct.
        prop.setPosition(2.8, 64, 3.1);

        engine.morphAsBlock(prop, class_2246.field_10201.method_9564());
        assertEquals(class_2246.field_10201.method_9564(), ((MorphAware) prop).prophunt$getMorphBlock());
        // While morphed, the player's height is the block's 1.0 instead of the 1.8 that unmorphing
        // restores.
        assertEquals(1.0f, prop.dimensions().height());
        assertFalse(prop.method_5810());
        assertTrue(hunter.received.stream().anyMatch(l -> l.startsWith("payload: belrorex_platform:morph_sync")
                && l.contains("entityId=" + prop.method_5628())), hunter.received.toString());

        // The snap request is handled as if the client had sent it. After one tick the player is
        // centered on its block: 2.8 becomes 2.5 and 3.1 becomes 3.5.
        ServerPlayNetworking.receive(prop, new MorphSnapRequestPayload());
        host.tick();
        assertEquals(2.5, prop.method_23317());
        assertEquals(3.5, prop.method_23321());

        assertTrue(engine.taunt(prop));
        // A second taunt straight after the first is refused, but the first one's sound still
        // reached the hunter.
        assertFalse(engine.taunt(prop));
        assertTrue(hunter.received.contains("sound: belrorex_prophunt:taunts.1"));

        assertTrue(engine.unmorph(prop));
        assertFalse(((MorphAware) prop).prophunt$isMorphed());
        assertEquals(1.8f, prop.dimensions().height());
        assertTrue(prop.method_5810());
    }
}
