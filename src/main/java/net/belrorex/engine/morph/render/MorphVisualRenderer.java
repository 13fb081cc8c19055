package net.belrorex.engine.morph.render;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.belrorex.engine.morph.api.MorphSnapshot;
import net.belrorex.engine.morph.api.MorphVisual;

import org.jetbrains.annotations.NotNull;

/**
 * Type-safe renderer for one {@link MorphVisual} subtype, registered in
 * {@link MorphRendererRegistry}.
 */
public interface MorphVisualRenderer<V extends MorphVisual> {

    /** Returns the visual runtime class this renderer handles. */
    @NotNull Class<V> visualType();

    /**
     * Render {@code visual} onto {@code matrices}/{@code queue}. Implementation
     * MUST save/restore the matrix stack (push at start, pop at end).
     */
    void render(@NotNull class_10017 state,
                @NotNull MorphSnapshot snapshot,
                @NotNull V visual,
                double x, double y, double z,
                @NotNull class_4587 matrices,
                @NotNull class_11659 queue);
}
