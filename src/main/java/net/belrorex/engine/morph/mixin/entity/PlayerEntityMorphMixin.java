/*
 * Stores the morph block in the entity's data tracker as an Optional, where empty means unmorphed.
 * Reads go straight to the tracker. setMorphBlock writes only on a real change and then draws a
 * fresh generation from a counter shared by all players. PlayerEntityHitShapeMixin compares that
 * generation to invalidate its cached shape.
 */
package net.belrorex.engine.morph.mixin.entity;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1657;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.belrorex.engine.morph.MorphDebug;
import net.belrorex.engine.morph.api.MorphAware;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a synced {@link class_2680} slot to {@link class_1657} holding the block the player is
 * morphed into, plus a generation number that changes whenever that block changes.
 */
@Mixin(class_1657.class)
public abstract class PlayerEntityMorphMixin implements MorphAware {

    /**
     * Registered once against class_1657, so every instance shares this slot id. A default must
     * still be added in method_5693 before it is read.
     */
    @Unique
    private static final class_2940<Optional<class_2680>> PROPHUNT_MORPH_BLOCK =
        class_2945.method_12791(class_1657.class, class_2943.field_42236);

    /**
     * Static and atomic, so generations drawn by different players or threads do not repeat until
     * the int wraps.
     */
    @Unique
    private static final AtomicInteger PROPHUNT_GEN_COUNTER = new AtomicInteger(1);

    /**
     * Drawn at construction, so two players never start with the same generation.
     */
    @Unique
    private int prophunt$generation = PROPHUNT_GEN_COUNTER.getAndIncrement();

    @Inject(method = "method_5693", at = @At("TAIL"))
    private void prophunt$initMorphTracker(class_2945.class_9222 builder, CallbackInfo ci) {
        // The empty default makes every new player start unmorphed.
        builder.method_56912(PROPHUNT_MORPH_BLOCK, Optional.empty());
        if (MorphDebug.isTrace())
            MorphDebug.trace("DataTracker slot installed on {}", ((class_1657) (Object) this).getClass().getSimpleName());
    }

    @Override
    public boolean prophunt$isMorphed() {
        return ((class_1657) (Object) this).method_5841().method_12789(PROPHUNT_MORPH_BLOCK).isPresent();
    }

    @Override
    public @Nullable class_2680 prophunt$getMorphBlock() {
        return ((class_1657) (Object) this).method_5841().method_12789(PROPHUNT_MORPH_BLOCK).orElse(null);
    }

    @Override
    public void prophunt$setMorphBlock(@Nullable class_2680 state) {
        class_1657 self = (class_1657) (Object) this;
        Optional<class_2680> current = self.method_5841().method_12789(PROPHUNT_MORPH_BLOCK);
        Optional<class_2680> next = state == null ? Optional.empty() : Optional.of(state);
        // Optional.equals compares the contained blocks with equals. Setting the same block again
        // therefore skips both the tracker write and a new generation.
        if (current.equals(next)) return;
        self.method_5841().method_12778(PROPHUNT_MORPH_BLOCK, next);
        // The generation is a plain field, not a tracker slot, so it moves only where this method
        // runs. A block arriving through tracker sync leaves it unchanged.
        prophunt$generation = PROPHUNT_GEN_COUNTER.getAndIncrement();
        if (MorphDebug.isTrace())
            MorphDebug.trace("setMorphBlock {} -> {} (gen={})", self.method_5477().getString(), state, prophunt$generation);
    }

    @Override
    public int prophunt$getMorphGeneration() {
        return prophunt$generation;
    }
}
