package net.belrorex.engine.morph.render;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_4618;
import net.minecraft.class_776;
import net.belrorex.engine.morph.MorphDebug;
import net.belrorex.engine.morph.api.BlockMorphVisual;
import net.belrorex.engine.morph.api.MorphSnapshot;
import net.belrorex.engine.morph.render.backend.MorphBackendSelector;
import net.belrorex.engine.morph.render.backend.MorphRendererBackend;

import org.jetbrains.annotations.NotNull;

/**
 * Default renderer for {@link BlockMorphVisual}.
 *
 * <p>Translates to the entity position plus the snapshot's render offset,
 * centres the block on that point and hands the draw to the active
 * {@link MorphRendererBackend}. A team colour on the snapshot adds a
 * tinted outline pass.
 */
public final class BlockMorphRenderer implements MorphVisualRenderer<BlockMorphVisual> {

    public static final BlockMorphRenderer INSTANCE = new BlockMorphRenderer();

    private BlockMorphRenderer() {}

    @Override @NotNull public Class<BlockMorphVisual> visualType() { return BlockMorphVisual.class; }

    @Override
    public void render(@NotNull class_10017 state,
                       @NotNull MorphSnapshot snapshot,
                       @NotNull BlockMorphVisual visual,
                       double x, double y, double z,
                       @NotNull class_4587 matrices,
                       @NotNull class_11659 queue) {
        // Push here pairs with the pop in the finally block, so an exception from the backend or
        // the outline pass cannot leave the caller's stack shifted. The renderer interface
        // requires this.
        matrices.method_22903();
        try {
            // Entity render origin, then the sampler's render offset, then centre the block.
            matrices.method_22904(x, y, z);
            matrices.method_22904(snapshot.renderOffsetX(), snapshot.renderOffsetY(), snapshot.renderOffsetZ());
            // Shifts by half a block on X and Z only, so the block's bottom centre sits on the
            // entity point. For example, an entity at (10, 64, 10) with zero offset draws the
            // block from (9.5, 64, 9.5).
            matrices.method_22904(-0.5, 0.0, -0.5);

            // Resolved once per process; after the first call this is a single volatile read.
            final MorphRendererBackend backend = MorphBackendSelector.get();
            // Normal textured pass (always) — the actual prop.
            backend.renderBlock(snapshot, matrices, queue, state.field_61820, class_4608.field_21444, 0);
            // Scoreboard-team outline color (0 = no outline).
            final int outlineArgb = snapshot.teamColor();
            // Any nonzero value draws an outline, including colours whose alpha is zero. A colour
            // value of exactly zero never gets an outline.
            if (outlineArgb != 0) {
                renderOutlinePass(snapshot.blockState(), matrices, state.field_61820, outlineArgb);
            }
            if (MorphDebug.isRenderDiag()) {
                MorphDebug.renderTrace(
                        "draw entity={} block={} light={} outline=0x{} phase={} blend={} offset=({},{},{}) backend={}",
                        snapshot.entityId(),
                        visual.blockState(),
                        state.field_61820,
                        Integer.toHexString(outlineArgb),
                        snapshot.movementPhase(),
                        snapshot.lockBlend(),
                        snapshot.renderOffsetX(),
                        snapshot.renderOffsetY(),
                        snapshot.renderOffsetZ(),
                        backend.name());
            }
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * Render a second pass of the block model through the outline vertex
     * consumer provider, tinted with the team colour.
     */
    private static void renderOutlinePass(class_2680 block,
                                          class_4587 matrices,
                                          int packedLight,
                                          int outlineArgb) {
        final class_310 mc = class_310.method_1551();
        // Tint via the outline vertex consumer provider's constant colour.
        final class_4618 outlineVCP = mc.method_22940().method_23003();
        outlineVCP.method_23286(outlineArgb);
        final class_776 brm = mc.method_1541();
        // This pass bypasses both the selected backend and the queue, drawing the model straight
        // through class_776.
        brm.method_3353(block, matrices, outlineVCP, packedLight, class_4608.field_21444);
    }
}
