package net.belrorex.modes.morphhunt;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.class_9279;
import net.minecraft.class_9291;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The hunters' "Gelişmiş Pusula": a compass that points at the nearest alive runner in the
 * hunter's own world, through the lodestone tracker component (not bound to a lodestone).
 *
 * <p>One tracker per game. {@link #tick()} runs every tick of RUNNING and updates the targets
 * once a second; a hunter holding the compass also sees the runner's name and distance on the
 * action bar. The compass is found again by its custom data tag, so its name never has to
 * match (and must not contain "Takım Seçici", which the team selector reacts to).</p>
 */
public final class MorphHuntCompassTracker {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntCompass");

    /** Custom data key marking the tracking compass. */
    private static final String TRACKER_NBT_KEY = "morphhunt_tracker";
    /** Ticks between target updates. */
    private static final int UPDATE_INTERVAL_TICKS = 20;

    private final MorphHuntGame game;
    private int ticks;

    public MorphHuntCompassTracker(MorphHuntGame game) {
        this.game = game;
    }

    /** Every tick of RUNNING; points each alive hunter's compass at the nearest runner once a second. */
    public void tick() {
        if (++ticks % UPDATE_INTERVAL_TICKS != 0) return;
        for (UUID uuid : game.participants()) {
            if (game.teamOf(uuid) != MorphHuntTeam.HUNTER || game.livesOf(uuid) <= 0) continue;
            class_3222 hunter = game.serverPlayer(uuid);
            if (hunter == null) continue;
            class_1799 compass = findCompass(hunter);
            if (compass != null) point(hunter, compass);
        }
    }

    /** Gives the hunter the compass unless they already carry one (a vetoed death keeps the inventory). */
    public void giveCompass(class_3222 hunter) {
        if (findCompass(hunter) != null) return;
        class_1799 compass = new class_1799(class_1802.field_8251);
        compass.method_57379(class_9334.field_49631, class_2561.method_43470("§c§lGelişmiş Pusula")
                .method_27695(class_124.field_1061, class_124.field_1067));
        class_2487 nbt = new class_2487();
        nbt.method_10582(TRACKER_NBT_KEY, "hunter");
        compass.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        // The first empty slot, so nothing the hunter carries is overwritten.
        var inv = hunter.method_31548();
        for (int slot = 0; slot < inv.method_5439(); slot++) {
            if (!inv.method_5438(slot).method_7960()) continue;
            inv.method_5447(slot, compass);
            point(hunter, compass);
            hunter.method_7353(class_2561.method_43470("§c§lGelişmiş Pusula §7verildi. §eEn yakın runner'ı gösterir."), false);
            return;
        }
        LOG.warn("No free slot for the tracking compass of {}", hunter.method_5667());
    }

    /** Removes the tracking compass (and only it) from the player's inventory. */
    public void removeCompass(class_3222 player) {
        var inv = player.method_31548();
        for (int slot = 0; slot < inv.method_5439(); slot++) {
            if (isCompass(inv.method_5438(slot))) inv.method_5447(slot, class_1799.field_8037);
        }
    }

    private void point(class_3222 hunter, class_1799 compass) {
        class_3222 target = nearestRunner(hunter);
        if (target == null) {
            // No runner in this world: the needle spins.
            compass.method_57379(class_9334.field_49614, new class_9291(Optional.empty(), false));
            return;
        }
        compass.method_57379(class_9334.field_49614, new class_9291(
                Optional.of(new class_4208(target.method_51469().method_27983(), target.method_24515())), false));
        if (isCompass(hunter.method_5998(class_1268.field_5808))) {
            int distance = (int) Math.sqrt(target.method_73189().method_1025(hunter.method_73189()));
            hunter.method_7353(class_2561.method_43470("§c➤ " + target.method_5477().getString()
                    + " §7— §f" + distance + " blok"), true);
        }
    }

    private @Nullable class_3222 nearestRunner(class_3222 hunter) {
        class_3222 best = null;
        double bestSq = Double.MAX_VALUE;
        for (UUID uuid : game.participants()) {
            if (game.teamOf(uuid) != MorphHuntTeam.RUNNER || game.livesOf(uuid) <= 0) continue;
            class_3222 runner = game.serverPlayer(uuid);
            if (runner == null || runner.method_51469() != hunter.method_51469()) continue;
            double sq = runner.method_73189().method_1025(hunter.method_73189());
            if (sq < bestSq) {
                bestSq = sq;
                best = runner;
            }
        }
        return best;
    }

    private static @Nullable class_1799 findCompass(class_3222 player) {
        var inv = player.method_31548();
        for (int slot = 0; slot < inv.method_5439(); slot++) {
            class_1799 stack = inv.method_5438(slot);
            if (isCompass(stack)) return stack;
        }
        return null;
    }

    private static boolean isCompass(class_1799 stack) {
        if (stack.method_7960() || stack.method_7909() != class_1802.field_8251) return false;
        class_9279 data = stack.method_58694(class_9334.field_49628);
        return data != null && data.method_57461().method_10545(TRACKER_NBT_KEY);
    }
}
