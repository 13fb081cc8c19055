/*
 * Builds the /npc command tree and runs its spawn, remove and list actions against the platform's
 * NpcService, with the skin subtree supplied by NpcSkinCommand. Each executor first calls lookup,
 * which tells the sender when the platform or the service is missing and returns null, and in that
 * case the command returns 0. Spawn places the NPC at the executing player's world, position and
 * yaw with zero pitch. Remove resolves its argument through NpcSkinCommand before removing, and
 * list prints a header followed by one line per tracked NPC.
 */
package net.belrorex.engine.npc;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.belrorex.engine.npc.command.NpcSkinCommand;
import net.belrorex.platform.BelrorexPlatform;

/**
 * {@code /npc} — operatör NPC yönetimi: {@code spawn <behavior> [skin]},
 * {@code remove <uuid>}, {@code list} ve {@code skin ...} alt ağacı.
 */
public final class NpcCommand {

    private NpcCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("npc")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .then(class_2170.method_9247("spawn")
                        .then(class_2170.method_9244("behavior", StringArgumentType.word())
                                .executes(ctx -> executeSpawn(ctx, null))
                                .then(class_2170.method_9244("skin", StringArgumentType.word())
                                        .executes(ctx -> executeSpawn(ctx, StringArgumentType.getString(ctx, "skin"))))))
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("uuid", StringArgumentType.word())
                                .executes(NpcCommand::executeRemove)))
                .then(class_2170.method_9247("list")
                        .executes(NpcCommand::executeList))
                .then(NpcSkinCommand.buildSkinSubtree())
        );
    }

    /**
     * skinName is null when the optional skin argument is left out, so the spawn call gets no skin
     * name.
     */
    private static int executeSpawn(CommandContext<class_2168> ctx, String skinName) throws CommandSyntaxException {
        class_2168 src = ctx.getSource();
        NpcService npcs = lookup(src);
        if (npcs == null) return 0;
        class_3222 player = src.method_9207();
        String behaviorKey = StringArgumentType.getString(ctx, "behavior");
        try {
            NpcService.Tracked npc = npcs.spawn(src.method_9211(), player.method_51469(), player.method_73189(),
                    player.method_36454(), 0f, behaviorKey, behaviorKey, skinName);
            src.method_9226(() -> class_2561.method_43470("§aNPC oluşturuldu: §f" + shortId(npc.npc().method_5667())
                    + " §7(" + behaviorKey + ")"), true);
            return 1;
        } catch (IllegalArgumentException e) {
            src.method_9213(class_2561.method_43470("§cBilinmeyen davranış: " + behaviorKey));
            return 0;
        }
    }

    private static int executeRemove(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        NpcService npcs = lookup(src);
        if (npcs == null) return 0;
        String idArg = StringArgumentType.getString(ctx, "uuid");
        UUID uuid = NpcSkinCommand.resolveNpcUuid(npcs, idArg);
        // A null uuid means the argument matched no NPC. It gets the same "not found" reply and 0
        // result as a remove call that returns false.
        if (uuid == null || !npcs.remove(src.method_9211(), uuid)) {
            src.method_9213(class_2561.method_43470("§cNPC bulunamadı: " + idArg));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("§aNPC silindi: §f" + shortId(uuid)), true);
        return 1;
    }

    private static int executeList(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        NpcService npcs = lookup(src);
        if (npcs == null) return 0;
        // The header shows the count, and the count is also the command result. With no NPCs only
        // the header is sent and the result is 0.
        Collection<NpcService.Tracked> all = npcs.activeNpcs();
        src.method_9226(() -> class_2561.method_43470("§6§l═══ NPC'ler (" + all.size() + ") ═══"), false);
        for (NpcService.Tracked t : all) {
            class_243 pos = t.npc().method_73189();
            // A null skin name is shown as the default skin, and the coordinates are formatted to
            // one decimal place each.
            String line = "§f" + shortId(t.npc().method_5667()) + " §7" + t.npc().method_7334().name()
                    + " §e" + t.behaviorKey() + " §7skin: §f" + (t.skinName() != null ? t.skinName() : "varsayılan")
                    + String.format(" §7@ %.1f %.1f %.1f", pos.field_1352, pos.field_1351, pos.field_1350);
            src.method_9226(() -> class_2561.method_43470(line), false);
        }
        return all.size();
    }

    private static NpcService lookup(class_2168 src) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        NpcService npcs = platform != null ? platform.services().getOrNull(NpcService.class) : null;
        if (npcs == null) src.method_9213(class_2561.method_43470("§cNPC servisi hazır değil."));
        return npcs;
    }

    /**
     * Takes the first eight characters of the standard UUID string, that is, its first hyphen-free
     * group. For example, 123e4567-e89b-12d3-a456-426614174000 gives 123e4567.
     */
    private static String shortId(UUID uuid) {
        return uuid.toString().substring(0, 8);
    }
}
