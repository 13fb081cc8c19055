/*
 * Runs the platform through a Host started once for the whole class in a temporary run directory,
 * and checks what joins, commands and rewards leave behind. All tests share that host and the
 * database behind DatabaseService, so rows and profiles pile up across tests and across runs. For
 * that reason each test joins players under names from fresh. Services are looked up from
 * BelrorexPlatform's registry, which works only after start has run. Each test ticks the host
 * after its joins and rewards, and only then reads sessions, database rows, chat lines or the
 * sidebar.
 */
package net.belrorex.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.npc.NpcService;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.session.SessionRegistry;
import net.belrorex.engine.storage.DatabaseService;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/** The platform as the start runs it, on the real PostgreSQL and Redis. */
class PlatformJoinTest {

    @TempDir static Path run;
    static Host host;

    /**
     * One host serves every test and is stopped only after the last one, so nothing a test does is
     * undone before the next test runs.
     */
    @BeforeAll static void start() throws Exception { host = Host.start(run); }
    @AfterAll static void stop() { host.stop(); }

    /**
     * Goes through BelrorexPlatform.get() on each call, so it can only be used once start has
     * brought the platform up.
     */
    static <T> T service(Class<T> type) { return BelrorexPlatform.get().services().get(type); }

    /**
     * Counts the players rows for this uuid over a JDBC connection from DatabaseService, and the
     * try closes the result set, statement and connection. A count(*) query always yields exactly
     * one row, so rs.next() always lands on it, and 0 means that no row exists.
     */
    static int playerRows(UUID uuid) throws SQLException {
        try (Connection c = service(DatabaseService.class).getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT count(*) FROM players WHERE uuid = '" + uuid + "'")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void joinGivesAPlayerASessionAndAProfileButNotAnNpc() throws SQLException {
        class_3222 alice = host.join(fresh("a"));
        // The NPC is spawned at (2, 64, 2) through NpcService and carries its own uuid, so it can
        // be checked in the same two ways as a player.
        var npc = service(NpcService.class).spawn(host.server, host.server.method_30002(),
                new class_243(2, 64, 2), 0f, 0f, "Guide", "coming_soon");
        host.tick();

        SessionRegistry sessions = service(SessionRegistry.class);
        // Alice has a session and exactly one players row. The NPC spawned next to her has
        // neither, even after the same tick.
        assertTrue(sessions.get(alice.method_5667()).isPresent());
        assertEquals(1, playerRows(alice.method_5667()));
        assertFalse(sessions.get(npc.npc().method_5667()).isPresent());
        assertEquals(0, playerRows(npc.npc().method_5667()));
    }

    /** A name of this run only: the database keeps the profiles of earlier runs. */
    static String fresh(String prefix) { return prefix + Long.toHexString(System.nanoTime() & 0xffffffL); }

    @Test
    void coinSeviyeAndSiralamaReadTheProfiles() {
        // fresh appends the low 24 bits of System.nanoTime in hex. For example, nanoTime
        // 0x12345678 gives "c345678", which keeps these names apart from the profiles that earlier
        // runs left in the database.
        String c = fresh("c"), d = fresh("d");
        class_3222 carol = host.join(c);
        class_3222 dave = host.join(d);
        host.tick();
        // The second argument lands in coins: in the sidebar test, 120 shows as "Coin: 120".
        // Awarding the current time in milliseconds therefore gives dave more coins than a dave
        // from an earlier run received, which lets the ranking put him first.
        service(ProfileService.class).awardMatchReward(dave.method_5667(), System.currentTimeMillis(), 450, "test", null, null);

        // /coin without a name reads the sender's own profile, and /seviye with a name reads that
        // player's profile.
        host.command(carol, "/coin");
        host.command(carol, "/seviye " + d);
        host.command(carol, "/siralama coin");
        String said = String.join("\n", carol.received);
        // The § pairs are chat formatting codes, kept as they are in the received lines. Carol's
        // own balance is 0.
        assertTrue(said.contains(c + "§r §7→ §e§l0 coin"), said);
        // Dave's reward, with 450 as its third argument, shows as Seviye 2, while 100 in the
        // sidebar test shows as Seviye 1.
        assertTrue(said.contains(d + "§r §7→ §6§lSeviye 2"), said);
        assertTrue(said.contains("Coin Sıralaması") && said.contains("1. §r§f" + d), said);

        // The same reads from dave's side: /coin with carol's name shows her 0 coins, and /seviye
        // without a name shows dave's own level.
        host.command(dave, "/coin " + c);
        host.command(dave, "/seviye");
        String daveSaw = String.join("\n", dave.received);
        assertTrue(daveSaw.contains(c + "§r §7→ §e§l0 coin"), daveSaw);
        assertTrue(daveSaw.contains("Seviye 2"), daveSaw);
    }

    @Test
    void lobbySidebarShowsCoinsAndLevelAndIsRefreshedAfterAReward() {
        class_3222 erin = host.join(fresh("e"));
        host.tick(25);
        // A player with no reward yet shows 0 coins and level 0 in the lobby sidebar.
        assertTrue(erin.sidebar.render().contains("Coin: 0 | Seviye: 0"), erin.sidebar.render());

        service(ProfileService.class).awardMatchReward(erin.method_5667(), 120, 100, "test", null, null);
        // A single tick after the reward is enough for the sidebar to show 120 coins and, with 100
        // as the third argument, Seviye 1.
        host.tick();
        assertTrue(erin.sidebar.render().contains("Coin: 120 | Seviye: 1"), erin.sidebar.render());
    }
}
