/*
 * Sets up the client side of the morph and acid features. One render handler is shared by both
 * acid fluids. Morph sync payloads are written into MorphClientCache, and the matching entity's
 * dimensions are then recomputed. Movement and HUD hooks are installed, and the block morph
 * renderer is added to the renderer registry. A key binding that defaults to F sends a snap
 * request on each press. onInitializeClient runs these steps once, in the order shown.
 */
package net.belrorex.prophunt.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.SimpleFluidRenderHandler;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.belrorex.engine.morph.MorphClientCache;
import net.belrorex.engine.morph.MorphSnapRequestPayload;
import net.belrorex.engine.morph.MorphSyncPayload;
import net.belrorex.engine.morph.client.MorphActionBarHud;
import net.belrorex.engine.morph.motion.MorphMovementTracker;
import net.belrorex.engine.morph.render.BlockMorphRenderer;
import net.belrorex.engine.morph.render.MorphRendererRegistry;
import net.belrorex.prophunt.PropHuntMinigame;
import net.belrorex.prophunt.fluid.NPHFluids;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side entry point for the PropHunt mini-game.
 *
 * <ul>
 *   <li>Acid fluid texture registration</li>
 *   <li>{@link MorphSyncPayload} → {@link MorphClientCache}</li>
 *   <li>{@link MorphMovementTracker#installHooks()}</li>
 *   <li>{@link BlockMorphRenderer} registered globally</li>
 *   <li>{@link MorphActionBarHud#installHooks()} — action-bar HUD</li>
 *   <li>"F" tuşu — snap isteği gönderir</li>
 * </ul>
 */
public class PropHuntClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        PropHuntMinigame.LOGGER.info("PropHunt client initialising...");

        // ── Acid fluid skin registration ──────────────────────────────────────
        registerFluidRendering();

        // ── Morph sync receiver ────────────────────────────────────────────────
        registerMorphSyncReceiver();

        // ── Movement tracker ──────────────────────────────────────────────────
        MorphMovementTracker.installHooks();

        // ── BlockMorphRenderer ────────────────────────────────────────────────
        MorphRendererRegistry.INSTANCE.register(BlockMorphRenderer.INSTANCE);

        // ── HUD: action bar ───────────────────────────────────────────────────
        MorphActionBarHud.installHooks();

        // ── Snap key binding ──────────────────────────────────────────────────
        registerSnapKeyBinding();
    }

    /**
     * The network handler only schedules work with client().execute, so the cache update and the
     * world lookup run on the client thread instead of the networking thread.
     */
    private void registerMorphSyncReceiver() {
        ClientPlayNetworking.registerGlobalReceiver(MorphSyncPayload.ID,
                (payload, context) -> context.client().execute(() -> {
                    // The cache is updated before the dimension refresh below, so the
                    // recalculation sees the new morph state; the update happens even when the
                    // entity cannot be found.
                    MorphClientCache.apply(
                            payload.entityId(),
                            payload.state(),
                            payload.teamColor());
                    // Recalculate the entity's dimensions for the new morph state
                    if (context.client().field_1687 != null) {
                        // field_1687 is null-checked first, and an id that resolves to no entity
                        // is skipped, so a payload for an entity not loaded yet only fills the
                        // cache.
                        class_1297 e =
                                context.client().field_1687.method_8469(payload.entityId());
                        if (e != null) e.method_18382();
                    }
                }));
    }

    private void registerSnapKeyBinding() {
        class_304.class_11900 morphCategory =
                class_304.class_11900.method_74698(class_2960.method_60655("belrorex_prophunt", "morph"));

        class_304 snapKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.belrorex.morph.snap",
                        GLFW.GLFW_KEY_F,
                        morphCategory));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Draining method_1436 in a loop turns every press queued since the last tick into its
            // own request, so quick repeated presses are not merged into one.
            while (snapKey.method_1436()) {
                // Presses made while field_1687 or field_1724 is null are still consumed by the
                // loop but send nothing.
                if (client.field_1687 != null && client.field_1724 != null) {
                    ClientPlayNetworking.send(new MorphSnapRequestPayload());
                }
            }
        });

        PropHuntMinigame.LOGGER.info("Morph snap key binding registered (default: F)");
    }

    // ── Fluid rendering ───────────────────────────────────────────────────────

    private void registerFluidRendering() {
        class_2960 stillTex = class_2960.method_60655("belrorex_prophunt", "block/acid_still");
        class_2960 flowTex  = class_2960.method_60655("belrorex_prophunt", "block/acid_flow");
        // The lower three bytes 0x44, 0xCC and 0x44 make green the strongest channel, and 0xFF
        // fills the top byte.
        int acidTint    = 0xFF44CC44;

        SimpleFluidRenderHandler renderer =
                new SimpleFluidRenderHandler(stillTex, flowTex, acidTint);

        // Still and flowing acid each need their own registration even though they share one
        // handler, so both forms render with the same textures and tint.
        FluidRenderHandlerRegistry.INSTANCE
                .register(NPHFluids.ACID_STILL,    renderer);
        FluidRenderHandlerRegistry.INSTANCE
                .register(NPHFluids.ACID_FLOWING,  renderer);
    }
}
