package net.belrorex.morphhunt.ability;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.belrorex.engine.skill.SkillCooldownService;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Minecraft-event side of the Morph Hunt ability system.
 *
 * <p>Reads, on item and block use, the {@code morphhunt_ability_id} NBT
 * tag off the player's held stack; if present and matches a registered
 * {@link Ability}, dispatches to it.
 *
 * <p>Cooldown is checked / set via the engine-side {@link SkillCooldownService}
 * when it is available.
 */
public final class AbilityHandler {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntAbility");

    /** NBT key on the item stack that carries the ability id string. */
    public static final String ABILITY_ID_NBT_KEY = "morphhunt_ability_id";

    private AbilityHandler() {}

    /** Build a stack carrying the given ability's identity + display name + lore. */
    public static class_1799 buildAbilityStack(Ability ability) {
        // readAbilityId reverses this step. Both sides must use ABILITY_ID_NBT_KEY and the
        // id().toString() form of the id.
        class_1799 stack = new class_1799(ability.icon());
        stack.method_57379(class_9334.field_49631, ability.displayName());
        stack.method_57379(class_9334.field_49632, new class_9290(ability.lore()));
        class_2487 nbt = new class_2487();
        nbt.method_10582(ABILITY_ID_NBT_KEY, ability.id().toString());
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return stack;
    }

    /** Read ability id off a stack, returning null if absent / unparseable. */
    @Nullable
    public static class_2960 readAbilityId(class_1799 stack) {
        class_9279 data = stack.method_58694(class_9334.field_49628);
        // Each missing piece returns null instead of throwing: no custom data, no key, or a value
        // that isn't read as a string.
        if (data == null) return null;
        class_2487 nbt = data.method_57461();
        if (!nbt.method_10545(ABILITY_ID_NBT_KEY)) return null;
        String idStr = nbt.method_10558(ABILITY_ID_NBT_KEY).orElse(null);
        if (idStr == null) return null;
        // An id string that fails to parse is treated as if no id were present.
        try {
            return class_2960.method_12829(idStr);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Hook callbacks — call once during mod init. */
    public static void register() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Client-side calls and non-server players return the pass result untouched. Stacks
            // without an id also fall through in dispatchAbility.
            if (world.method_8608()) return class_1269.field_5811; // server-side only
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;

            class_1799 stack = sp.method_5998(hand);
            return dispatchAbility(sp, hand, stack);
        });

        // Right-clicking a block with an ability item goes through the same
        // dispatch path.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.method_8608()) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            class_1799 stack = sp.method_5998(hand);
            if (readAbilityId(stack) == null) return class_1269.field_5811; // not an ability — let vanilla handle
            return dispatchAbility(sp, hand, stack);
        });

        LOG.info("MorphHunt AbilityHandler registered (UseItem + UseBlock)");
    }

    private static class_1269 dispatchAbility(class_3222 sp, class_1268 hand, class_1799 stack) {
        class_2960 abilityId = readAbilityId(stack);
        if (abilityId == null) return class_1269.field_5811;
        Ability ability = AbilityRegistry.get(abilityId);
        if (ability == null) {
            LOG.warn("Unknown ability id={} on player {}'s stack", abilityId, sp.method_5667());
            return class_1269.field_5811;
        }

        // Cooldown gate via the engine SkillCooldownService.
        BelrorexPlatform platform = BelrorexPlatform.get();
        // With no platform or no cooldown service, both the check and the set are skipped. The
        // ability then has no server-side cooldown, only the client swirl.
        SkillCooldownService cooldowns = platform != null
            ? platform.services().getOrNull(SkillCooldownService.class) : null;
        // Only the id path goes into the key, so ids with the same path in different namespaces
        // share a cooldown. Path leap gives morphhunt.leap.
        String cdKey = "morphhunt." + abilityId.method_12832();
        if (cooldowns != null && cooldowns.isOnCooldown(sp.method_5667(), cdKey)) {
            // Rounds up to whole seconds: 1 ms and 1000 ms both show 1, and 1001 ms shows 2.
            long remSec = (cooldowns.remainingMillis(sp.method_5667(), cdKey) + 999) / 1000;
            sp.method_7353(class_2561.method_43470("§cBu yetenek " + remSec + " saniye sonra hazır."), true);
            return class_1269.field_5814;
        }

        boolean fired;
        try {
            // An exception is logged and handled like a rejection, so no cooldown is set.
            fired = ability.activate(sp, hand, stack);
        } catch (Throwable t) {
            LOG.error("Ability {} threw on activate for {}", abilityId, sp.method_5667(), t);
            return class_1269.field_5814;
        }

        // The cooldown is armed only when activate returns true, as the Ability contract requires.
        if (fired) {
            if (cooldowns != null) {
                cooldowns.set(sp.method_5667(), cdKey, ability.cooldownMillis());
            }
            // Visual cooldown swirl on the client item model.
            long cooldownTicks = ability.cooldownMillis() / 50L;
            sp.method_7357().method_62835(stack, (int) cooldownTicks);
            return class_1269.field_5812;
        }
        return class_1269.field_5814;
    }
}
