package net.belrorex.engine.npc;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_270;
import net.minecraft.class_2703;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8113;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.npc.skin.Skin;
import net.belrorex.engine.npc.skin.SkinRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the runtime registry of spawned NPCs + their holograms + textures.
 *
 * <p>Holds the live entity references; spawns and removals are mirrored
 * into the persistence service when one has been injected.
 *
 * <p>Skins are passed in by name when spawning. Without a custom skin
 * the entity falls back to the default look.
 */
public final class NpcService {

    static final Logger LOG = LoggerFactory.getLogger("BelrorexNpc");

    /** Diagnostic-only logger for the SkinApply category. */
    private static final Logger SKIN_APPLY_LOG = LoggerFactory.getLogger("SkinApply");

    /** Hologram sits this many blocks above the NPC's feet. */
    private static final double HOLOGRAM_Y_OFFSET = 2.2;

    /**
     * Server-side scoreboard team that suppresses name tags for every
     * member. Every NPC holder name is assigned to this {@code NEVER}
     * team at spawn so clients stop drawing the floating name label.
     */
    public static final String NPC_TEAM_NAME = "belrorex_npc_hidden";

    private final NpcBehaviorRegistry behaviorRegistry;

    /**
     * Persistence sidecar. Volatile so a late injection is visible to
     * the thread that reads it during {@link #spawn}.
     */
    @Nullable private volatile NpcPersistenceService persistence;

    /**
     * Texture registry — nullable; null means "use default skin".
     * Volatile so the field assignment in {@link #setSkinRegistry} is
     * visible to the spawn path on whatever thread calls it.
     */
    @Nullable private volatile SkinRegistry skinRegistry;

    /**
     * Live NPCs keyed by their GameProfile UUID. NPCs spawned via
     * {@link #spawnFromPersistence} keep the UUID they were stored with.
     */
    private final Map<UUID, Tracked> npcs = new ConcurrentHashMap<>();

    public NpcService(@NotNull NpcBehaviorRegistry behaviorRegistry) {
        this.behaviorRegistry = behaviorRegistry;
    }

    /** Inject the SkinRegistry. */
    public void setSkinRegistry(@Nullable SkinRegistry skinRegistry) {
        this.skinRegistry = skinRegistry;
    }

    /** Inject the persistence sidecar. */
    public void setPersistence(@NotNull NpcPersistenceService persistence) {
        this.persistence = persistence;
    }

    /**
     * Record bundle for a spawned NPC: the entity, its hologram, the
     * behaviour key, the skin name and the custom label.
     */
    public record Tracked(
            @NotNull NpcEntity npc,
            @Nullable class_8113.class_8123 hologram,
            @NotNull String behaviorKey,
            @Nullable String skinName,              // null = default skin
            @Nullable String customLabel            // null = behavior's hologram only
    ) {}

    /**
     * Spawn without a skin → falls back to the default skin.
     */
    public Tracked spawn(@NotNull MinecraftServer server,
                          @NotNull class_3218 world,
                          @NotNull class_243 pos,
                          float yaw, float pitch,
                          @NotNull String name,
                          @NotNull String behaviorKey) {
        return spawn(server, world, pos, yaw, pitch, name, behaviorKey, null, null);
    }

    /** Spawn with a registered skin name (no admin-supplied label). */
    public Tracked spawn(@NotNull MinecraftServer server,
                          @NotNull class_3218 world,
                          @NotNull class_243 pos,
                          float yaw, float pitch,
                          @NotNull String name,
                          @NotNull String behaviorKey,
                          @Nullable String skinName) {
        return spawn(server, world, pos, yaw, pitch, name, behaviorKey, skinName, null);
    }

    /**
     * Spawn a fresh NPC at the given location/orientation using the
     * named behavior. Returns the resulting tracked NPC; throws
     * {@link IllegalArgumentException} if the behavior key is unknown.
     *
     * <p>Accepts an optional {@code customLabel} that is rendered on its
     * own line above the behavior's hologram text. When
     * {@code customLabel} is null or blank only the behavior text is
     * shown. When both are present, the rendered hologram is
     * <pre>
     *   {customLabel}\n
     *   {behaviorHologram}
     * </pre>
     *
     * <p>This path also records the spawn into the persistence sidecar.
     * NPCs spawned through {@link #spawnFromPersistence} bypass that step.
     *
     * @param skinName  registered skin name, or null for the default skin.
     *                  Unknown names fall back to default with a WARN log.
     * @param customLabel admin-typed first line of the hologram, or null
     *                    for behavior-only hologram.
     */
    public Tracked spawn(@NotNull MinecraftServer server,
                          @NotNull class_3218 world,
                          @NotNull class_243 pos,
                          float yaw, float pitch,
                          @NotNull String name,
                          @NotNull String behaviorKey,
                          @Nullable String skinName,
                          @Nullable String customLabel) {
        // Looked up before any side effect, so an unknown key throws before any entity, team
        // entry, hologram or record is created.
        NpcBehavior behavior = behaviorRegistry.get(behaviorKey);
        if (behavior == null) {
            throw new IllegalArgumentException("Unknown NPC behavior: " + behaviorKey);
        }

        // Allocate the UUID up front so persistence + GameProfile agree.
        UUID uuid = UUID.randomUUID();

        // Persistence is written only after doSpawn returns; if doSpawn throws, no record is
        // stored.
        Tracked tracked = doSpawn(server, world, pos, yaw, pitch,
                name, behaviorKey, behavior, uuid, skinName, customLabel);

        // Record into the persistent store; skipped if persistence
        // hasn't been injected.
        NpcPersistenceService p = persistence;
        if (p != null) {
            // The record stores the requested skinName, not the resolved skin, so an unknown name
            // is kept even though the entity fell back to the default look.
            p.addRecord(new NpcPersistenceService.NpcRecord(
                    uuid,
                    name,
                    behaviorKey,
                    world.method_27983().method_29177().toString(),
                    pos.field_1352, pos.field_1351, pos.field_1350,
                    yaw, pitch,
                    skinName,
                    customLabel));
        }

        return tracked;
    }

    /**
     * Spawn an NPC from a persisted record. The UUID is preserved so the
     * GameProfile identity is stable. Does NOT call
     * {@link NpcPersistenceService#addRecord} (the record already exists).
     */
    public Tracked spawnFromPersistence(@NotNull MinecraftServer server,
                                         @NotNull class_3218 world,
                                         @NotNull class_243 pos,
                                         float yaw, float pitch,
                                         @NotNull String name,
                                         @NotNull String behaviorKey,
                                         @NotNull NpcBehavior behavior,
                                         @NotNull UUID uuid,
                                         @Nullable String skinName,
                                         @Nullable String customLabel) {
        // The caller supplies the behavior object; this path does no registry lookup and no
        // unknown-key check.
        return doSpawn(server, world, pos, yaw, pitch,
                name, behaviorKey, behavior, uuid, skinName, customLabel);
    }

    /**
     * Despawn an NPC and remove its hologram. Returns true if a NPC was
     * found + removed, false if no such tracked entry.
     *
     * <p>Also removes the persistence record. Reverse of the
     * persist-on-spawn step in {@link #spawn}.
     */
    public boolean remove(@NotNull MinecraftServer server, @NotNull UUID npcUuid) {
        // ConcurrentHashMap.remove is atomic, so when two callers remove the same UUID only one
        // gets the Tracked and runs the teardown; the other returns false.
        Tracked tracked = npcs.remove(npcUuid);
        if (tracked == null) return false;

        // Release the holder name from the hidden team; the membership was
        // added explicitly at spawn, so it is undone here, unless another NPC still has the name.
        String holderName = tracked.npc.method_7334().name();
        if (npcs.values().stream().noneMatch(t -> t.npc.method_7334().name().equals(holderName))) {
            removeFromHiddenTeam(server, holderName);
        }

        // Remove through the player manager; fall back to discarding the entity.
        try {
            server.method_3760().method_14611(tracked.npc);
        } catch (Throwable t) {
            LOG.warn("Failed to remove NPC via PlayerManager \u2014 discarding entity directly", t);
            tracked.npc.method_31472();
        }

        if (tracked.hologram != null) {
            tracked.hologram.method_31472();
        }

        // The record is deleted even when the entity had to be discarded directly.
        NpcPersistenceService p = persistence;
        if (p != null) {
            p.removeRecord(npcUuid);
        }
        return true;
    }

    /**
     * Replace an existing NPC's skin.
     *
     * <p>The mechanism is a full despawn + re-spawn: the GameProfile (and
     * its textures property) is captured at entity-creation time, so the
     * entity is recreated with the new skin.
     *
     * <p>Preserved across the swap:
     * <ul>
     *   <li>UUID (stable GameProfile identity)</li>
     *   <li>name, behaviorKey, position, yaw, pitch, custom-label</li>
     *   <li>persistence record (re-added with updated skin)</li>
     * </ul>
     *
     * @param npcUuid   NPC to mutate
     * @param skinName  new skin name (null to clear and revert to the default skin)
     * @return true if the NPC was found and re-spawned, false otherwise
     */
    public boolean replaceSkin(@NotNull MinecraftServer server,
                                @NotNull UUID npcUuid,
                                @Nullable String skinName) {
        // An untracked UUID returns false without touching persistence.
        Tracked existing = npcs.get(npcUuid);
        if (existing == null) return false;

        // Re-resolve behaviour; if it's gone, abort the swap rather than
        // half-creating an NPC with no click handler.
        NpcBehavior behavior = behaviorRegistry.get(existing.behaviorKey);
        // Checked before remove(), so an unregistered behavior leaves the old NPC, its hologram
        // and its record in place.
        if (behavior == null) {
            LOG.warn("replaceSkin: behavior '{}' no longer registered for NPC {}",
                    existing.behaviorKey, npcUuid);
            return false;
        }

        // Everything the re-spawn needs is copied out first, because remove() below discards this
        // entity and deletes both the Tracked entry and the persistence record.
        NpcEntity oldNpc = existing.npc;
        String name        = oldNpc.method_7334().name();
        String behaviorKey = existing.behaviorKey;
        // Also checked before any teardown; a failed check leaves the NPC untouched.
        if (!(oldNpc.method_51469() instanceof class_3218 world)) {
            LOG.warn("replaceSkin: NPC {} world is not a ServerWorld \u2014 aborting", npcUuid);
            return false;
        }
        // Position and rotation are read from the live entity, not from the stored record, so an
        // NPC that has moved is re-spawned where it now stands.
        class_243 pos = oldNpc.method_73189();
        float yaw   = oldNpc.method_36454();
        float pitch = oldNpc.method_36455();
        String customLabel = existing.customLabel;

        // Tear down the old entity + persistence record + tracking, then
        // re-spawn from the cached primitives.
        remove(server, npcUuid);

        // Reuse the same UUID so the NPC keeps its identity.
        Tracked fresh = doSpawn(server, world, pos, yaw, pitch,
                name, behaviorKey, behavior, npcUuid, skinName, customLabel);

        // Re-persist with the new skin (or null = default).
        NpcPersistenceService p = persistence;
        // Needed because remove() above deleted the record; without this step the reskinned NPC
        // would have no persistence record.
        if (p != null) {
            p.addRecord(new NpcPersistenceService.NpcRecord(
                    npcUuid,
                    name,
                    behaviorKey,
                    world.method_27983().method_29177().toString(),
                    pos.field_1352, pos.field_1351, pos.field_1350,
                    yaw, pitch,
                    skinName,
                    customLabel));
        }

        // doSpawn either returns a non-null Tracked or throws, so this is true whenever the swap
        // gets this far.
        return fresh != null;
    }

    /**
     * Set or clear the admin-supplied custom label on an existing NPC.
     * The hologram text is updated in-place via {@link TextDisplayDuck};
     * no entity re-spawn is required.
     *
     * <p>Updates the persistence record with the new label.
     *
     * @param npcUuid   NPC to update
     * @param label     new label (null or blank = clear — fall back to
     *                  behavior-only hologram)
     * @return true if the NPC was found and updated, false otherwise
     */
    public boolean setLabel(@NotNull UUID npcUuid, @Nullable String label) {
        Tracked tracked = npcs.get(npcUuid);
        if (tracked == null) return false;

        // The behavior is needed only to rebuild the hologram text; when it is missing the label
        // is left unchanged in the hologram, the map and persistence.
        NpcBehavior behavior = behaviorRegistry.get(tracked.behaviorKey);
        if (behavior == null) {
            LOG.warn("setLabel: behavior '{}' no longer registered for NPC {}",
                    tracked.behaviorKey, npcUuid);
            return false;
        }

        // Normalise blank → null so persistence + spawn agree on "no label".
        String normalised = (label == null || label.isBlank()) ? null : label;

        // Example: label "Shop" renders as "Shop", a line break, then the behavior's hologram
        // text.
        class_2561 rendered = resolveHologramText(behavior, normalised);

        // Update hologram in-place via the duck interface.
        class_8113.class_8123 hologram = tracked.hologram;
        // With no hologram, only the map and persistence change; the new label appears on a
        // hologram only at a later spawn.
        if (hologram != null) {
            try {
                ((TextDisplayDuck) hologram).belrorex$setText(rendered);
            } catch (Throwable t) {
                // The map and record are still updated below, so after this failure the visible
                // text can differ from the stored label.
                LOG.warn("setLabel: failed to update hologram text for {}", npcUuid, t);
            }
        }

        // Replace the Tracked record with an updated copy.
        npcs.put(npcUuid, new Tracked(
                tracked.npc,
                hologram,
                tracked.behaviorKey,
                tracked.skinName,
                normalised));

        // Persist the new label.
        NpcPersistenceService p = persistence;
        if (p != null) {
            p.updateLabel(npcUuid, normalised);
        }
        return true;
    }

    public @NotNull Collection<Tracked> activeNpcs() {
        // Read-only live view; it reflects spawns and removals made after it is returned.
        return Collections.unmodifiableCollection(npcs.values());
    }

    /**
     * Unmodifiable view of live NPCs keyed by their UUID.
     */
    public @NotNull Map<UUID, Tracked> activeNpcsByUuid() {
        return Collections.unmodifiableMap(npcs);
    }

    public @NotNull NpcBehaviorRegistry behaviors() {
        return behaviorRegistry;
    }

    /**
     * Core spawn path shared by {@link #spawn} and {@link #spawnFromPersistence}.
     * The UUID is supplied so spawn paths can either auto-allocate or
     * preserve. Does NOT touch persistence — callers handle that side.
     *
     * @param customLabel admin-typed hologram first line, or null.
     */
    private Tracked doSpawn(@NotNull MinecraftServer server,
                             @NotNull class_3218 world,
                             @NotNull class_243 pos,
                             float yaw, float pitch,
                             @NotNull String name,
                             @NotNull String behaviorKey,
                             @NotNull NpcBehavior behavior,
                             @NotNull UUID uuid,
                             @Nullable String skinName,
                             @Nullable String customLabel) {
        // Resolve skin (or null) — null = default look.
        Skin resolvedSkin = null;
        // A blank skinName is treated like null: default look and no warning.
        if (skinName != null && !skinName.isBlank()) {
            // The volatile field is read once, so the null check and the lookup use the same
            // registry.
            SkinRegistry skins = skinRegistry;
            if (skins != null) {
                resolvedSkin = skins.get(skinName);
                if (resolvedSkin == null) {
                    LOG.warn("NPC '{}': skin '{}' not in registry \u2014 using default skin", name, skinName);
                }
            } else {
                LOG.warn("NPC '{}': SkinRegistry not wired \u2014 using default skin (requested='{}')", name, skinName);
            }
        }

        // Only the GameProfile gets the sanitised name; the log line and the persistence record
        // use the raw name.
        String safeName = sanitiseName(name);

        if (resolvedSkin != null) {
            SKIN_APPLY_LOG.info("Applying skin to GameProfile uuid={} name={} skin={} sourceSigned={} valueLen={}",
                    uuid, safeName, resolvedSkin.name, resolvedSkin.isSigned(), resolvedSkin.value.length());
        }

        // The profile id is the supplied uuid, so the map key below matches the UUID written to
        // persistence.
        GameProfile profile = new GameProfile(uuid, safeName, buildPropertyMap(resolvedSkin));

        // A null resolvedSkin gives an empty property map, so this count is logged only when a
        // textures property was added.
        if (resolvedSkin != null) {
            SKIN_APPLY_LOG.info("GameProfile now has {} 'textures' properties (injected as unsigned)",
                    profile.properties().get("textures").size());
        }

        NpcEntity npc = new NpcEntity(server, world, profile, class_8791.method_53821(), behavior.onClick());
        npc.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch);
        npc.method_5847(yaw);

        // Discard any TextDisplay left at this NPC's hologram anchor so
        // labels don't stack.
        discardStaleHolograms(world, pos);

        // Bind the NPC's name to the hidden team before it joins the
        // player list.
        assignToHiddenTeam(server, profile.name());

        // Join the player list through a connection that drops all outbound packets.
        SilentClientConnection silent = new SilentClientConnection();
        class_8792 data = class_8792.method_53824(profile, false);
        server.method_3760().method_14570(silent, npc, data);

        // Send the player-info packet for this NPC to every online real player.
        rebroadcastAddPlayerToAll(server, npc);

        // Spawn the floating hologram with the behavior text and optional label.
        class_8113.class_8123 hologram = spawnHologram(world, pos,
                resolveHologramText(behavior, customLabel));

        // Stores the requested skinName, not the resolved skin.
        Tracked tracked = new Tracked(npc, hologram, behaviorKey, skinName, customLabel);
        // put replaces any entry already under this UUID; the earlier Tracked is then no longer
        // reachable through this map.
        npcs.put(profile.id(), tracked);

        LOG.info("Spawned NPC '{}' (uuid={}, behavior={}, skin={}, label={}) at {} in {}",
                name, profile.id(), behaviorKey,
                skinName != null ? skinName : "<default>",
                customLabel != null ? customLabel : "<none>",
                pos, world.method_27983().method_29177());
        return tracked;
    }

    /**
     * Resolve the rendered hologram text for a behaviour + optional
     * admin-typed custom label. When the label is present it is shown on
     * its own line above the behaviour's hologram text. When absent the
     * behaviour hologram is rendered verbatim.
     */
    private static class_2561 resolveHologramText(NpcBehavior behavior,
                                                  @Nullable String customLabel) {
        // Blank labels behave like null here, matching the normalisation in setLabel.
        if (customLabel == null || customLabel.isBlank()) {
            return behavior.hologram();
        }
        // First line: admin-typed plain text. Second line: behaviour hologram.
        return class_2561.method_43470(customLabel + "\n")
                .method_10852(behavior.hologram());
    }

    /**
     * Builds a player-info packet for the NPC and sends it to every
     * online player except {@link FakeNpc} instances. Failures are
     * logged and swallowed.
     */
    private static void rebroadcastAddPlayerToAll(@NotNull MinecraftServer server,
                                                   @NotNull NpcEntity npc) {
        try {
            // One packet is built and the same instance is sent to every recipient.
            class_2703 packet = new class_2703(
                    EnumSet.of(
                            class_2703.class_5893.field_29136,
                            class_2703.class_5893.field_40700,
                            class_2703.class_5893.field_29138,
                            class_2703.class_5893.field_29137),
                    List.of(npc));

            int texturesCount = npc.method_7334().properties().get("textures").size();
            SKIN_APPLY_LOG.info("NPC {}: rebroadcasting ADD_PLAYER \u2014 textures property count={}",
                    npc.method_7334().name(), texturesCount);

            for (class_3222 p : server.method_3760().method_14571()) {
                // Players that are FakeNpc instances do not receive the packet.
                if (p instanceof FakeNpc) continue;
                p.field_13987.method_14364(packet);
            }
        } catch (Throwable t) {
            // Non-fatal: the NPC still exists even if the rebroadcast fails.
            LOG.warn("rebroadcastAddPlayerToAll failed for NPC {}",
                    npc.method_7334().name(), t);
        }
    }

    /**
     * Build a {@link PropertyMap} from a {@link Skin}'s encoded texture
     * value. The textures property is always injected unsigned
     * (just {@code Property("textures", value)}), regardless of whether
     * the source skin carried a signature.
     */
    private static PropertyMap buildPropertyMap(@Nullable Skin skin) {
        // No skin gives an empty property map, which leaves the entity with the default look.
        if (skin == null) return PropertyMap.EMPTY;
        // Any signature on the skin is ignored.
        Property p = new Property("textures", skin.value);
        return new PropertyMap(ImmutableMultimap.of("textures", p));
    }

    /** Half-height in blocks of the sweep box around the hologram anchor. */
    private static final double HOLOGRAM_SWEEP_Y_RANGE = 2.5;

    /** Half-footprint in blocks around the anchor used to sweep for vestigial holograms. */
    private static final double HOLOGRAM_SWEEP_XZ = 1.5;

    /**
     * Discard any TextDisplays still parked near a fresh-spawn anchor
     * before mounting a new one, so a leftover hologram doesn't render
     * stacked with the new label.
     *
     * <p>Only text display entities are discarded.
     */
    private void discardStaleHolograms(@NotNull class_3218 world, @NotNull class_243 feet) {
        // Example: feet at y=64 puts the anchor at 66.2, so the box spans y 63.7 to 68.7 and x and
        // z each 1.5 blocks either side of the feet, a 3×5×3 box.
        double hy = feet.field_1351 + HOLOGRAM_Y_OFFSET;
        class_238 sweep = new class_238(
                feet.field_1352 - HOLOGRAM_SWEEP_XZ, hy - HOLOGRAM_SWEEP_Y_RANGE, feet.field_1350 - HOLOGRAM_SWEEP_XZ,
                feet.field_1352 + HOLOGRAM_SWEEP_XZ, hy + HOLOGRAM_SWEEP_Y_RANGE, feet.field_1350 + HOLOGRAM_SWEEP_XZ);
        // The predicate accepts every text display in the box except the holograms of tracked
        // NPCs, so another NPC standing close enough for the box to reach keeps its label.
        List<class_8113.class_8123> stale = world.method_8390(
                class_8113.class_8123.class, sweep, e -> npcs.values().stream().noneMatch(t -> t.hologram == e));
        if (stale.isEmpty()) return;

        // Each discard has its own try, so one failure does not stop the rest; the count logged
        // below includes entities whose discard failed.
        for (class_8113.class_8123 e : stale) {
            try {
                e.method_31472();
            } catch (Throwable t) {
                LOG.warn("Stale-hologram discard failed for entity {}", e.method_5628(), t);
            }
        }
        LOG.info("Discarded {} vestigial TextDisplay entit{} near NPC spawn at {}",
                stale.size(), stale.size() == 1 ? "y" : "ies", feet);
    }

    /**
     * Returns null when spawning fails; the NPC itself still spawns and is tracked with a null
     * hologram.
     */
    @Nullable
    private class_8113.class_8123 spawnHologram(@NotNull class_3218 world,
                                                @NotNull class_243 feet,
                                                @NotNull class_2561 text) {
        try {
            class_8113.class_8123 display = new class_8113.class_8123(
                    class_1299.field_42457, world);
            display.method_5808(feet.field_1352, feet.field_1351 + HOLOGRAM_Y_OFFSET, feet.field_1350, 0.0F, 0.0F);
            display.method_48847(class_8113.class_8114.field_42409);

            // Configure text attributes through the duck interface before
            // adding the entity to the world.
            ((TextDisplayDuck) display).belrorex$setText(text);
            ((TextDisplayDuck) display).belrorex$setBackground(0x40000000);
            ((TextDisplayDuck) display).belrorex$setTextOpacity((byte) -1);

            // Added to the world only after the text, background and opacity are set.
            world.method_8649(display);
            return display;
        } catch (Throwable t) {
            LOG.warn("Failed to spawn hologram TextDisplay \u2014 NPC will appear without label", t);
            return null;
        }
    }

    /** Sanitise for GameProfile: 16 chars max, alphanumeric / underscore only. */
    private static String sanitiseName(String name) {
        // Example: "Old Merchant-Bob!" becomes "Old_Merchant_Bob_" (17 chars) and is then cut to
        // "Old_Merchant_Bob".
        String safe = Objects.requireNonNullElse(name, "NPC").replaceAll("[^A-Za-z0-9_]", "_");
        if (safe.length() > 16) safe = safe.substring(0, 16);
        // An empty input stays empty after replacement, so the fallback is needed to keep the
        // profile name non-empty.
        if (safe.isEmpty()) safe = "NPC";
        return safe;
    }

    /**
     * Ensure the holder name belongs to a scoreboard team with
     * {@code nameTagVisibility=NEVER}, creating the team if missing.
     */
    private static void assignToHiddenTeam(MinecraftServer server, String holderName) {
        try {
            class_269 scoreboard = server.method_3845();
            class_268 team = scoreboard.method_1153(NPC_TEAM_NAME);
            // The team is created only on first use and reused by every later spawn.
            if (team == null) {
                team = scoreboard.method_1171(NPC_TEAM_NAME);
                team.method_1149(class_270.class_272.field_1443);
                LOG.info("Created scoreboard team '{}' with nameTagVisibility=NEVER", NPC_TEAM_NAME);
            }
            // The holder is the sanitised profile name; remove() must pass the same profile name
            // to undo this binding.
            scoreboard.method_1172(holderName, team);
        } catch (Throwable t) {
            LOG.warn("Failed to assign NPC '{}' to hidden team \u2014 name tag will be visible", holderName, t);
        }
    }

    /**
     * Detach the holder name from the hidden team. Safe when the team or
     * binding is gone — both are tolerated.
     */
    private static void removeFromHiddenTeam(MinecraftServer server, String holderName) {
        try {
            class_269 scoreboard = server.method_3845();
            class_268 team = scoreboard.method_1153(NPC_TEAM_NAME);
            if (team == null) return;
            // Detaches only when the holder's current team is the NPC team, so a name that has
            // since moved to another team is left alone.
            if (scoreboard.method_1164(holderName) == team) {
                scoreboard.method_1157(holderName, team);
            }
        } catch (Throwable t) {
            LOG.warn("Failed to remove NPC '{}' from hidden team", holderName, t);
        }
    }
}
