/*
 * Starts the platform with a config that points the database at port 1, then checks that profiles
 * go to ProfileServiceFallback instead. That fallback keeps profiles in a JSON file under the
 * run's world folder. A reward is written to that file and read back through snapshot, and the
 * coin ranking reports that there is no data yet.
 */
package net.belrorex.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileServiceFallback;
import net.minecraft.class_3222;

class PlatformWithoutDatabaseTest {

    @Test
    void profilesFallBackToJsonAndSiralamaHasNoData(@TempDir Path run) throws Exception {
        // The config has to exist before Host.start, because the test expects start to pick the
        // fallback service from it.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/belrorex_platform.json"), "{\"database\": {\"port\": 1}}");
        Host host = Host.start(run);
        ProfileService profiles = BelrorexPlatform.get().services().get(ProfileService.class);
        assertInstanceOf(ProfileServiceFallback.class, profiles);

        class_3222 alice = host.join("alice");
        host.tick();
        profiles.awardMatchReward(alice.method_5667(), 50, 0, "test", null, null);
        // The file already holds alice's uuid right after the reward, with no tick in between.
        assertTrue(Files.readString(run.resolve("world/belrorex_profiles.json")).contains(alice.method_5667().toString()));
        assertEquals(50, profiles.snapshot(alice.method_5667()).coins());

        host.command(alice, "/siralama coin");
        // Only the last line alice received is checked, which is the answer to this command.
        assertTrue(alice.received.get(alice.received.size() - 1).contains("henüz veri yok"), alice.received.toString());
    }
}
