package net.belrorex.engine.morph;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4048;

import org.jetbrains.annotations.Nullable;

/**
 * Safety contract for morph ↔ human transitions.
 *
 * <p>Before a player is allowed to un-morph, the engine checks that their
 * resulting standing hitbox does not collide with anything. If the
 * position is unsafe the engine looks for a nearby safe spot or denies the
 * transition rather than reviving the player inside a wall.
 */
public final class MorphSafetyCheck {

    private MorphSafetyCheck() {}

    private static final float  STANDING_WIDTH  = 0.6f;
    private static final float  STANDING_HEIGHT = 1.8f;
    /**
     * A fixed standing-size box, independent of the player's current morphed dimensions.
     */
    private static final class_4048 STANDING_DIMS = class_4048.method_18384(STANDING_WIDTH, STANDING_HEIGHT);

    /**
     * Returns {@code true} if {@code player} may be un-morphed at their
     * current position — i.e. their standing box has no collision — or if
     * the player has no world.
     */
    public static boolean canSafelyUnmorph(class_3222 player) {
        class_3218 world = player.method_51469();
        // With no world there is nothing to collide with, so unmorph is allowed.
        if (world == null) return true;
        class_238 standingBox = STANDING_DIMS.method_30231(
                player.method_23317(), player.method_23318(), player.method_23321());
        return world.method_8587(player, standingBox);
    }

    /**
     * Returns a nearby position where the standing box has no collision,
     * searching a small fixed set of offsets — never teleports far.
     * Returns {@code null} if none of them is free.
     */
    @Nullable
    public static class_243 findSafeUnmorphPosition(class_3222 player) {
        class_3218 world = player.method_51469();
        // Unlike canSafelyUnmorph, a missing world yields null here, so unmorph is denied.
        if (world == null) return null;
        double px = player.method_23317(), py = player.method_23318(), pz = player.method_23321();
        // Offsets as {dy, dx, dz}: up one and two, the four horizontal
        // neighbours, the four raised neighbours, then one down.
        int[][] offsets = {
                {1, 0, 0}, {2, 0, 0},
                {0, 1, 0}, {0, -1, 0},
                {0, 0, 1}, {0, 0,  -1},
                {1, 1, 0}, {1, -1, 0},
                {1, 0, 1}, {1, 0, -1},
                {-1, 0, 0},
        };
        // The first free offset wins, so array order sets the preference: up before sideways, down
        // last. For example, blocked at y=64 tries y=65 and then y=66.
        for (int[] o : offsets) {
            // Offsets are {dy, dx, dz}, so o[0] goes to y; changing this index mapping changes
            // every move.
            double cx = px + o[1], cy = py + o[0], cz = pz + o[2];
            class_238 box = STANDING_DIMS.method_30231(cx, cy, cz);
            if (world.method_8587(player, box)) {
                return new class_243(cx, cy, cz);
            }
        }
        return null;
    }
}
