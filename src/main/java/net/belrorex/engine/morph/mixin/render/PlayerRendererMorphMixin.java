package net.belrorex.engine.morph.mixin.render;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_898;
import net.belrorex.engine.morph.MorphAwareState;
import net.belrorex.engine.morph.MorphDebug;
import net.belrorex.engine.morph.api.MorphSnapshot;
import net.belrorex.engine.morph.api.MorphVisual;
import net.belrorex.engine.morph.render.MorphRendererRegistry;
import net.belrorex.engine.morph.render.MorphVisualRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels vanilla's {@link class_898#method_72976} for render states carrying a morph snapshot
 * and dispatches to the renderer registered in {@link MorphRendererRegistry} instead. Without a
 * registered renderer the vanilla render runs unchanged.
 */
@Mixin(class_898.class)
public class PlayerRendererMorphMixin {

    /**
     * Falls through to vanilla when the state is not a MorphAwareState, carries no snapshot, or
     * its visual has no registered renderer.
     */
    @Inject(method = "method_72976", at = @At("HEAD"), cancellable = true, require = 0)
    private <S extends class_10017> void prophunt$renderAsMorph(
            S state, class_12075 cameraState,
            double x, double y, double z,
            class_4587 matrices, class_11659 queue,
            CallbackInfo ci) {
        if (!(state instanceof MorphAwareState m)) return;

        MorphSnapshot snapshot = m.prophunt$snapshot();
        if (snapshot == null) return;

        MorphVisual visual = snapshot.visual();
        MorphVisualRenderer<MorphVisual> renderer = MorphRendererRegistry.INSTANCE.lookup(visual);
        if (renderer == null) {
            if (MorphDebug.isRenderDiag())
                MorphDebug.renderTrace("No renderer registered for visual {} on entity {}; falling back to vanilla",
                    visual.getClass().getSimpleName(), snapshot.entityId());
            return;
        }

        // Cancelling only after dispatch means vanilla is skipped only for states that reached a
        // registered renderer.
        dispatch(renderer, state, snapshot, visual, x, y, z, matrices, queue);

        ci.cancel();
        // Debug check that the cancel took effect. cancel() works only because the injection is
        // declared cancellable.
        MorphDebug.assertState(ci.isCancelled(),
                "render not cancelled for morphed entity %d", snapshot.entityId());
    }

    // Binds V so the visual can be handed to the renderer; the registry pairs each renderer
    // with the visual type it was looked up for.
    @SuppressWarnings("unchecked")
    private static <V extends MorphVisual> void dispatch(
            MorphVisualRenderer<V> renderer, class_10017 state,
            MorphSnapshot snapshot, MorphVisual visual,
            double x, double y, double z,
            class_4587 matrices, class_11659 queue) {
        renderer.render(state, snapshot, (V) visual, x, y, z, matrices, queue);
    }
}
