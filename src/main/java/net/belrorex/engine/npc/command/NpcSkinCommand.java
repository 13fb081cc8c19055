/*
 * Builds the skin branch of the NPC command tree: importing a skin fetched by player username,
 * listing and removing stored skins, and applying a stored skin to a live NPC. Each handler first
 * looks up the skin registry (and, for set, the NPC service) through the platform's service
 * lookup, and returns 0 after an error message when it is absent. Import runs the network fetch on
 * a small background pool and hands the result back through server.execute, where the registry and
 * the on-disk copy are updated. Set resolves its NPC argument through resolveNpcUuid, which
 * accepts a full UUID, a UUID prefix or a name.
 */
package net.belrorex.engine.npc.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.npc.NpcService;
import net.belrorex.engine.npc.skin.MojangApi;
import net.belrorex.engine.npc.skin.Skin;
import net.belrorex.engine.npc.skin.SkinLoader;
import net.belrorex.engine.npc.skin.SkinRegistry;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code /npc skin <subcommand>} alt ağacı.
 *
 * Mojang API çağrıları (bloklayan I/O) paylaşımlı, sabit boyutlu bir thread
 * pool üzerinde yapılır — oyun tick thread'i bloklanmaz. Sonuç sunucu
 * thread'inde uygulanır.
 */
public final class NpcSkinCommand {

    private static final Logger LOG = LoggerFactory.getLogger("NpcSkinCommand");

    /** Mojang endpoint'lerine gönderilen HTTP çağrıları için iki thread'lik
     *  paylaşımlı daemon pool. */
    private static final ExecutorService MOJANG_POOL = Executors.newFixedThreadPool(
            2,
            r -> {
                // Both pool threads share this name, and being daemon threads, a fetch still in
                // flight does not keep the process alive on exit.
                Thread t = new Thread(r, "belrorex-mojang-api");
                t.setDaemon(true);
                return t;
            }
    );

    private NpcSkinCommand() {}

    /**
     * word() arguments stop at whitespace, so skin names and usernames are single tokens.
     * SKIN_NAME_SUGGESTIONS is declared further down, but as a static field it is already set by
     * the time this method can run.
     */
    public static LiteralArgumentBuilder<class_2168> buildSkinSubtree() {
        return class_2170.method_9247("skin")
                // /npc skin import <skin-name> <username>
                .then(class_2170.method_9247("import")
                        .then(class_2170.method_9244("skin-name", StringArgumentType.word())
                                .then(class_2170.method_9244("username", StringArgumentType.word())
                                        .executes(NpcSkinCommand::executeImport))))
                // /npc skin list
                .then(class_2170.method_9247("list")
                        .executes(NpcSkinCommand::executeList))
                // /npc skin remove <skin-name>
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("skin-name", StringArgumentType.word())
                                .suggests(SKIN_NAME_SUGGESTIONS)
                                .executes(NpcSkinCommand::executeRemove)))
                // /npc skin set <id> <skin-name> — runtime skin takası.
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                .then(class_2170.method_9244("skin-name", StringArgumentType.word())
                                        .suggests(SKIN_NAME_SUGGESTIONS)
                                        .executes(NpcSkinCommand::executeSet))));
    }

    /**
     * Returns 1 as soon as the fetch is queued, so the command result only means the request
     * started; success or failure reaches the source later from the completion callback.
     */
    private static int executeImport(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        String skinName = StringArgumentType.getString(ctx, "skin-name");
        String username = StringArgumentType.getString(ctx, "username");

        SkinRegistry registry = lookupRegistry(src);
        if (registry == null) return 0;

        // The game directory and server are captured here, on the command thread, so the async
        // callback can use them without looking them up again.
        Path runDir = FabricLoader.getInstance().getGameDir();
        MinecraftServer server = src.method_9211();

        src.method_9226(() -> class_2561.method_43470("\u00a77Mojang'dan \u00a7a" + username + "\u00a77 skin'i al\u0131n\u0131yor..."), false);

        // HTTP I/O off-thread; result is applied back on the server thread.
        CompletableFuture.supplyAsync(() -> {
            // The fetched skin's name is overwritten with the chosen skin name, so "/npc skin
            // import guard Alex" stores the entry under "guard", not under the username.
            Skin skin = MojangApi.fetchSkinByUsername(username);
            skin.name = skinName;
            return skin;
        }, MOJANG_POOL).whenComplete((skin, error) -> server.execute(() -> {
            if (error != null) {
                // Unwrap CompletionException to surface the real MojangApiException
                Throwable cause = (error.getCause() != null) ? error.getCause() : error;
                String msg = cause instanceof MojangApi.MojangApiException
                        ? cause.getMessage()
                        : "Mojang API hatas\u0131: " + cause.getClass().getSimpleName();
                src.method_9213(class_2561.method_43470("\u00a7c" + msg));
                LOG.warn("Skin import failed for '{}' ({}): {}", skinName, username, msg);
                return;
            }
            // The skin goes into the in-memory registry before it is written under the game
            // directory.
            registry.put(skin);
            SkinLoader.save(runDir, skin);
            src.method_9226(() -> class_2561.method_43470("\u00a7aSkin \u00a76" + skinName
                    + "\u00a7a kaydedildi \u00a77(kaynak: \u00a7f" + skin.sourceUsername
                    + "\u00a77, imzal\u0131: \u00a7f" + skin.isSigned() + "\u00a77)"), true);
        }));
        return 1;
    }

    private static int executeList(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        SkinRegistry registry = lookupRegistry(src);
        if (registry == null) return 0;

        // The command result is the number of skins listed; an empty registry still returns 1, so
        // it is not reported as a failure.
        Collection<Skin> all = registry.all();
        if (all.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("\u00a77Kay\u0131tl\u0131 skin yok. \u00a7f/npc skin import <ad> <oyuncu>\u00a77 ile ekle."), false);
            return 1;
        }
        int total = all.size();
        // total is copied into a local so the message lambda can capture it.
        src.method_9226(() -> class_2561.method_43470("\u00a76\u00a7l\u2550\u2550\u2550 Kay\u0131tl\u0131 Skinler (" + total + ") \u2550\u2550\u2550"), false);
        for (Skin s : all) {
            // Unsigned skins get a marker, and the source username is appended only when it is
            // non-null.
            String label = "\u00a7f\u2022 \u00a76" + s.name
                    + (s.isSigned() ? " \u00a7a\u2713" : " \u00a7c[imzas\u0131z]")
                    + (s.sourceUsername != null ? " \u00a77(\u00a7f" + s.sourceUsername + "\u00a77)" : "");
            src.method_9226(() -> class_2561.method_43470(label), false);
        }
        return total;
    }

    private static int executeRemove(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "skin-name");
        SkinRegistry registry = lookupRegistry(src);
        if (registry == null) return 0;
        Path runDir = FabricLoader.getInstance().getGameDir();
        // Both the registry removal and the file deletion are always attempted, so a skin that
        // exists only in memory or only on disk still counts as removed; the command fails only
        // when neither existed.
        boolean removed = registry.remove(name);
        boolean deleted = SkinLoader.delete(runDir, name);
        if (!removed && !deleted) {
            src.method_9213(class_2561.method_43470("\u00a7cSkin bulunamad\u0131: " + name));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("\u00a7aSkin \u00a76" + name + "\u00a7a silindi."), true);
        return 1;
    }

    /**
     * Runtime skin uygulama. {@code /npc skin set <id> <skin>} {@link NpcService#replaceSkin}
     * üzerinden NPC'yi yeniden spawn eder.
     *
     * Resolves {@code id} as full UUID, UUID prefix or NPC name.
     */
    private static int executeSet(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        String idArg = StringArgumentType.getString(ctx, "id");
        String skinName = StringArgumentType.getString(ctx, "skin-name");

        // Looks up the platform directly instead of using lookupRegistry because this command also
        // needs the NpcService, and it reports both services as missing with one message.
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            src.method_9213(class_2561.method_43470("\u00a7cPlatform haz\u0131r de\u011fil."));
            return 0;
        }
        NpcService npcService = platform.services().getOrNull(NpcService.class);
        SkinRegistry registry = platform.services().getOrNull(SkinRegistry.class);
        if (npcService == null || registry == null) {
            src.method_9213(class_2561.method_43470("\u00a7cNPC veya skin servisi haz\u0131r de\u011fil."));
            return 0;
        }
        // The skin is checked before the NPC is resolved, so an unknown skin is reported even when
        // the id is also wrong.
        if (registry.get(skinName) == null) {
            src.method_9213(class_2561.method_43470("\u00a7cSkin bulunamad\u0131: " + skinName + " \u00a77\u2014 \u00f6nce \u00a7f/npc skin import\u00a77 ile ekle."));
            return 0;
        }
        UUID uuid = resolveNpcUuid(npcService, idArg);
        if (uuid == null) {
            src.method_9213(class_2561.method_43470("\u00a7cNPC bulunamad\u0131: " + idArg));
            return 0;
        }
        // Throwable is caught so any failure during the respawn is reported to the source and
        // logged, instead of escaping command dispatch.
        try {
            boolean ok = npcService.replaceSkin(src.method_9211(), uuid, skinName);
            // A false result from replaceSkin is a separate failure from an exception and gets its
            // own message.
            if (!ok) {
                src.method_9213(class_2561.method_43470("\u00a7cSkin uygulanamad\u0131 (NPC yok ya da behaviour kaybolmu\u015f)."));
                return 0;
            }
            src.method_9226(() -> class_2561.method_43470("\u00a7aNPC \u00a7f" + idArg + "\u00a7a skin'i \u00a76" + skinName + "\u00a7a olarak g\u00fcncellendi."), true);
            return 1;
        } catch (Throwable th) {
            src.method_9213(class_2561.method_43470("\u00a7cYeniden spawn ba\u015far\u0131s\u0131z: " + th.getMessage()));
            LOG.warn("/npc skin set replace failed for {}", uuid, th);
            return 0;
        }
    }

    /**
     * The error message is sent here, so callers only need to return 0 when this yields null.
     */
    private static SkinRegistry lookupRegistry(class_2168 src) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        SkinRegistry registry = platform != null ? platform.services().getOrNull(SkinRegistry.class) : null;
        if (registry == null) {
            src.method_9213(class_2561.method_43470("\u00a7cSkin servisi haz\u0131r de\u011fil."));
        }
        return registry;
    }

    /**
     * Resolves a CLI-provided id (full UUID, UUID prefix, or NPC name) to the full UUID of
     * a currently-tracked NPC. Returns null if nothing matches.
     */
    public static UUID resolveNpcUuid(NpcService svc, String input) {
        // Full UUID
        try {
            // UUID.fromString throws IllegalArgumentException on malformed text, which is
            // swallowed so the input falls through to the prefix and name checks; a well-formed
            // UUID that is not active falls through as well.
            UUID full = UUID.fromString(input);
            if (svc.activeNpcsByUuid().containsKey(full)) return full;
        } catch (IllegalArgumentException ignored) {}

        // Prefix match
        for (UUID id : svc.activeNpcsByUuid().keySet()) {
            // The first key in the map's iteration order wins, so an ambiguous prefix can match
            // any of the NPCs that share it. The match is case-sensitive against the lowercase
            // UUID string; for example, "3f2a" matches "3f2a…" but "3F2A" does not.
            if (id.toString().startsWith(input)) return id;
        }

        // Match by name (GameProfile.name)
        for (Map.Entry<UUID, NpcService.Tracked> entry : svc.activeNpcsByUuid().entrySet()) {
            // Name matching ignores case, and only runs after no UUID or UUID prefix matched.
            if (entry.getValue().npc().method_7334().name().equalsIgnoreCase(input)) {
                return entry.getKey();
            }
        }
        // Null when none of the three strategies matched an active NPC.
        return null;
    }

    /** Tab-completion: registered skin names for skin-name args. */
    private static final SuggestionProvider<class_2168> SKIN_NAME_SUGGESTIONS =
            (ctx, builder) -> {
                BelrorexPlatform platform = BelrorexPlatform.get();
                SkinRegistry registry = platform != null ? platform.services().getOrNull(SkinRegistry.class) : null;
                // With no registry available, no suggestions are offered rather than an error.
                if (registry == null) return Suggestions.empty();
                // The typed text comes lowercased and skin names are lowercased with Locale.ROOT
                // for the comparison, but each suggestion keeps the skin's original casing.
                String prefix = builder.getRemainingLowerCase();
                for (Skin s : registry.all()) {
                    if (s.name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        builder.suggest(s.name);
                    }
                }
                return builder.buildFuture();
            };
}
