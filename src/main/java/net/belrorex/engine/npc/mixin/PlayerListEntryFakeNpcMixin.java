package net.belrorex.engine.npc.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_2703;
import net.minecraft.class_3222;
import net.belrorex.engine.npc.FakeNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hides {@link FakeNpc} players from the vanilla TAB list.
 *
 * <p>In the player-list entry constructor taking a player, the constant
 * {@code 1} is replaced with {@code 0} when the player is a {@link FakeNpc},
 * so the entry is sent as unlisted.
 */
@Mixin(class_2703.class_2705.class)
public abstract class PlayerListEntryFakeNpcMixin {

    /**
     * No ordinal is given, so every int constant 1 in this constructor is replaced. A second
     * literal 1 there would also become 0 for fake NPCs.
     */
    @ModifyExpressionValue(
            method = "<init>(Lnet/minecraft/class_3222;)V",
            at = @At(value = "CONSTANT", args = "intValue=1")
    )
    private static int belrorex$forceUnlistedForFakeNpc(
            int original,
            @Local(argsOnly = true) class_3222 player
    ) {
        // Players other than FakeNpc keep the original value.
        return (player instanceof FakeNpc) ? 0 : original;
    }
}
