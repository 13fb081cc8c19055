package net.belrorex.lavarising;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.belrorex.engine.core.GameInstance;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.modes.lavarising.LavaRisingGame;
import net.belrorex.platform.BelrorexPlatform;
import net.minecraft.class_3222;

/** The test classes' server: LavaRising maps and config written into the run directory, then the start. */
final class LavaRisingMatches {
    static Host host;
    static QueueService queue;

    private LavaRisingMatches() {}

    /** Writes each map's arena.json and the mode's config section, then starts the server. */
    static void start(Path dir, String arenaJson, String config, String... maps) throws Exception {
        for (String map : maps) {
            Files.writeString(Files.createDirectories(dir.resolve("templates/lavarising/" + map)).resolve("arena.json"), arenaJson);
        }
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/belrorex_lavarising.json"), "{\"lavarising\": " + config + "}");
        host = Host.start(dir);
        queue = BelrorexPlatform.get().services().get(QueueService.class);
    }

    /** The players join and queue for the mode on the first map. */
    static List<class_3222> queueUp(String mode, String... names) {
        List<class_3222> players = new ArrayList<>();
        for (String name : names) {
            class_3222 p = host.join(name);
            assertTrue(queue.joinQueue(p, mode, LavaRisingMinigame.loadedTemplates().get(0)));
            players.add(p);
        }
        return players;
    }

    static LavaRisingGame game(class_3222 player) {
        for (GameInstance g : BelrorexPlatform.get().activeInstances()) {
            if (g instanceof LavaRisingGame lr && g.participants().contains(player.method_5667())) return lr;
        }
        return null;
    }

    /** Ticks through the wait-lobby countdown until the player's match has started. */
    static LavaRisingGame started(class_3222 player) {
        host.tickUntil(() -> game(player) != null, 700);
        return game(player);
    }

    static List<String> chat(class_3222 player) {
        return player.received.stream().filter(l -> l.startsWith("chat: ")).toList();
    }

    static void assertInOrder(List<String> lines, String... parts) {
        int at = 0;
        for (String part : parts) {
            while (at < lines.size() && !lines.get(at).contains(part)) at++;
            assertTrue(at++ < lines.size(), part + " not in order in " + lines);
        }
    }
}
