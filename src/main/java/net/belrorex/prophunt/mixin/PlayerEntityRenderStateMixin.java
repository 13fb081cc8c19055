/*
 * Adds a nullable MorphSnapshot field to each class_10055 render state and exposes it through
 * MorphAwareState: prophunt$apply stores a snapshot, prophunt$reset sets it back to null, and
 * prophunt$snapshot reads it.
 */
package net.belrorex.prophunt.mixin;

import net.minecraft.class_10055;
import net.belrorex.engine.morph.MorphAwareState;
import net.belrorex.engine.morph.api.MorphSnapshot;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10055.class)
public abstract class PlayerEntityRenderStateMixin implements MorphAwareState {

    @Unique
    @Nullable
    private MorphSnapshot prophunt$snapshot;

    @Override
    public void prophunt$reset() {
        this.prophunt$snapshot = null;
    }

    @Override
    public void prophunt$apply(@Nullable MorphSnapshot snapshot) {
        this.prophunt$snapshot = snapshot;
    }

    @Override
    @Nullable
    public MorphSnapshot prophunt$snapshot() {
        return this.prophunt$snapshot;
    }
}
