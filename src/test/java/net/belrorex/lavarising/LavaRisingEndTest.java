/*
 * Plays LavaRising matches on a single crater map with a one-minute grace and a 40-second time
 * limit, then checks how each match ends and what each player is paid. One test lets the time
 * limit end a four-player match while two are still alive. The other kills the last two players
 * before the same tick. Both tests read chat through the shared helpers in LavaRisingMatches.
 */
package net.belrorex.lavarising;

import static net.belrorex.lavarising.LavaRisingMatches.assertInOrder;
import static net.belrorex.lavarising.LavaRisingMatches.chat;
import static net.belrorex.lavarising.LavaRisingMatches.queueUp;
import static net.belrorex.lavarising.LavaRisingMatches.started;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.core.GameLifecycle;
import net.belrorex.modes.lavarising.LavaRisingGame;
import net.minecraft.class_3222;

/** How a match ends and who is paid what: a one-minute grace and a 40-second time limit. */
class LavaRisingEndTest {

    @TempDir static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // The arena JSON sets only the size, and the helper wraps the config string under the
        // mode's key.
        LavaRisingMatches.start(dir, "{\"defaultSize\": 32}", "{\"graceMinutes\": 1, \"maxDurationSeconds\": 40}", "crater");
        host = LavaRisingMatches.host;
    }

    static Host host;

    @Test
    void theTimeLimitEndsAMatchStillHeldByTwoAndRanksTheSurvivorsFirstThenTheLastEliminated() {
        List<class_3222> p = queueUp("lavarising_1", "lr_lea", "lr_max", "lr_ned", "lr_oli");
        LavaRisingGame game = started(p.get(0));
        host.die(p.get(1));
        host.tick(5);
        host.die(p.get(3));
        // 705 ticks is about 35 seconds at 20 ticks a second, short of the 40-second limit (800
        // ticks), so the match must still be running. The following 120 ticks cover the limit.
        host.tick(700);
        assertEquals(GameLifecycle.RUNNING, game.phase());

        host.tickUntil(() -> game.phase() == GameLifecycle.ENDING, 120);
        assertTrue(chat(p.get(0)).contains("chat: §7Süre doldu — tur sona erdi."));
        List<String> survivors = List.of(chat(p.get(0)).toString(), chat(p.get(2)).toString());
        // The two survivors' order is not fixed, so the test only checks that one received 100
        // coin and the other 60. Third place (40 coin) goes to p3, the later of the two
        // eliminated, and p1, eliminated first, gets no reward message.
        assertTrue(survivors.stream().anyMatch(c -> c.contains("§e+ 100 coin")), survivors.toString());
        assertTrue(survivors.stream().anyMatch(c -> c.contains("§e+ 60 coin")), survivors.toString());
        assertInOrder(chat(p.get(3)), "Maç Ödülün", "§e+ 40 coin");
        assertFalse(chat(p.get(1)).toString().contains("Maç Ödülün"));
    }

    @Test
    void whenTheLastTwoDieInOneTickTheLaterOneWins() {
        List<class_3222> p = queueUp("lavarising_2", "lr_pia", "lr_rex");
        LavaRisingGame game = started(p.get(0));
        // Both deaths land before one tick. The player who died second, p1, must be ranked first.
        host.die(p.get(0));
        host.die(p.get(1));
        host.tick();

        assertEquals(GameLifecycle.ENDING, game.phase());
        assertInOrder(chat(p.get(1)), "§a§lTur sona erdi!", "§e+ 100 coin");
        assertInOrder(chat(p.get(0)), "§a§lTur sona erdi!", "§e+ 60 coin");
    }
}
