/*
 * Intercepts the first dimension-key argument of class_3360's method_14745 at its head and swaps
 * any key in the belrorex_prophunt namespace for the field_25179 key of class_1937, so the rest of
 * that method only ever sees that replacement.
 */
package net.belrorex.prophunt.mixin;

import net.minecraft.class_1937;
import net.minecraft.class_3360;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Replaces dimension keys in the belrorex_prophunt namespace with the Overworld key
 * before they reach the FeatureUpdater.
 */

@Mixin(class_3360.class)
public class FeatureUpdaterMixin {

    @ModifyVariable(
            method = "method_14745",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static class_5321<class_1937> nph$substituteUnknownDimension(class_5321<class_1937> dimension) {
        // A null key passes through unchanged, and only the namespace is compared, so every path
        // under belrorex_prophunt is replaced.
        if (dimension != null && "belrorex_prophunt".equals(dimension.method_29177().method_12836())) {
            return class_1937.field_25179;
        }
        return dimension;
    }
}
