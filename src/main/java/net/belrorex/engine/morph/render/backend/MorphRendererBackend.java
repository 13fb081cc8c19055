package net.belrorex.engine.morph.render.backend;

import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.belrorex.engine.morph.api.MorphSnapshot;

/**
 * Abstracts over the Sodium-vs-vanilla rendering boundary for morph
 * visuals. Backends submit into the supplied {@link class_11659}.
 */
public interface MorphRendererBackend {

    /**
     * Render the configured block state of {@code snapshot} into the
     * supplied {@link class_11659}.
     */
    void renderBlock(MorphSnapshot snapshot,
                     class_4587 matrices,
                     class_11659 queue,
                     int packedLight,
                     int packedOverlay,
                     int packedOutlineColor);

    /** Diag label (logged at backend init). */
    String name();
}
