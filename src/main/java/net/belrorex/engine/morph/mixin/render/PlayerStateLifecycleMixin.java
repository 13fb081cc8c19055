/*
 * At the return of class_898.method_72977, rebuilds the morph snapshot on the returned render
 * state. The snapshot is first cleared. Then, for players whose MorphClientCache entry holds a
 * non-air block, it is filled from that entry, the player's generation, and a MorphMovementTracker
 * sample at tickDelta. PlayerRendererMorphMixin reads this snapshot to pick a custom renderer.
 */
package net.belrorex.engine.morph.mixin.render;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_898;
import net.belrorex.engine.morph.MorphAwareState;
import net.belrorex.engine.morph.MorphClientCache;
import net.belrorex.engine.morph.MorphDebug;
import net.belrorex.engine.morph.api.BlockMorphVisual;
import net.belrorex.engine.morph.api.MorphAware;
import net.belrorex.engine.morph.api.MorphSnapshot;
import net.belrorex.engine.morph.api.MovementPhase;
import net.belrorex.engine.morph.motion.MorphMovementTracker;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Populates the {@link MorphSnapshot} on each freshly created render state. The snapshot is
 * cleared first and only set again for players with a non-air morph block in
 * {@link MorphClientCache}.
 */
@Mixin(class_898.class)
public class PlayerStateLifecycleMixin {

    @Inject(method = "method_72977",
            at = @At("RETURN"),
            require = 0)
    private <E extends class_1297> void prophunt$populateMorph(
            E entity,
            float tickDelta,
            CallbackInfoReturnable<class_10017> cir) {

        class_10017 state = cir.getReturnValue();
        // States that are null or not MorphAwareState have no snapshot slot and are left
        // untouched.
        if (state == null) return;

        if (!(state instanceof MorphAwareState morphAware)) return;

        // Clearing first means every early return below leaves a null snapshot, not one from an
        // earlier call.
        morphAware.prophunt$apply(null);

        if (!(entity instanceof class_1657 player))
            return;

        // Looked up by entity id; a missing entry or an air block below leaves the player rendered
        // normally.
        MorphClientCache.Entry entry = MorphClientCache.getEntry(player.method_5628());
        if (entry == null) return;
        class_2680 block = entry.block();
        if (block == null || block.method_26215()) return;

        int teamColor = entry.teamColor();
        // Players that do not implement MorphAware get generation 0.
        int generation = player instanceof MorphAware aware
            ? aware.prophunt$getMorphGeneration() : 0;

        MorphMovementTracker.Sample movement = MorphMovementTracker.INSTANCE.sample(player, tickDelta);

        @Nullable class_2338 lockedPos = null;
        // A block position is derived only in the LOCKED phase. The x and z offsets are added to
        // the player's position while y stays as is; for example, x 10.4 plus offset 0.3 gives
        // 10.7, which method_49637 turns into a class_2338.
        if (movement.phase() == MovementPhase.LOCKED) {
            double worldX = player.method_23317() + movement.offsetX();
            double worldZ = player.method_23321() + movement.offsetZ();
            lockedPos = class_2338.method_49637(worldX, player.method_23318(), worldZ);
        }

        // The visual wraps the same block as the snapshot itself, so both always agree.
        MorphSnapshot snap = new MorphSnapshot(
            player.method_5628(),
            generation,
            block,
            teamColor,
            movement.offsetX(),
            movement.offsetY(),
            movement.offsetZ(),
            movement.phase(),
            movement.blend(),
            lockedPos,
            new BlockMorphVisual(block)
        );
        morphAware.prophunt$apply(snap);

        // Reset vanilla render-state fields for the morphed player.
        state.field_61822 = 0.0F;
        // These vanilla fields are reset only on the morphed path, after the snapshot is attached;
        // unmorphed players keep their values.
        state.field_53337 = null;
        state.field_53338 = null;

        if (MorphDebug.isRenderDiag())
            MorphDebug.renderTrace("populate snapshot entity={} block={} gen={} phase={} blend={}",
                player.method_5628(), block, generation, movement.phase(), movement.blend());
    }
}
