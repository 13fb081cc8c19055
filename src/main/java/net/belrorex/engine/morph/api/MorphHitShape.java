package net.belrorex.engine.morph.api;

import net.minecraft.class_265;

import org.jetbrains.annotations.Nullable;

/**
 * Duck-typing interface that a mixin adds to every player entity: the shape
 * of the player's morph block, used as its hit volume.
 */
public interface MorphHitShape {

    /**
     * The morph block's shape anchored at the player's feet (bottom centre at
     * the origin), or {@code null} when the player is not morphed.
     */
    @Nullable class_265 morphHitShape();
}
