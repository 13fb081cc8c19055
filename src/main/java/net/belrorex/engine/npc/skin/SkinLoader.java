package net.belrorex.engine.npc.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disk üzerinde skin JSON dosyalarını yükler/yazar. Format Gson ile aynı:
 * {@code Skin} POJO field'ları direkt. Tek dosya = tek skin: dosya adı =
 * {@code name.toLowerCase() + ".json"}, içeriği Skin objesini serialize eder.
 *
 * <h3>Yol çözümü</h3>
 * Skin klasörü {@code runDir/belrorex-data/skins} altındadır.
 *
 * <h3>Thread modeli</h3>
 * Yazma/okuma synchronous.
 */
public final class SkinLoader {

    private static final Logger LOG = LoggerFactory.getLogger("SkinLoader");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private SkinLoader() {}

    @NotNull
    public static Path skinDir(@NotNull Path runDir) {
        return runDir.resolve("belrorex-data").resolve("skins");
    }

    /**
     * Verilen dizindeki tüm {@code *.json} skinlerini okuyup registry'ye koyar.
     * Bozuk dosyalar uyarı loglanarak atlanır. Dizin yoksa oluşturulur.
     */
    public static void loadAll(@NotNull Path runDir, @NotNull SkinRegistry registry) {
        Path dir = skinDir(runDir);
        // A missing directory means there is nothing to load, so the method returns after creating
        // it. Creation failure is only logged.
        if (!Files.exists(dir)) {
            try {
                Files.createDirectories(dir);
                LOG.info("SkinLoader: created skin directory {}", dir);
            } catch (IOException e) {
                LOG.warn("SkinLoader: failed to create skin dir {}", dir, e);
            }
            return;
        }

        try (Stream<Path> stream = Files.list(dir)) {
            stream
                    .filter(p -> p.toString().endsWith(".json"))
                    .forEach(p -> {
                        try {
                            String json = Files.readString(p, StandardCharsets.UTF_8);
                            Skin skin = GSON.fromJson(json, Skin.class);
                            // Files that parse but lack name or value are skipped rather than
                            // registered half-filled.
                            if (skin == null || skin.name == null || skin.value == null) {
                                LOG.warn("SkinLoader: malformed skin file {} — skipping", p);
                                return;
                            }
                            // Keys are compared case-insensitively. When two files carry the same
                            // name, the one listed later wins, and Files.list gives no order
                            // guarantee.
                            registry.put(skin);
                        } catch (IOException | RuntimeException e) {
                            LOG.warn("SkinLoader: failed to load {} ({})", p, e.getMessage());
                        }
                    });
        } catch (IOException e) {
            LOG.warn("SkinLoader: failed to list dir {} ({})", dir, e.getMessage());
        }
        // This count is the registry's total, including entries that were already present before
        // this call.
        LOG.info("SkinLoader: {} skin(s) loaded from {}", registry.size(), dir);
    }

    /** {@code skin} verisini {@code name.json} olarak yaz. Yoksa klasör de oluşur. */
    public static void save(@NotNull Path runDir, @NotNull Skin skin) {
        try {
            Path dir = skinDir(runDir);
            Files.createDirectories(dir);
            // Locale.ROOT keeps the file name identical to the registry key whatever the default
            // locale is. An existing file with the same lowercased name is overwritten.
            String filename = skin.name.toLowerCase(Locale.ROOT) + ".json";
            Path file = dir.resolve(filename);
            Files.writeString(file, GSON.toJson(skin), StandardCharsets.UTF_8);
            LOG.info("SkinLoader: saved skin '{}' \u2192 {}", skin.name, file);
        } catch (IOException e) {
            // Failures are only logged, so callers cannot tell whether the file was written.
            LOG.warn("SkinLoader: failed to save skin '{}'", skin.name, e);
        }
    }

    /** Disk'ten skin'i siler. Bulunamazsa false döner. RAM registry'si tarafını
     *  çağıran ayrıca temizlemeli. */
    public static boolean delete(@NotNull Path runDir, @NotNull String name) {
        try {
            Path file = skinDir(runDir).resolve(name.toLowerCase(Locale.ROOT) + ".json");
            // Returns false both when the file was absent and, in the catch below, when deletion
            // failed.
            return Files.deleteIfExists(file);
        } catch (IOException e) {
            LOG.warn("SkinLoader: delete failed for '{}'", name, e);
            return false;
        }
    }
}
