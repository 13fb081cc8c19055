/*
 * Registers the acid block under the id belrorex_prophunt:acid around the still acid fluid from
 * NPHFluids, and the static field initializers do the registration when the class is first loaded.
 */
package net.belrorex.prophunt.block;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2404;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.belrorex.prophunt.PropHuntMinigame;
import net.belrorex.prophunt.fluid.NPHFluids;

/**
 * NPH Custom blocks.
 *
 * <ul>
 *   <li>{@link #ACID} — Asidik sıvı bloğu (ışık seviyesi 7).</li>
 * </ul>
 */
public final class NPHBlocks {

    private NPHBlocks() {}

    // ── Acid Block (FluidBlock) ───────────────────────────────────────────────

    public static final class_2960 ACID_ID =
            class_2960.method_60655("belrorex_prophunt", "acid");

    /**
     * This must stay above ACID because static fields initialize top to bottom, and the settings
     * chain below passes this key, which would still be null if the two were swapped.
     */
    public static final class_5321<class_2248> ACID_KEY =
            class_5321.method_29179(class_7924.field_41254, ACID_ID);

    /**
     * Reading NPHFluids.ACID_STILL here initializes NPHFluids first, so the fluid exists before
     * the block that wraps it; the last lambda ignores its state and returns 7.
     */
    public static final class_2248 ACID = class_2378.method_10230(
            class_7923.field_41175,
            ACID_ID,
            new class_2404(
                    NPHFluids.ACID_STILL,
                    class_4970.class_2251.method_9637()
                            .method_63500(ACID_KEY)
                            .method_31710(class_3620.field_15997)
                            .method_51371()
                            .method_9634()
                            .method_9632(100.0f)
                            .method_50012(class_3619.field_15971)
                            .method_42327()
                            .method_51177()
                            .method_9631(state -> 7)
            )
    );

    /** Blokları kaydet. */
    public static void register() {
        // Calling this static method forces class initialization, so the fields above are
        // registered by the time it returns.
        PropHuntMinigame.LOGGER.info("[NPH] Custom blocks kaydedildi: acid (FluidBlock)");
    }
}
