// The host's part (Fabric loader and dedicated server) for tests and the start: a server, its
// players, their commands and inputs, and its ticks. It is not the game; it drives the stand-ins.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import io.netty.channel.ChannelFutureListener;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public final MinecraftServer server;
    public final class_2170 commands = new class_2170();
    /** What the console was told. */
    public final List<String> console = new ArrayList<>();

    public Host(Path runDir) { this.server = new MinecraftServer(runDir); }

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
            if (p.profile().name().equals(name)) return p;
        }
        return null;
    }

    public void op(class_3222 player) { server.method_3760().addOperator(player.method_5667()); }

    /** Runs a command as the console. */
    public void command(String line) { commands.execute(class_2168.console(server, console::add), line); }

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

    /** The player breaks (left-clicks through) a block; false when a listener refused it. */
    public boolean breakBlock(class_3222 player, class_2338 pos) {
        class_2680 state = player.method_51469().method_8320(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.method_51469(), player, pos, state, null)) {
            return false;
        }
        player.method_51469().setBlock(pos, class_2246.field_10124.method_9564());
        return true;
    }

    /** The player right-clicks an entity: the main hand, then the off hand when that passed, as the client sends them. */
    public class_1269 interact(class_3222 player, class_1297 target) {
        class_1269 result = target.method_5688(player, class_1268.field_5808);
        return result != class_1269.field_5811 ? result : target.method_5688(player, class_1268.field_5810);
    }

    /** The player attacks an entity; the callbacks' result. */
    public class_1269 attack(class_3222 player, class_1297 target) {
        return AttackEntityCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, target, null);
    }

    /** The player clicks a slot of the open screen (a plain left click); nothing when no screen is open. */
    public void clickSlot(class_3222 player, int slot) {
        class_1703 screen = player.openScreen();
        if (screen != null) screen.method_7593(slot, 0, class_1713.field_7790, player);
    }

    /** The player closes the open screen. */
    public void closeScreen(class_3222 player) { player.method_7346(); }
}
