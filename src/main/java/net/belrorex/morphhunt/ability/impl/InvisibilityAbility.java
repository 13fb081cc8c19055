/*
 * Grants the user 10 seconds of the effect built in activate, then plays a particle puff and a
 * sound at their position and shows an action-bar notice. Unlike the pulse abilities, activate
 * checks no match or team and always returns true.
 */
package net.belrorex.morphhunt.ability.impl;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.belrorex.morphhunt.ability.Ability;

import org.jetbrains.annotations.NotNull;

/**
 * Ability that gives 10 seconds of Invisibility, with a particle puff
 * and a sound at the activation point.
 *
 * <p>Cooldown is 5 minutes.</p>
 */
public final class InvisibilityAbility implements Ability {

    public static final InvisibilityAbility INSTANCE = new InvisibilityAbility();

    private static final class_2960 ID = class_2960.method_60655("morphhunt", "invisibility");

    /** Duration in ticks (10 seconds). */
    private static final int DURATION_TICKS = 10 * 20;

    private InvisibilityAbility() {}

    @Override
    @NotNull
    public class_2960 id() { return ID; }

    @Override
    @NotNull
    public class_2561 displayName() {
        return class_2561.method_43470("§5§l◌ Invisibility")
            .method_27695(class_124.field_1064, class_124.field_1067);
    }

    @Override
    @NotNull
    public class_1792 icon() { return class_1802.field_8469; }

    @Override
    @NotNull
    public List<class_2561> lore() {
        return List.of(
            class_2561.method_43470("§7Görünmez olursun"),
            class_2561.method_43470("§7Süre: §e10sn"),
            class_2561.method_43470("§7Cooldown: §c5dk")
        );
    }

    @Override
    public long cooldownMillis() { return 300_000L; }

    @Override
    public boolean activate(@NotNull class_3222 player, @NotNull class_1268 hand, @NotNull class_1799 stack) {
        // Not ambient, particles hidden, icon shown.
        player.method_6092(new class_1293(class_1294.field_5905, DURATION_TICKS, 0, false, false, true));

        // Visual + audio ping on the user
        class_3218 world = player.method_51469();
        // Fifteen particles centred one block above the feet, spread 0.3 sideways and 0.5
        // vertically, moving at speed 0.01.
        world.method_65096(class_2398.field_11251,
            player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
            15, 0.3, 0.5, 0.3, 0.01);
        // Played at the user's feet with volume 0.5 and pitch 0.6.
        world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14581, class_3419.field_15248, 0.5f, 0.6f);
        // Action bar feedback so they know the move landed.
        player.method_7353(class_2561.method_43470("§5§l◌ INVISIBILITY"), true);
        return true;
    }
}
