/*
 * Registers the still and flowing acid fluids as belrorex_prophunt:acid_still and
 * belrorex_prophunt:acid_flowing when the class is first initialized.
 */
package net.belrorex.prophunt.fluid;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3609;
import net.minecraft.class_7923;
import net.belrorex.prophunt.PropHuntMinigame;

/**
 * NPH Custom fluids — Asidik sıvı.
 */
public final class NPHFluids {

    private NPHFluids() {}

    // ── Acid Fluid ────────────────────────────────────────────────────────────

    public static final class_3609 ACID_STILL    = class_2378.method_10230(
            class_7923.field_41173,
            class_2960.method_60655("belrorex_prophunt", "acid_still"),
            new AcidFluid.Still()
    );

    /**
     * This is registered right after ACID_STILL, and AcidFluid refers back to both constants.
     */
    public static final class_3609 ACID_FLOWING  = class_2378.method_10230(
            class_7923.field_41173,
            class_2960.method_60655("belrorex_prophunt", "acid_flowing"),
            new AcidFluid.Flowing()
    );
    /** Fluid'ları kaydet. */
    public static void register() {
        // Calling this static method forces the static registrations above to run before it
        // returns.
        PropHuntMinigame.LOGGER.info("[NPH] Custom fluids kaydedildi: acid_still + acid_flowing");
    }
}
