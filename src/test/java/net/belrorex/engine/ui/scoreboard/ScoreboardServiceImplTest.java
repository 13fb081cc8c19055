/*
 * Binds two boards to one player, with priorities 100 and 10, and reads the sidebar line the host
 * sends after a tick. While both are bound, the higher priority board must be the one shown.
 * Releasing its handle must bring the lower priority board back.
 */
package net.belrorex.engine.ui.scoreboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

class ScoreboardServiceImplTest {

    @Test
    void theHigherPriorityBoardIsShownAndReleasingItShowsTheOther(@TempDir Path dir) {
        Host host = new Host(dir);
        class_3222 alice = host.join("alice");
        ScoreboardServiceImpl boards = new ScoreboardServiceImpl(host.server);

        BoardHandle match = boards.bindForPlayer(UUID.randomUUID(), alice, board("Match", "Hayatta: 3", "Süre: 5:00"), 100);
        boards.bindForPlayer(UUID.randomUUID(), alice, board("Lobi", "Coin: 0"), 10);
        // The test ticks after each change and only then reads the last line received.
        host.tick();
        assertEquals("sidebar: Match | Hayatta: 3 | Süre: 5:00", last(alice));

        match.release();
        host.tick();
        assertEquals("sidebar: Lobi | Coin: 0", last(alice));
    }

    private static BoardTemplate board(String title, String... lines) {
        // Builds a template from plain text: the title and each line go through the same text
        // factory, and the lines keep their given order.
        return new BoardTemplate(class_2561.method_43470(title), Arrays.stream(lines).<class_2561>map(class_2561::method_43470).toList());
    }

    private static String last(class_3222 player) {
        return player.received.get(player.received.size() - 1);
    }
}
