package net.belrorex.modes.prophunt;

import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2521;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

import org.jetbrains.annotations.NotNull;

/**
 * Forbidden morph targets. A block state is rejected if it is air, carries a
 * fluid, belongs to one of several vanilla block tags, or its block is an
 * instance of one of two excluded block classes.
 */
public final class MorphBlacklist {

    /**
     * Static-only holder.
     */
    private MorphBlacklist() {}

    /**
     * Checks run in order and the first match rejects the state. A state that passes all of them
     * is allowed.
     */
    public static boolean isBlacklisted(@NotNull class_2680 state) {
        if (state.method_26215()) return true;
        // Any non-empty fluid state rejects the morph, including a waterlogged block.
        if (!state.method_26227().method_15769()) return true;        // fluid or waterlogged
        if (state.method_26164(class_3481.field_16584)) return true;
        if (state.method_26164(class_3481.field_25147)) return true;
        if (state.method_26164(class_3481.field_15504)) return true;
        if (state.method_26164(class_3481.field_15495)) return true;
        if (state.method_26164(class_3481.field_15487)) return true;
        if (state.method_26164(class_3481.field_16443)) return true;
        if (state.method_26164(class_3481.field_15501)) return true;
        if (state.method_26164(class_3481.field_15500)) return true;
        if (state.method_26164(class_3481.field_15492)) return true;

        final class_2248 block = state.method_26204();
        // instanceof also rejects subclasses of these two block classes.
        if (block instanceof class_2521) return true;
        if (block instanceof class_2281) return true;
        return false;
    }
}
