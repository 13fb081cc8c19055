package net.belrorex.engine.morph.render.backend;

import java.util.List;

import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4696;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_776;
import net.belrorex.engine.morph.MorphDebug;
import net.belrorex.engine.morph.api.MorphSnapshot;

/**
 * Backend used when Sodium is loaded.
 *
 * <p>Two code-paths:</p>
 * <ol>
 *   <li><b>Fully-locked props ({@link MorphSnapshot#isFullyLocked()} true):</b>
 *       render the block model with the world and the locked block
 *       position through {@link class_776#method_3355}.</li>
 *   <li><b>Otherwise:</b> submit the block through
 *       {@link class_11659#method_73481}.</li>
 * </ol>
 */
public final class SodiumBackend implements MorphRendererBackend {

    @Override
    public void renderBlock(MorphSnapshot snapshot,
                            class_4587 matrices,
                            class_11659 queue,
                            int packedLight,
                            int packedOverlay,
                            int packedOutlineColor) {
        final class_2680 block = snapshot.blockState();
        final class_2338 locked = snapshot.lockedBlockPos();
        final class_310 mc = class_310.method_1551();

        final class_638 world = mc.field_1687;
        // The locked path needs a loaded world as block context. With no world, a fully locked
        // prop takes the same queued submit as a moving one.
        if (snapshot.isFullyLocked() && world != null) {
            final class_776 brm = mc.method_1541();
            final class_1087 model = brm.method_3349(block);
            // Seed is derived from the locked anchor so the model parts are stable across frames.
            final class_5819 random = class_5819.method_43049(block.method_26190(locked));
            // Parts are picked here, outside the callback, so the deferred draw uses the selection
            // made for this frame.
            final List<class_10889> parts = model.method_68512(random);
            final class_1921 layer = class_4696.method_23683(block);
            // On this path packedLight, packedOverlay and packedOutlineColor are all ignored.
            // Lighting comes from the world at the locked position instead.
            queue.method_73483(matrices, layer,
                    (matricesEntry, consumer) -> {
                        // Rebuilds a stack from the entry passed to the callback rather than
                        // capturing the outer matrices. The renderer pops those right after this
                        // method returns.
                        final class_4587 stack = new class_4587();
                        stack.method_23760().method_66521(matricesEntry);
                        // Render with the world and locked position as block context.
                        brm.method_3355(block, locked, world,
                                stack, consumer, /*cull*/ false, parts);
                    });
            if (MorphDebug.isRenderDiag()) {
                MorphDebug.renderTrace(
                        "sodium-backend locked-AO entity={} block={} pos={}",
                        snapshot.entityId(), block, locked);
            }
            // Returning here skips the plain submit; falling through would draw the block twice.
            return;
        }
        queue.method_73481(matrices, block,
                packedLight, packedOverlay, packedOutlineColor);
    }

    @Override public String name() { return "sodium"; }

    public SodiumBackend() {
        MorphDebug.backend(
                "SodiumBackend initialised — locked props will use world-AO "
                        + "renderBlock path; moving props use submitBlock. Sodium 0.6.x "
                        + "does not intercept entity-context rendering, so both paths "
                        + "route through vanilla and Iris shader stages apply normally.");
    }
}
