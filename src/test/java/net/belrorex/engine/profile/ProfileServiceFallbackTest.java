/*
 * Awards a reward through the JSON-file profile store, then reads it back with a second instance
 * on the same file. 40 coins and 400 XP must survive the reload, and under the default reward
 * config 400 XP is level 2.
 */
package net.belrorex.engine.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileServiceFallbackTest {

    @Test
    void rewardPersistsToItsJsonFile(@TempDir Path dir) {
        Path file = dir.resolve("world/belrorex_profiles.json");
        UUID id = UUID.randomUUID();
        ProfileServiceFallback first = new ProfileServiceFallback(file, new RewardConfig());
        first.ensureRegistered(id, "carol");
        first.awardMatchReward(id, 40, 400, "test", null, null);

        ProfileSnapshot reloaded = new ProfileServiceFallback(file, new RewardConfig()).snapshot(id);
        assertEquals(40, reloaded.coins());
        assertEquals(400, reloaded.totalXp());
        assertEquals(2, reloaded.level());
    }
}
