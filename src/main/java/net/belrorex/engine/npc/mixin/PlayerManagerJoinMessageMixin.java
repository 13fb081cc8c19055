package net.belrorex.engine.npc.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.belrorex.engine.npc.FakeNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Suppresses the vanilla "X joined the game" message for {@link FakeNpc}
 * players. Wraps the {@code broadcast(Text, boolean)} call in the player
 * manager's connect handler and drops it only when the connecting player
 * is a {@link FakeNpc}.
 */
@Mixin(class_3324.class)
public abstract class PlayerManagerJoinMessageMixin {

    /**
     * Every method_43514 call inside method_14570 is wrapped, so any such broadcast in that method
     * is dropped for a FakeNpc, not only the join line.
     */
    @WrapOperation(
            method = "method_14570",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_3324;method_43514(Lnet/minecraft/class_2561;Z)V"
            )
    )
    private void belrorex$skipJoinChatForNpc(
            class_3324 self,
            class_2561 message,
            boolean overlay,
            Operation<Void> original,
            @Local(argsOnly = true) class_3222 player
    ) {
        // Skipping original.call drops the broadcast entirely. The rest of the connect handler
        // still runs for the NPC.
        if (player instanceof FakeNpc) return; // drop the chat broadcast
        original.call(self, message, overlay);
    }
}
