/*
 * Hunter ability that works only inside a Morph Hunt match. It gives every runner with lives left
 * within 20 blocks a 5-second effect and a chat warning, then plays a particle burst and a sound
 * at the hunter and reports how many runners were hit. Candidates are the players of the hunter's
 * world, and each one's team and lives are read from the match found by the hunter's UUID. Only
 * the targets' team is checked; the user's own team is not checked here.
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
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.belrorex.modes.morphhunt.MorphHuntGame;
import net.belrorex.modes.morphhunt.MorphHuntTeam;
import net.belrorex.morphhunt.ability.Ability;

import org.jetbrains.annotations.NotNull;

/**
 * Hunter ability: lights up every living RUNNER within 20 blocks
 * for 5 seconds. On activation we apply a Glowing effect to each
 * detected runner and show a particle burst at the hunter's position.
 */
public final class RevealPulseAbility implements Ability {

    public static final RevealPulseAbility INSTANCE = new RevealPulseAbility();

    private static final class_2960 ID = class_2960.method_60655("morphhunt", "reveal_pulse");

    /**
     * Half-width in blocks of the square search box.
     */
    private static final int DETECT_RADIUS = 20;
    /** Glow duration in ticks (5 seconds). */
    private static final int EFFECT_DURATION_TICKS = 5 * 20;

    private RevealPulseAbility() {}

    @Override
    @NotNull
    public class_2960 id() { return ID; }

    @Override
    @NotNull
    public class_2561 displayName() {
        return class_2561.method_43470("§c§l⚡ Reveal Pulse")
            .method_27695(class_124.field_1061, class_124.field_1067);
    }

    @Override
    @NotNull
    public class_1792 icon() { return class_1802.field_27070; }

    @Override
    @NotNull
    public List<class_2561> lore() {
        return List.of(
            class_2561.method_43470("§7Yakındaki kaçakları aydınlatır"),
            class_2561.method_43470("§7Menzil: §e20 blok §7| Süre: §e5sn"),
            class_2561.method_43470("§7Cooldown: §c40sn")
        );
    }

    @Override
    public long cooldownMillis() { return 40_000L; }

    @Override
    public boolean activate(@NotNull class_3222 hunter, @NotNull class_1268 hand, @NotNull class_1799 stack) {
        MorphHuntGame game = MorphHuntGame.gameOf(hunter.method_5667());
        // Null means this player is in no match; the method stops before touching any target and
        // returns false.
        if (game == null) {
            hunter.method_7353(
                class_2561.method_43470("§cBu yetenek sadece Morph Hunt maçında kullanılabilir."), true);
            return false;
        }

        class_3218 world = hunter.method_51469();
        // The hunter's box grown by 20 blocks on each side; a runner counts if their box overlaps
        // it, so the reach toward the corners exceeds 20 blocks.
        class_238 searchBox = hunter.method_5829().method_1014(DETECT_RADIUS);
        int hitCount = 0;
        for (class_3222 target : world.method_18456()) {
            if (target == hunter) continue;
            if (target.method_51469() != world) continue;
            if (!target.method_5829().method_994(searchBox)) continue;
            // Only RUNNER passes, so other hunters and any other team value are skipped.
            if (game.teamOf(target.method_5667()) != MorphHuntTeam.RUNNER) continue;
            // Runners with zero or fewer lives are skipped.
            if (game.livesOf(target.method_5667()) <= 0) continue;
            // Glowing with particles hidden and the icon shown.
            target.method_6092(new class_1293(class_1294.field_5912, EFFECT_DURATION_TICKS, 0, false, false, true));
            // Chat warning to the runner so they know they were hit.
            target.method_7353(
                class_2561.method_43470("§c⚠ Bir hunter REVEAL kullandı!"), false);
            // Counted only after the effect and the warning were both sent.
            hitCount++;
        }

        // Particle burst and sound on the hunter's location regardless of hit count.
        world.method_65096(class_2398.field_29645,
            hunter.method_23317(), hunter.method_23318() + 1.0, hunter.method_23321(),
            40, 1.5, 0.5, 1.5, 0.1);
        world.method_43128(null, hunter.method_23317(), hunter.method_23318(), hunter.method_23321(),
            class_3417.field_15155, class_3419.field_15248, 1.0f, 0.8f);

        // Shown on the action bar even when hitCount is 0; activation still returns true then.
        hunter.method_7353(
            class_2561.method_43470("§c§l⚡ REVEAL PULSE §7— " + hitCount + " runner görüldü"), true);
        return true;
    }
}
