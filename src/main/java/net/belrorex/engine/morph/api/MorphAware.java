package net.belrorex.engine.morph.api;

import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/**
 * Duck-typing interface that a mixin adds to every player entity: the block
 * the player is morphed into, kept in a synced data-tracker slot.
 *
 * <p>Callers cast a player to this type; the cast fails unless the mixin
 * applies. The {@code prophunt$} prefix keeps the names clear of other
 * mixins on the same class.
 */
public interface MorphAware {

    /** Morphs the player into {@code state}, or un-morphs it when {@code null}. */
    void prophunt$setMorphBlock(@Nullable class_2680 state);

    /** {@code true} while the player is morphed into a block. */
    boolean prophunt$isMorphed();

    /** The block the player is morphed into, or {@code null} when not morphed. */
    @Nullable class_2680 prophunt$getMorphBlock();

    /** A number that changes whenever the morph block changes. */
    int prophunt$getMorphGeneration();
}
