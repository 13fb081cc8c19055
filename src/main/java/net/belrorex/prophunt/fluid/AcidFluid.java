/*
 * Defines the acid fluid as one abstract base with a source variant and a flowing variant, both
 * returning the instances registered in NPHFluids so each knows its counterpart. method_15790
 * turns a fluid state into a state of NPHBlocks.ACID by copying the result of method_15741 into
 * class_2741.field_12538, which links the fluid to its block. Still returns a constant 8 and true
 * from its per-state methods. Flowing adds field_15900 to its state definition and reads the value
 * from each state.
 */
package net.belrorex.prophunt.fluid;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_4538;
import net.belrorex.prophunt.block.NPHBlocks;

/**
 * NPH Acid fluid.
 *
 * <ul>
 *   <li>Kovası yok.</li>
 *   <li>Sonsuz kaynak oluşturmaz.</li>
 * </ul>
 *
 * <p>Sıvı seviyesi {@link class_2741#field_12538} üzerinden
 * block'a verilir.</p>
 */
public abstract class AcidFluid extends class_3609 {

    @Override public class_3611 method_15750() { return NPHFluids.ACID_FLOWING; }
    @Override public class_3611 method_15751()   { return NPHFluids.ACID_STILL;   }

    // ── FluidBlock integration ────────────────────────────────────────────────

    /** Kova item'ı yok. */
    @Override public class_1792 method_15774() { return class_1802.field_8162; }

    /** Kırılan bloğun eşyalarını düşürür. */
    @Override
    protected void method_15730(class_1936 world, class_2338 pos, class_2680 state) {
        // The block entity is fetched only when the state reports having one; otherwise null is
        // passed on.
        class_2586 blockEntity = state.method_31709() ? world.method_8321(pos) : null;
        class_2248.method_9610(state, world, pos, blockEntity);
    }

    /** Başka sıvılarla yer değiştirmez. */
    @Override protected boolean method_15777(class_3610 state, class_1922 world, class_2338 pos, class_3611 fluid, class_2350 direction) { return false; }

    // ── Dinamikler ────────────────────────────────────────────────────────────

    @Override protected int   method_15733(class_4538 world)  { return 1; }
    @Override protected int   method_15739(class_4538 world) { return 8; }
    @Override protected float method_15784() { return 100f; }              // patlamaya dayanıklı

    @Override
    protected class_2680 method_15790(class_3610 fluidState) {
        return NPHBlocks.ACID.method_9564()
                             .method_11657(class_2741.field_12538, method_15741(fluidState));
    }

    /**
     * Still and flowing acid count as the same fluid, and every other fluid gives false.
     */
    @Override public boolean method_15780(class_3611 fluid)       { return fluid == NPHFluids.ACID_STILL
                                                                    || fluid == NPHFluids.ACID_FLOWING; }
    @Override protected boolean method_15737(class_3218 world)           { return false; }
    @Override public int    method_15789(class_4538 world) { return 30; }       // su 5, lava 30

    // ── Still (source) ────────────────────────────────────────────────────────

    public static class Still extends AcidFluid {
        /**
         * Still never adds field_15900 to its states, so it returns a constant instead of reading
         * the property.
         */
        @Override public int method_15779  (class_3610 state) { return 8; }
        @Override public boolean method_15793(class_3610 state) { return true; }
    }

    // ── Flowing ───────────────────────────────────────────────────────────────

    public static class Flowing extends AcidFluid {
        @Override protected void method_15775(class_2689.class_2690<class_3611, class_3610> builder) {
            // The parent's properties are added first and then field_15900, so flowing states
            // carry both.
            super.method_15775(builder);
            builder.method_11667(field_15900);
        }
        /**
         * This works only because the builder above added field_15900 to Flowing's states.
         */
        @Override public int method_15779  (class_3610 state) { return state.method_11654(field_15900); }
        @Override public boolean method_15793(class_3610 state) { return false; }
    }
}
