package net.belrorex.engine.morph.api;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/**
 * Everything the renderer needs to draw one morphed player in one frame.
 *
 * @param entityId       network id of the morphed player
 * @param generation     morph generation the snapshot was taken at
 * @param blockState     the disguise block
 * @param teamColor      outline colour, or 0 for no outline
 * @param renderOffsetX  render offset on x from the player's position
 * @param renderOffsetY  render offset on y
 * @param renderOffsetZ  render offset on z
 * @param movementPhase  the client-side movement phase
 * @param lockBlend      how far the lock has eased in, 0 to 1
 * @param lockedBlockPos the block the disguise is locked onto, or {@code null} when not locked
 * @param visual         what the player is drawn as
 */
public record MorphSnapshot(int entityId, int generation, class_2680 blockState, int teamColor,
                            double renderOffsetX, double renderOffsetY, double renderOffsetZ,
                            MovementPhase movementPhase, float lockBlend,
                            @Nullable class_2338 lockedBlockPos, MorphVisual visual) {

    /**
     * {@code true} once the disguise sits fully on its locked block, so the
     * locked position can serve as world context for drawing.
     */
    public boolean isFullyLocked() {
        return movementPhase == MovementPhase.LOCKED && lockedBlockPos != null && lockBlend >= 1f;
    }
}
