/*
 * Registers nine taunt sound events, taunts.1 to taunts.9 in the belrorex_prophunt namespace, into
 * the registry at class_7923.field_41172, and publishes them in the same order both as an array
 * and as an unmodifiable list.
 */
package net.belrorex.prophunt.sound;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;
import net.belrorex.prophunt.PropHuntMinigame;

//taunt seslerini ses kayıt defterine kaydeder
public final class NPHSounds {

    private NPHSounds() {}

    public static final class_3414[] TAUNTS = new class_3414[9];

    /**
     * This stays an empty list, not null, until register() has run.
     */
    public static List<class_3414> TAUNT_LIST = List.of();

    public static void register() {
        List<class_3414> taunts = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            class_3414 event = registerSound("taunts." + i);
            // Index i - 1 puts taunts.1 in TAUNTS[0] and taunts.9 in TAUNTS[8].
            TAUNTS[i - 1] = event;
            taunts.add(event);
        }
        TAUNT_LIST = List.copyOf(taunts);
        PropHuntMinigame.LOGGER.info("Custom taunt sesleri yüklendi: {} adet", TAUNT_LIST.size());
    }

    private static class_3414 registerSound(String name) {
        class_2960 id = class_2960.method_60655("belrorex_prophunt", name);
        class_3414 event = class_3414.method_47908(id);
        // The event that the registry call returns is the one stored in both TAUNTS and
        // TAUNT_LIST.
        return class_2378.method_10230(class_7923.field_41172, id, event);
    }
}
