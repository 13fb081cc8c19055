// The host's part (Fabric loader and dedicated server) for tests and the start: a server, its
// players, their commands and inputs, and its ticks. It is not the game; it drives the stand-ins.
package host;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import host.mixin.MixinAgent;
import io.netty.channel.ChannelFutureListener;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_1680;
import net.minecraft.class_1681;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.class_8111;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public final MinecraftServer server;
    public final class_2170 commands = new class_2170();

    public Host(Path runDir) { this.server = new MinecraftServer(runDir); }

    /**
     * The loader's part: reads every fabric.mod.json on the class path (the agent has applied their
     * mixin configs), runs the main entrypoints (the platform's mod first, each file's in the order
     * listed; with -Dbelrorex.side=client, then the client entrypoints), then fires command
     * registration, SERVER_STARTING and SERVER_STARTED.
     */
    public static Host start(Path runDir) throws Exception {
        Files.createDirectories(runDir.resolve("config"));
        List<JsonObject> mods = MixinAgent.fabricMods();
        mods.sort(Comparator.comparing(mod -> !"belrorex_platform".equals(mod.get("id").getAsString())));
        Set<String> ids = new HashSet<>();
        for (JsonObject mod : mods) ids.add(mod.get("id").getAsString());
        FabricLoader.setUp(runDir, ids);
        for (String name : entrypoints(mods, "main")) {
            ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
        }
        if ("client".equals(System.getProperty("belrorex.side"))) {
            for (String name : entrypoints(mods, "client")) {
                ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        Host host = new Host(runDir);
        CommandRegistrationCallback.EVENT.invoker().register(host.commands.dispatcher(), new class_7157(), class_2170.class_5364.field_25419);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(host.server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(host.server);
        return host;
    }

    /** The classes of one kind of entrypoint ("main", "client"), mod by mod, each file's in the order listed. */
    private static List<String> entrypoints(List<JsonObject> mods, String kind) {
        List<String> names = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return names;
    }

    /** The server stops: SERVER_STOPPING, then SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    /** A player connects (offline-mode id) and stands at the overworld spawn. */
    public class_3222 join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3218 overworld = server.method_30002();
        class_3222 player = new class_3222(server, overworld, new GameProfile(id, name), class_8791.method_53821());
        class_2338 spawn = overworld.method_74854().method_74897();
        player.setPosition(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        server.method_3760().method_14570(new Connection(player), player, class_8792.method_53824(player.method_7334(), false));
        return player;
    }

    /** A player's connection: each packet it is sent reaches the player's client at once. */
    private static final class Connection extends class_2535 {
        private final class_3222 player;

        Connection(class_3222 player) {
            super(class_2598.field_11941);
            this.player = player;
        }

        @Override
        public void method_52906(class_2596<?> packet, ChannelFutureListener listener, boolean flush) {
            packet.apply(player);
        }
    }

    public void leave(class_3222 player) { server.method_3760().leave(player); }

    public class_3222 player(String name) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7334().name().equals(name)) return p;
        }
        return null;
    }

    public void op(class_3222 player) { server.method_3760().addOperator(player.method_5667()); }

    /** Runs a command as the console. */
    public void command(String line) {
        commands.execute(class_2168.console(server, out -> consoleSink.accept(out)), line);
    }

    /** Where the console's lines go (the start prints them). */
    public static volatile Consumer<String> consoleSink = line -> {};

    /** Runs a command as the player. */
    public void command(class_3222 player, String line) { commands.execute(class_2168.of(player), line); }

    /** One server tick: queued tasks, the worlds, then END_SERVER_TICK. */
    public void tick() {
        server.runTasks();
        server.tickWorlds();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        for (class_3222 p : server.method_3760().method_14571()) p.sidebar.refresh();
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

    /** Ticks until the condition holds; fails after {@code maxTicks}. */
    public void tickUntil(BooleanSupplier condition, int maxTicks) {
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
            tick();
            if (!condition.getAsBoolean()) sleepBriefly();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached in " + maxTicks + " ticks");
    }

    private static void sleepBriefly() {
        try { Thread.sleep(1); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** The player breaks (left-clicks through) a block: BEFORE, then the removal and AFTER; false when a listener refused it. */
    public boolean breakBlock(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, null)) {
            return false;
        }
        world.setBlock(pos, class_2246.field_10124.method_9564());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
        return true;
    }

    /** The player right-clicks an entity: the main hand, then the off hand when that passed, as the client sends them. */
    public class_1269 interact(class_3222 player, class_1297 target) {
        class_1269 result = target.method_5688(player, class_1268.field_5808);
        return result != class_1269.field_5811 ? result : target.method_5688(player, class_1268.field_5810);
    }

    /** The player attacks an entity; when the callbacks all pass, the blow (one point) lands on a living one. */
    public class_1269 attack(class_3222 player, class_1297 target) { return attack(player, target, 1.0f); }

    /**
     * The player left-clicks a block: the attack-block callbacks, then, when they all passed, a
     * creative player breaks it at once (a survival player only starts mining, which the stand-in
     * does not run). No face is given: the stand-in's directions have no values.
     */
    public class_1269 attackBlock(class_3222 player, class_2338 pos) {
        class_1269 result = AttackBlockCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, pos, null);
        if (result == class_1269.field_5811 && player.method_68878()) breakBlock(player, pos);
        return result;
    }

    /**
     * The player right-clicks a block with the item in the main hand (at the centre of its top face):
     * the use-block callbacks, then, when they all passed, the client's follow-up: the item's own use.
     */
    public class_1269 useItemOn(class_3222 player, class_2338 pos) {
        class_3965 hit = new class_3965(topCentre(pos), pos);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, hit);
        return result != class_1269.field_5811 ? result : useItem(player);
    }

    private static class_243 topCentre(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5);
    }

    /** A block appears at the position in the player's world (the stand-in's worlds are empty). */
    public void place(class_3222 player, class_2338 pos) { player.method_51469().setBlock(pos, class_2246.field_10201.method_9564()); }

    /** The player hits the entity for its remaining health, through the game's damage path. */
    public boolean kill(class_3222 player, class_1309 target) {
        return target.method_64397(player.method_51469(), new class_1282(damageType("player_attack"), player), target.method_6032());
    }

    /**
     * The player lands after a fall of {@code blocks} blocks: each block past the third is a point of
     * fall damage, through the game's damage path; false when there was none or a listener refused it.
     */
    public boolean fall(class_3222 player, int blocks) {
        return blocks > 3 && player.method_64397(player.method_51469(), new class_1282(class_8111.field_42347), blocks - 3);
    }

    /** The player dies: damage no one survives, through the game's damage path (damage and death events fire). */
    public boolean die(class_3222 player) {
        return player.method_64397(player.method_51469(), new class_1282(damageType("generic_kill")), Float.MAX_VALUE);
    }

    /**
     * The player hits an entity for {@code damage} (its weapon's attack damage; the stand-in has no
     * weapons, a bare hand is 1): the attack callbacks, then, when none refused, the living target
     * takes the hit from a player-attack source naming the attacker (damage and death events fire).
     */
    public class_1269 attack(class_3222 player, class_1297 target, float damage) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, target, null);
        if (result == class_1269.field_5811 && target instanceof class_1309 living) {
            living.method_64397(player.method_51469(), new class_1282(damageType("player_attack"), player), damage);
        }
        return result;
    }

    /** A dead player presses the death screen's respawn button: the player list respawns it. */
    public void respawn(class_3222 player) {
        if (player.isDead()) server.method_3760().method_14556(player, false, class_1297.class_5529.field_26998);
    }

    private static class_5321<class_8110> damageType(String name) {
        return class_5321.method_29179(class_7924.field_42534, net.minecraft.class_2960.method_60655("minecraft", name));
    }

    /** The player clicks a slot of the open screen (a plain left click); nothing when no screen is open. */
    public void clickSlot(class_3222 player, int slot) {
        class_1703 screen = player.openScreen();
        if (screen != null) screen.method_7593(slot, 0, class_1713.field_7790, player);
    }

    /** The player closes the open screen. */
    public void closeScreen(class_3222 player) { player.method_7346(); }

    /** The player moves (the server takes the client's position); the game's per-tick checks read it. */
    public void move(class_3222 player, double x, double y, double z) { player.setPosition(x, y, z); }

    /** The player selects a hotbar slot (0 to 8): that slot is in the main hand. */
    public void selectSlot(class_3222 player, int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot 0-8");
        player.method_31548().selected = slot;
    }

    /** The player's selected hotbar slot gets the item of the block with that id ({@code minecraft:chest}). */
    public void hold(class_3222 player, String blockId) {
        class_2248 air = class_2246.field_10124; // the block list registers its blocks when first used
        class_2960 key = class_2960.method_12829(blockId.strip());
        class_2248 block = key == null ? null : class_7923.field_41175.get(key);
        if (block == null || block == air) throw new IllegalArgumentException("no block " + blockId.strip());
        player.method_31548().method_5447(player.method_31548().selected, new class_1799(new class_1747(block)));
    }

    /**
     * The player uses the item in the main hand: the use-item callbacks, then, when they all passed,
     * the item's own use: an egg or a snowball is thrown the way the player looks (one off the stack
     * outside creative).
     */
    public class_1269 useItem(class_3222 player) {
        class_3218 world = player.method_51469();
        class_1269 result = UseItemCallback.EVENT.invoker().interact(player, world, class_1268.field_5808);
        if (result != class_1269.field_5811) return result;
        class_1799 stack = player.method_5998(class_1268.field_5808);
        class_1676 thrown = stack.method_31574(class_1802.field_8803) ? new class_1681(world, player)
                : stack.method_31574(class_1802.field_8543) ? new class_1680(world, player) : null;
        if (thrown == null) return class_1269.field_5811;
        double yaw = Math.toRadians(player.method_36454()), pitch = Math.toRadians(player.method_36455());
        thrown.method_18800(-Math.sin(yaw) * Math.cos(pitch) * 1.5, -Math.sin(pitch) * 1.5, Math.cos(yaw) * Math.cos(pitch) * 1.5);
        world.method_8649(thrown);
        if (player.gameMode() != class_1934.field_9216) stack.shrink(1);
        return class_1269.field_5812;
    }

    /** The player's latest thrown egg or snowball that is still flying hits an entity. */
    public void projectileHits(class_3222 thrower, class_1297 target) {
        inFlight(thrower).hit(new class_3966(target, target.method_73189()));
    }

    /** The player's latest thrown egg or snowball that is still flying hits a block (landing on its top face). */
    public void projectileHitsBlock(class_3222 thrower, class_2338 pos) { inFlight(thrower).hit(new class_3965(topCentre(pos), pos)); }

    private class_1676 inFlight(class_3222 thrower) {
        class_1676 latest = null;
        for (class_3218 world : server.method_3738()) {
            for (class_1297 e : world.entities()) {
                if (e instanceof class_1676 p && p.method_24921() == thrower) latest = p;
            }
        }
        if (latest == null) throw new IllegalStateException(thrower.method_7334().name() + " has nothing in flight");
        return latest;
    }
}
