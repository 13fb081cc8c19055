package net.belrorex.engine.profile;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the {@link RewardConfig} from disk with a fallback to built-in
 * defaults — never throws, so a broken reward file can't fail engine boot.
 *
 * <p>File location: {@code <server-dir>/belrorex_rewards.json}.
 */
public final class RewardConfigLoader {

    private static final Logger LOG = LoggerFactory.getLogger(RewardConfigLoader.class);
    private static final String FILE_NAME = "belrorex_rewards.json";
    /**
     * One shared Gson instance; it holds no per-call state.
     */
    private static final Gson GSON = new Gson();

    private RewardConfigLoader() {}

    /**
     * Resolve {@link RewardConfig} for the supplied server directory.
     * Always returns a non-null instance — falls back to defaults on
     * any error (file missing, malformed JSON, IO error).
     */
    public static RewardConfig load(Path serverDir) {
        // A null directory is treated like a missing file rather than throwing.
        if (serverDir == null) {
            LOG.warn("RewardConfigLoader: serverDir is null — falling back to defaults");
            return new RewardConfig();
        }
        Path file = serverDir.resolve(FILE_NAME);
        // Also false for a directory at that path, which likewise gets the defaults.
        if (!Files.isRegularFile(file)) {
            LOG.warn("RewardConfigLoader: {} not found at {} — using built-in defaults",
                    FILE_NAME, file);
            return new RewardConfig();
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            RewardConfig cfg = GSON.fromJson(r, RewardConfig.class);
            // Gson returns null for an empty file instead of throwing.
            if (cfg == null) {
                LOG.warn("RewardConfigLoader: {} parsed to null — using defaults", file);
                return new RewardConfig();
            }
            LOG.info("RewardConfigLoader: loaded rewards from {}", file);
            return cfg;
        } catch (IOException | RuntimeException e) {
            LOG.warn("RewardConfigLoader: failed to read {} ({}) — using defaults",
                    file, e.getMessage());
            return new RewardConfig();
        }
    }
}
