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
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.belrorex.morphhunt.ability.Ability;

import org.jetbrains.annotations.NotNull;

/**
 * Mobility ability: launches the player upward by setting the vertical
 * velocity to 1.4 while keeping the horizontal motion.
 *
 * <p>A 3-second Slow Falling effect lets the player land safely.</p>
 */
public final class LeapAbility implements Ability {

    /**
     * The only instance; the constructor is private.
     */
    public static final LeapAbility INSTANCE = new LeapAbility();

    private static final class_2960 ID = class_2960.method_60655("morphhunt", "leap");

    private LeapAbility() {}

    @Override
    @NotNull
    public class_2960 id() { return ID; }

    @Override
    @NotNull
    public class_2561 displayName() {
        return class_2561.method_43470("§e§l↑ Leap")
            .method_27695(class_124.field_1054, class_124.field_1067);
    }

    @Override
    @NotNull
    public class_1792 icon() { return class_1802.field_8073; }

    @Override
    @NotNull
    public List<class_2561> lore() {
        return List.of(
            class_2561.method_43470("§7Yüksek bir zıplama"),
            class_2561.method_43470("§7Düşüş hasarı yok §e3sn"),
            class_2561.method_43470("§7Cooldown: §c2dk")
        );
    }

    /**
     * 120 000 ms is 2 minutes.
     */
    @Override
    public long cooldownMillis() { return 120_000L; }

    @Override
    public boolean activate(@NotNull class_3222 player, @NotNull class_1268 hand, @NotNull class_1799 stack) {
        // Keep horizontal motion, replace vertical with a strong upward kick.
        class_243 v = player.method_18798();
        // The vertical speed is set to 1.4 whatever it was before, so a falling player gets the
        // same upward kick. There is no ground check, so leaping in mid-air also works.
        player.method_18800(v.field_1352, 1.4, v.field_1350);
        // Reset fall distance and send the new motion to the client immediately.
        player.field_6017 = 0.0;
        player.field_13987.method_14364(new class_2743(player));
        // The slow-falling effect below lasts 60 ticks, which is 3 seconds.
        class_3218 world = player.method_51469();
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14702, class_3419.field_15248, 1.0f, 1.0f);
        // 3-second "no fall damage" buff so the player can land safely.
        player.method_6092(new class_1293(class_1294.field_5906, 60, 0, false, false, true));
        world.method_65096(class_2398.field_11248,
            player.method_23317(), player.method_23318() + 0.5, player.method_23321(),
            30, 0.4, 0.2, 0.4, 0.1);
        player.method_7353(class_2561.method_43470("§e§l↑ LEAP"), true);
        // Always returns true.
        return true;
    }
}
