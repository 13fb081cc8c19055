// The start: plays the Fabric loader and a dedicated server in this process. It starts the server in
// the run directory (default run/), ticks it 20 times a second, reads one action a line from standard
// input and prints what players receive, one line each ("[alice] chat: ...").
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        printOutput(runDir);
        Host host = Host.start(runDir);
        serve(host, host::tick, line -> running -> act(host, line, running),
                "[host] server started in " + runDir + "; type actions, 'stop' to end");
    }

    /** Players' and the console's lines go to standard output; skins come from the local lookup unless set. */
    static void printOutput(Path runDir) throws java.io.IOException {
        if (System.getProperty("belrorex.skinApi") == null) {
            System.setProperty("belrorex.skinApi", new SkinServer(runDir.resolve("skins")).url());
        }
        class_3222.sink = (player, line) -> System.out.println("[" + player.method_7334().name() + "] " + line);
        Host.consoleSink = line -> System.out.println("[console] " + line);
    }

    /** Reads actions on a console thread, runs them on the server thread and ticks 20 times a second until stop. */
    static void serve(Host host, Runnable tick, Function<String, Consumer<AtomicBoolean>> act, String started) throws Exception {
        AtomicBoolean running = new AtomicBoolean(true);
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while (running.get() && (line = in.readLine()) != null) {
                    String action = line.strip();
                    if (!action.isEmpty()) host.server.execute(() -> act.apply(action).accept(running));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            host.server.execute(() -> running.set(false));
        }, "console");
        console.setDaemon(true);
        console.start();

        System.out.println(started);
        long next = System.nanoTime();
        while (running.get()) {
            tick.run();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        host.stop();
        System.out.println("[host] server stopped");
        System.exit(0);
    }

    /** One console line: see the README for the actions. */
    static void act(Host host, String line, AtomicBoolean running) {
        try {
            if (line.equals("stop")) { running.set(false); return; }
            // Unlike a dedicated server's console, which runs each typed line as a command with or
            // without a slash, this host sends only lines starting with "/" to the command
            // dispatcher; other lines are host actions, and a bare "stop" ends the loop here.
            if (line.startsWith("/")) { host.command(line); return; }
            String[] w = line.split("\\s+", 3);
            if (w[0].equals("op") && w.length > 1) { host.op(need(host, w[1])); return; }
            if (w.length < 2) throw new IllegalArgumentException("unknown action");
            String name = w[0];
            String rest = w.length > 2 ? w[2] : "";
            if (w[1].equals("join")) { host.join(name); return; }
            class_3222 player = need(host, name);
            if (w[1].startsWith("/")) { host.command(player, line.substring(line.indexOf('/'))); return; }
            switch (w[1]) {
                case "leave" -> host.leave(player);
                case "interact" -> host.interact(player, entity(host, rest));
                case "click" -> host.clickSlot(player, Integer.parseInt(rest.strip()));
                case "close" -> host.closeScreen(player);
                case "move" -> move(host, player, rest.split("\\s+"));
                case "select" -> host.selectSlot(player, Integer.parseInt(rest.strip()));
                case "use" -> host.useItem(player);
                case "hit" -> host.projectileHits(player, entity(host, rest));
                case "hitblock" -> host.projectileHitsBlock(player, pos(rest));
                case "place" -> host.place(player, blockPos(player, rest));
                case "kill" -> host.kill(player, (class_1309) entity(host, rest));
                case "die" -> host.die(player);
                case "respawn" -> host.respawn(player);
                case "attack" -> {
                    String[] a = rest.strip().split("\\s+");
                    host.attack(player, entity(host, a[0]), a.length > 1 ? Float.parseFloat(a[1]) : 1f);
                }
                case "attackblock" -> host.attackBlock(player, pos(rest));
                case "useon" -> System.out.println("[host] " + line + ": " + host.useItemOn(player, pos(rest)));
                case "break" -> System.out.println("[host] " + line + ": " + (host.breakBlock(player, pos(rest)) ? "broken" : "refused"));
                case "hold" -> host.hold(player, rest);
                case "fall" -> {
                    host.fall(player, Integer.parseInt(rest.strip()));
                    System.out.println("[host] " + line + ": health " + player.method_6032());
                }
                default -> throw new IllegalArgumentException("unknown action " + w[1]);
            }
        } catch (Exception e) {
            System.out.println("[host] " + line + ": " + e.getMessage());
        }
    }

    /** {@code move X Y Z [YAW PITCH]}: the player moves (and turns). */
    private static void move(Host host, class_3222 player, String[] p) {
        host.move(player, Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
        if (p.length >= 5) player.method_5808(player.method_23317(), player.method_23318(), player.method_23321(),
                Float.parseFloat(p[3]), Float.parseFloat(p[4]));
    }

    /** {@code X Y Z}: a block position. */
    private static class_2338 pos(String xyz) {
        String[] p = xyz.strip().split("\\s+");
        return new class_2338(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static class_3222 need(Host host, String name) {
        class_3222 player = host.player(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    /** "X Y Z", each absolute or "~"-relative to the player's block. */
    static class_2338 blockPos(class_3222 player, String xyz) {
        String[] c = xyz.strip().split("\\s+");
        if (c.length != 3) throw new IllegalArgumentException("place X Y Z");
        class_2338 at = player.method_24515();
        int[] base = {at.method_10263(), at.method_10264(), at.method_10260()};
        int[] v = new int[3];
        for (int i = 0; i < 3; i++) {
            v[i] = c[i].startsWith("~") ? base[i] + (c[i].length() > 1 ? Integer.parseInt(c[i].substring(1)) : 0) : Integer.parseInt(c[i]);
        }
        return new class_2338(v[0], v[1], v[2]);
    }

    /** An entity by its name, in any world. */
    static class_1297 entity(Host host, String name) {
        for (class_3218 world : host.server.method_3738()) {
            for (class_1297 e : world.entities()) {
                if (e.method_5477().getString().equalsIgnoreCase(name.strip())) return e;
            }
        }
        throw new IllegalArgumentException("no entity " + name);
    }
}
