/*
 * Drives a Client started in a temporary directory with alice as the local player, plus bob joined
 * on the client's host. Both are shared by every test through start, along with the MorphEngine
 * taken from the platform registry. Tests morph players into a diamond block and then read what
 * the client produced: frame lines for block positions, culling and the camera, the actionbar
 * lines in shown, MorphMovementTracker samples, the fluid handlers and the splash screen. Because
 * the players are shared, each morph test ends by unmorphing and ticking, so the next test starts
 * with no morphs.
 */
package net.belrorex.prophunt.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Client;
import net.belrorex.engine.morph.MorphClientCache;
import net.belrorex.engine.morph.MorphEngine;
import net.belrorex.engine.morph.api.MovementPhase;
import net.belrorex.engine.morph.motion.MorphMovementTracker;
import net.belrorex.engine.morph.render.backend.MorphBackendSelector;
import net.belrorex.engine.morph.render.backend.VanillaBackend;
import net.belrorex.platform.BelrorexPlatform;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_5498;

/** The client jobs, through the client entrypoint as the client start joins it (local player alice). */
@Tag("client")
class PropHuntClientTest {
    @TempDir static Path run;
    static Client client;
    static class_3222 alice;
    static class_3222 bob;
    static MorphEngine engine;
    /**
     * The block every test morphs into; frames print it as Block{minecraft:diamond_block}.
     */
    static final class_2680 DIAMOND = class_2246.field_10201.method_9564();

    @BeforeAll
    static void start() throws Exception {
        client = Client.start(run, "alice");
        alice = client.join();
        bob = client.host.join("bob");
        client.tick();
        engine = BelrorexPlatform.get().services().get(MorphEngine.class);
        // The two diamond blocks sit one level below where alice stands in the snap test (2.8, 64,
        // 3.1) and where bob stands in the tracker test (7.2, 64, 7.9).
        client.host.server.method_30002().setBlock(new class_2338(2, 63, 3), class_2246.field_10201.method_9564());
        client.host.server.method_30002().setBlock(new class_2338(7, 63, 7), class_2246.field_10201.method_9564());
    }

    @Test
    void morphedPlayerIsDrawnAsItsBlockNeverCulledWithNoName() {
        class_3222 carol = client.host.join("carol");
        client.tick();
        bob.setPosition(5, 64, 5);
        carol.setPosition(200, 64, 0);
        engine.morphAsBlock(bob, DIAMOND);
        client.tick();
        // The morph reaches the client cache under bob's entity id after one tick.
        assertEquals(DIAMOND, MorphClientCache.get(bob.method_5628()));
        assertTrue(MorphBackendSelector.get() instanceof VanillaBackend);
        List<String> frame = client.frame();
        // The block is drawn half a block back from the player on x and z, which centres it on
        // him: position 5 gives corner 4.50, and later 200 gives 199.50.
        assertTrue(frame.contains("block Block{minecraft:diamond_block} at (4.50, 64.00, 4.50)"), frame.toString());
        // Carol at x 200 is culled, while bob, morphed at the same distance a few lines below, is
        // still drawn. Neither the block line nor any other line mentions bob's name.
        assertTrue(frame.contains("culled carol"), frame.toString());
        assertFalse(frame.toString().contains("bob"), frame.toString());

        bob.setPosition(200, 64, 5);
        client.tick();
        frame = client.frame();
        assertTrue(frame.contains("block Block{minecraft:diamond_block} at (199.50, 64.00, 4.50)"), frame.toString());
        engine.unmorph(bob);
        client.host.leave(carol);
        client.tick();
        // Once bob is unmorphed and carol has left, bob at x 200 is culled like any far player.
        assertTrue(client.frame().contains("culled bob"));
    }

    @Test
    void morphedLocalPlayerGetsThirdPersonAndTheHud() {
        alice.setPosition(0.5, 80, 0.5);
        // shown is cleared so that the assertEquals below sees only the actionbar line produced by
        // this morph.
        client.shown.clear();
        engine.morphAsBlock(alice, DIAMOND);
        client.tick();
        // Morphing switches the local camera away from FIRST_PERSON, the first frame line reports
        // third person, and unmorphing restores FIRST_PERSON.
        assertEquals(class_5498.field_26665, client.mc.field_1690.method_31044());
        assertTrue(client.frame().get(0).startsWith("camera third person"));
        assertEquals(List.of("actionbar: §aDiamond Block §8| §7Hareketli §8| §e[F] §7Merkeze hizala"), client.shown);

        engine.unmorph(alice);
        client.tick();
        assertEquals(class_5498.FIRST_PERSON, client.mc.field_1690.method_31044());
    }

    @Test
    void standingStillLocksOntoTheBlockAndTheSnapKeySnaps() {
        alice.setPosition(2.8, 64, 3.1);
        engine.morphAsBlock(alice, DIAMOND);
        client.tick();
        // Right after the morph the block follows alice: 2.8 - 0.5 = 2.30 and 3.1 - 0.5 = 2.60.
        assertTrue(client.frame().contains("block Block{minecraft:diamond_block} at (2.30, 64.00, 2.60)"));
        client.tick(20);
        // After 20 still ticks the block is drawn at (2, 64, 3), which lines it up with the block
        // grid. The actionbar switches from "Hareketli" to "Sabit".
        assertTrue(client.frame().contains("block Block{minecraft:diamond_block} at (2.00, 64.00, 3.00)"));
        assertTrue(client.shown.getLast().contains("Sabit"), client.shown.toString());

        // press reports whether the key was handled. Two ticks later alice stands at the centre of
        // that grid cell: 2 + 0.5 and 3 + 0.5.
        assertTrue(client.press("F"));
        client.tick(2);
        assertEquals(2.5, alice.method_23317());
        assertEquals(3.5, alice.method_23321());
        engine.unmorph(alice);
        client.tick();
    }

    @Test
    void theTrackerLocksStillGroundedMorphsOnly() {
        bob.setPosition(7.2, 64, 7.9);
        client.tick();
        // The tracker is sampled with the player entity the client sees for bob, looked up by
        // bob's id, not with the server-side bob.
        class_1657 seen = (class_1657) client.mc.field_1687.method_8469(bob.method_5628());
        client.tick(12);
        // An unmorphed player who has stood still for 12 ticks still samples as NEUTRAL.
        assertEquals(MorphMovementTracker.Sample.NEUTRAL, MorphMovementTracker.INSTANCE.sample(seen, 1f));

        engine.morphAsBlock(bob, DIAMOND);
        client.tick(9);
        // Nine ticks after the morph the phase is still FREE. Two ticks later it is LOCKED, with a
        // blend of 0.5.
        assertEquals(MovementPhase.FREE, MorphMovementTracker.INSTANCE.sample(seen, 1f).phase());
        client.tick(2);
        MorphMovementTracker.Sample half = MorphMovementTracker.INSTANCE.sample(seen, 1f);
        assertEquals(MovementPhase.LOCKED, half.phase());
        assertEquals(0.5f, half.blend());
        // At partial tick 0.5 the blend reads 0.375, which is halfway between 0.25 and this tick's
        // 0.5.
        assertEquals(0.375f, MorphMovementTracker.INSTANCE.sample(seen, 0.5f).blend());
        client.tick(2);
        MorphMovementTracker.Sample full = MorphMovementTracker.INSTANCE.sample(seen, 1f);
        // The full offsets point from bob to the centre of his cell: 7.5 - 7.2 = 0.3 and 7.5 - 7.9
        // = -0.4.
        assertEquals(0.3, full.offsetX(), 1e-9);
        assertEquals(-0.4, full.offsetZ(), 1e-9);

        // Raised two blocks off the ground, the morphed bob stays NEUTRAL even after 20 still
        // ticks.
        bob.setPosition(7.2, 66, 7.9);
        client.tick(20);
        assertEquals(MorphMovementTracker.Sample.NEUTRAL, MorphMovementTracker.INSTANCE.sample(seen, 1f));
        engine.unmorph(bob);
        client.tick();
    }

    @Test
    void theAcidHasItsRenderHandler() {
        // Both acid fluid classes report the same textures and tint.
        assertEquals(List.of(
                "fluid net.belrorex.prophunt.fluid.AcidFluid$Flowing: " + ACID_LOOK,
                "fluid net.belrorex.prophunt.fluid.AcidFluid$Still: " + ACID_LOOK), client.fluids());
    }

    static final String ACID_LOOK = "still belrorex_prophunt:textures/block/acid_still.png (16x16),"
            + " flowing belrorex_prophunt:textures/block/acid_flow.png (16x16), tint #ff44cc44";

    @Test
    void theSplashScreenShowsTheBrand() {
        List<String> splash = client.splash();
        // The brand screen begins after a full-window black fill on an 854 by 480 window. brand >
        // 0 means something was drawn before that fill.
        int brand = splash.indexOf("fill 0,0 to 854,480 #ff000000");
        assertTrue(brand > 0, splash.toString());
        // The row is centred on the window. The icon (96) plus a 16 gap plus the logo (256) is 368
        // wide, and (854 - 368) / 2 = 243, so the logo starts at 243 + 96 + 16 = 355. Both images
        // have their vertical centre at 240, and the text sits centred at x 427 below them.
        assertEquals(List.of(
                "texture belrorex_prophunt:textures/gui/icon.png (96x96) at 243,192 size 96x96",
                "texture belrorex_prophunt:textures/gui/text_logo.png (256x72) at 355,204 size 256x72",
                "text \"Belrorex PropHunt Yükleniyor...\" centred at 427,316"), splash.subList(brand + 1, splash.size()));
    }
}
