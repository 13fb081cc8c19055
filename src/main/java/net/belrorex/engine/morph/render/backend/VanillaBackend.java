package net.belrorex.engine.morph.render.backend;

import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.belrorex.engine.morph.api.MorphSnapshot;

/**
 * Default backend — submits each morph visual through
 * {@link class_11659#method_73481}.
 */
public final class VanillaBackend implements MorphRendererBackend {

    @Override
    public void renderBlock(MorphSnapshot snapshot,
                            class_4587 matrices,
                            class_11659 queue,
                            int packedLight,
                            int packedOverlay,
                            int packedOutlineColor) {
        // Only the block state is read from the snapshot, so lock state and locked position have
        // no effect with this backend.
        queue.method_73481(matrices, snapshot.blockState(),
                packedLight, packedOverlay, packedOutlineColor);
    }

    @Override public String name() { return "vanilla"; }

    public VanillaBackend() {
        // Touches class_4608 so it is loaded when the backend is created.
        final int _probe = class_4608.field_21444;
    }
}
