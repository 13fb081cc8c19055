/*
 * Runner ability that works only inside a Morph Hunt match. It finds every hunter with lives left
 * near the runner and applies two 3-second effects to each. It then draws a particle ring at the
 * pulse radius, plays a sound and reports how many hunters were hit. The match, found by the
 * runner's UUID, also supplies each candidate's team and lives.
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
 * Runner ability: applies a 3-second debuff to every living HUNTER
 * within 10 blocks. On activation we also paint a snowflake particle
 * ring and play a sound.
 */
public final class FreezePulseAbility implements Ability {

    public static final FreezePulseAbility INSTANCE = new FreezePulseAbility();

    private static final class_2960 ID = class_2960.method_60655("morphhunt", "freeze_pulse");

    /**
     * Half-width in blocks of the square search box and also the radius of the particle ring, so
     * the ring marks the reach straight out along x or z, while the box reaches farther toward its
     * corners.
     */
    private static final int FREEZE_RADIUS = 10;
    /**
     * 3 s × 20 ticks = 60 ticks, shared by both effects.
     */
    private static final int FREEZE_TICKS = 3 * 20;

    private FreezePulseAbility() {}

    @Override
    @NotNull
    public class_2960 id() { return ID; }

    @Override
    @NotNull
    public class_2561 displayName() {
        return class_2561.method_43470("§b§l❄ Freeze Pulse")
            .method_27695(class_124.field_1075, class_124.field_1067);
    }

    @Override
    @NotNull
    public class_1792 icon() { return class_1802.field_8081; }

    @Override
    @NotNull
    public List<class_2561> lore() {
        return List.of(
            class_2561.method_43470("§7Yakındaki hunter'ları dondurur"),
            class_2561.method_43470("§7Menzil: §e10 blok §7| Süre: §e3sn"),
            class_2561.method_43470("§7Cooldown: §c90sn")
        );
    }

    @Override
    public long cooldownMillis() { return 90_000L; }

    @Override
    public boolean activate(@NotNull class_3222 runner, @NotNull class_1268 hand, @NotNull class_1799 stack) {
        // A null match means the runner isn't in a Morph Hunt game, so nobody is frozen, no
        // particles or sound play, and activate returns false.
        MorphHuntGame game = MorphHuntGame.gameOf(runner.method_5667());
        if (game == null) {
            runner.method_7353(
                class_2561.method_43470("§cBu yetenek sadece Morph Hunt maçında kullanılabilir."), true);
            return false;
        }
        class_3218 world = runner.method_51469();
        // The runner's box grown by FREEZE_RADIUS on every side; a hunter counts when their own
        // box overlaps it.
        class_238 searchBox = runner.method_5829().method_1014(FREEZE_RADIUS);
        int hitCount = 0;
        for (class_3222 target : world.method_18456()) {
            if (target == runner) continue;
            if (target.method_51469() != world) continue;
            if (!target.method_5829().method_994(searchBox)) continue;
            // Only HUNTER passes; runners and any other team value are skipped.
            if (game.teamOf(target.method_5667()) != MorphHuntTeam.HUNTER) continue;
            // Hunters with zero or fewer lives count as out and are left alone.
            if (game.livesOf(target.method_5667()) <= 0) continue;
            // Slowness at amplifier 6 plus a second effect at amplifier 200,
            // both for 3 sec with particles hidden and the icon shown.
            target.method_6092(new class_1293(class_1294.field_5909, FREEZE_TICKS, 6, false, false, true));
            target.method_6092(new class_1293(class_1294.field_5913, FREEZE_TICKS, 200, false, false, true));
            target.method_7353(class_2561.method_43470("§b§l❄ Donduruldu! (3sn)"), true);
            hitCount++;
        }

        // Ring of 24 particle bursts at radius 10 around the runner.
        for (int i = 0; i < 24; i++) {
            // Steps of 2π/24 (15°); e.g. i = 6 gives π/2, so dx = 0 and dz = 10, the point
            // straight along +z.
            double angle = i * Math.PI * 2 / 24;
            double dx = Math.cos(angle) * FREEZE_RADIUS;
            double dz = Math.sin(angle) * FREEZE_RADIUS;
            world.method_65096(class_2398.field_28013,
                runner.method_23317() + dx, runner.method_23318() + 0.5, runner.method_23321() + dz,
                3, 0.1, 0.2, 0.1, 0.0);
        }
        world.method_43128(null, runner.method_23317(), runner.method_23318(), runner.method_23321(),
            class_3417.field_15081, class_3419.field_15248, 1.2f, 0.6f);

        // The count is reported even when it is 0, and activation still returns true, since the
        // ring and sound have already played.
        runner.method_7353(
            class_2561.method_43470("§b§l❄ FREEZE PULSE §7— " + hitCount + " hedef"), true);
        return true;
    }
}
