package net.belrorex.morphhunt.ability;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/**
 * Morph Hunt skill interface.
 *
 * <p>Each registered ability is a singleton that, when the player right-clicks
 * with its associated skill item, mutates per-player game state and arms a
 * cooldown.
 *
 * <p>Items are stamped with a custom-NBT key {@code morphhunt_ability_id},
 * read by {@link AbilityHandler} on use.
 */
public interface Ability {

    /** Stable identifier. */
    @NotNull class_2960 id();

    /** Display name of the ability item. */
    @NotNull class_2561 displayName();

    /** Item the player holds in inventory and right-clicks to fire. */
    @NotNull class_1792 icon();

    /** Lore lines (tooltip body). */
    @NotNull List<class_2561> lore();

    /** Cooldown duration in millis. */
    long cooldownMillis();

    /**
     * Activate the ability for the given player on the given hand.
     * Returns true when the ability fired (cooldown applies); false when it
     * was rejected (no cooldown is applied).
     *
     * @param player ability owner
     * @param hand   stack hand
     * @param stack  the item stack used
     */
    boolean activate(@NotNull class_3222 player, @NotNull class_1268 hand, @NotNull class_1799 stack);
}
