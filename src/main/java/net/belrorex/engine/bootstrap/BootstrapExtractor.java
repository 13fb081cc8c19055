package net.belrorex.engine.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-shot extractor that copies the bootstrap files bundled in the JAR
 * (under {@code /bootstrap/}) into the given directory.
 *
 * <p>Files are only written if they do not already exist, so local edits
 * are kept. To pick up a newer bundled version the local copy has to be
 * deleted first.
 *
 * <p>Failures are logged but non-fatal.
 */
public final class BootstrapExtractor {

    private static final Logger LOG = LoggerFactory.getLogger("BootstrapExtractor");

    /**
     * Bundled names, each resolved both against serverDir and against /bootstrap/ on the
     * classpath. A new bundled file only ships if its name is added here.
     */
    private static final String[] FILES = new String[]{
        "docker-compose.yml",
        "start.bat",
        "belrorex_rewards.json"
    };

    private BootstrapExtractor() {}

    /**
     * Extract any missing bootstrap files into {@code serverDir}. Existing
     * files are left untouched.
     */
    public static void run(Path serverDir) {
        if (serverDir == null) {
            LOG.warn("BootstrapExtractor: serverDir is null, skipping extraction");
            return;
        }
        for (String name : FILES) {
            Path target = serverDir.resolve(name);
            // Skipping existing files is what preserves local edits. Any later copy uses the JAR
            // version only when the file is absent.
            if (Files.exists(target)) {
                LOG.debug("BootstrapExtractor: {} already exists, leaving it alone", name);
                continue;
            }
            // try-with-resources closes the stream either way. An IOException for one file is
            // logged and the loop moves on to the next name.
            try (InputStream in = BootstrapExtractor.class.getResourceAsStream("/bootstrap/" + name)) {
                if (in == null) {
                    LOG.warn("BootstrapExtractor: missing resource /bootstrap/{} in jar", name);
                    continue;
                }
                // REPLACE_EXISTING only matters if the file appears after the exists check.
                // Without it, that case would throw FileAlreadyExistsException.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                LOG.info("BootstrapExtractor: extracted {} to {}", name, target);
            } catch (IOException e) {
                LOG.warn("BootstrapExtractor: failed to extract {}", name, e);
            }
        }
    }
}
