package net.belrorex.engine.morph;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_6880;

import org.jetbrains.annotations.NotNull;

/**
 * Plays a random taunt sound at the player's position, audible to everyone nearby, at most once per
 * {@link #TAUNT_COOLDOWN_MS} per player. With no sounds set, taunts do nothing.
 */
public final class MorphTauntService {

    /** Minimum ms between taunts per player. */
    private static final long TAUNT_COOLDOWN_MS = 5_000L;

    private volatile List<class_6880<class_3414>> sounds;

    /** Rate-limit: last taunt time per player. */
    private final HashMap<UUID, Long> lastTaunt = new HashMap<>();

    public MorphTauntService(@NotNull List<class_6880<class_3414>> sounds) {
        this.sounds = List.copyOf(sounds);
    }

    public void setSounds(@NotNull List<class_6880<class_3414>> sounds) {
        this.sounds = List.copyOf(sounds);
    }

    /** @return {@code true} only when a sound was played */
    public boolean playTaunt(@NotNull class_3222 player) {
        List<class_6880<class_3414>> list = sounds;
        if (list.isEmpty()) return false;
        long now = System.currentTimeMillis();
        Long last = lastTaunt.get(player.method_5667());
        if (last != null && now - last < TAUNT_COOLDOWN_MS) return false;
        lastTaunt.put(player.method_5667(), now);

        class_6880<class_3414> sound = list.get(ThreadLocalRandom.current().nextInt(list.size()));
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                sound.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
        return true;
    }
}
