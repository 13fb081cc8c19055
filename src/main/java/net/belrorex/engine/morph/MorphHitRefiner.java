package net.belrorex.engine.morph;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.belrorex.engine.morph.api.MorphHitShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Voxel-accurate hit refinement for morphed entities.
 *
 * <p>Given a vanilla entity hit against a player's AABB, a second ray-cast
 * is run against the player's morph hit shape (supplied through
 * {@link MorphHitShape}).
 *
 * <h3>How it works</h3>
 * <ol>
 *   <li>Non-players and players without a morph shape keep the vanilla hit.</li>
 *   <li>If the secondary ray MISSES the morph shape (ray passed through
 *       an air gap of the disguise) → return {@code null} (no hit).</li>
 *   <li>If the secondary ray HITS the shape → return a refined entity
 *       hit pinned to the exact voxel hit point.</li>
 * </ol>
 */
public final class MorphHitRefiner {

    private MorphHitRefiner() {}

    /**
     * Tests whether a ray from {@code rayStart} to {@code rayEnd}
     * actually hits the morph hitbox of a candidate entity.
     *
     * <p>If the entity is a player with a morph shape, that shape is used
     * as the hit volume. Otherwise {@code vanillaHit} is returned unchanged.
     *
     * @param entity    the candidate target entity
     * @param rayStart  ray origin
     * @param rayEnd    ray terminus
     * @return the refined hit, or {@code null} if the ray missed
     */
    @Nullable
    public static class_3966 refine(
            @NotNull class_1297 entity,
            @NotNull class_243 rayStart,
            @NotNull class_243 rayEnd,
            @NotNull class_3966 vanillaHit) {

        // Only applies to Players with a morph shape.
        if (!(entity instanceof class_1657)) {
            return vanillaHit;
        }

        // The cast is unchecked, so every player entity that reaches this point must implement
        // MorphHitShape.
        class_265 shape = ((MorphHitShape) entity).morphHitShape();
        // A null shape keeps the vanilla AABB hit.
        if (shape == null) {
            return vanillaHit;
        }

        // Translate the ray into the entity's local space.
        double ex = entity.method_23317();
        double ey = entity.method_23318();
        double ez = entity.method_23321();

        // Shapes are anchored at the foot position, so subtracting the entity position puts the
        // ray in shape space. For example, a ray at x=10.3 against an entity at x=10 becomes 0.3.
        class_243 localStart = new class_243(rayStart.field_1352 - ex, rayStart.field_1351 - ey,
                rayStart.field_1350 - ez);
        class_243 localEnd   = new class_243(rayEnd.field_1352   - ex, rayEnd.field_1351   - ey,
                rayEnd.field_1350   - ez);

        // The origin position is passed because the ray is already local. Passing the entity's
        // block position would offset it a second time.
        class_3965 voxelHit = shape.method_1092(localStart, localEnd, class_2338.field_10980);
        if (voxelHit == null) {
            return null;                        // ray missed the shape → no hit
        }

        // The entity position is added back, so the returned hit point is in world space.
        class_243 worldHit = voxelHit.method_17784()
                .method_1031(ex, ey, ez);
        return new class_3966(entity, worldHit);
    }

    /**
     * Tests whether a ray actually pierces an entity's morph hitbox.
     *
     * @return {@code true} if the ray clips through at least one voxel
     *         of the morph shape, or if the entity has no morph shape
     */
    public static boolean rayPiercesMorph(
            @NotNull class_1297 entity,
            @NotNull class_243 rayStart,
            @NotNull class_243 rayEnd) {

        // Non-players and shapeless players count as pierced, matching refine, which keeps the
        // vanilla hit for them.
        if (!(entity instanceof class_1657)) return true;
        class_265 shape = ((MorphHitShape) entity).morphHitShape();
        if (shape == null) return true;

        double ex = entity.method_23317();
        double ey = entity.method_23318();
        double ez = entity.method_23321();
        class_243 localStart = new class_243(rayStart.field_1352 - ex, rayStart.field_1351 - ey, rayStart.field_1350 - ez);
        class_243 localEnd   = new class_243(rayEnd.field_1352 - ex,   rayEnd.field_1351 - ey,   rayEnd.field_1350 - ez);

        // This uses the same local-space transform as refine, so the two must change together.
        class_3965 voxelHit = shape.method_1092(localStart, localEnd, class_2338.field_10980);
        return voxelHit != null;
    }
}
