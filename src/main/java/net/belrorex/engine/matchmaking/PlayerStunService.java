package net.belrorex.engine.matchmaking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Holds players in place for a number of ticks (PropHunt's hunters while the props hide):
 * slowness and blindness, and a snap back to the anchor when they drift. A stun ends on its own
 * or through {@link #release}.
 */
public final class PlayerStunService {

    private static final class Stun {
        final class_243 anchor;
        int ticksLeft;

        Stun(class_243 anchor, int ticksLeft) {
            this.anchor = anchor;
            this.ticksLeft = ticksLeft;
        }
    }

    private final Map<UUID, Stun> stuns = new HashMap<>();
    @Nullable private MinecraftServer server;

    public void stun(class_3222 player, int ticks) {
        server = player.method_51469().method_8503();
        stuns.put(player.method_5667(), new Stun(player.method_73189(), ticks));
        player.method_6092(new class_1293(class_1294.field_5909, ticks, 6, false, false, false));
        player.method_6092(new class_1293(class_1294.field_5919, ticks, 0, false, false, false));
        player.method_7353(class_2561.method_43470("§cAvın başlamasını bekle!"), true);
    }

    /** Ends the stun now; nothing happens for a player who is not stunned. */
    public void release(UUID uuid) {
        if (stuns.remove(uuid) == null || server == null) return;
        class_3222 player = server.method_3760().method_14602(uuid);
        if (player != null) clearEffects(player);
    }

    public void tick(MinecraftServer server) {
        for (UUID uuid : new ArrayList<>(stuns.keySet())) {
            Stun stun = stuns.get(uuid);
            class_3222 player = server.method_3760().method_14602(uuid);
            if (--stun.ticksLeft <= 0) {
                stuns.remove(uuid);
                if (player != null) clearEffects(player);
                continue;
            }
            if (player == null) continue;
            // 0.04 is the square of the 0.2-block drift allowed before the snap back.
            if (player.method_73189().method_1025(stun.anchor) > 0.04) {
                player.method_48105(player.method_51469(), stun.anchor.field_1352, stun.anchor.field_1351,
                        stun.anchor.field_1350, Set.of(), player.method_36454(), player.method_36455(), true);
            }
            player.method_18800(0, 0, 0);
            player.field_64356 = true;
        }
    }

    private static void clearEffects(class_3222 player) {
        player.method_6016(class_1294.field_5909);
        player.method_6016(class_1294.field_5919);
    }
}
