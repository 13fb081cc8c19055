package net.belrorex.prophunt.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5217;
import net.minecraft.server.MinecraftServer;
import net.belrorex.prophunt.PropHuntMinigame;

/**
 * Holds the lobby spawn in static fields. load fills them from the JSON file, save writes them
 * back into it, and both use the path that load sets.
 */
public final class ConfigManager {

    // varsayılan lobi spawn (27,84,-9)
    public static int lobbySpawnX = 27;
    public static int lobbySpawnY = 84;
    public static int lobbySpawnZ = -9;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path configPath;

    private ConfigManager() {}

    //json config şekli
    private static class ConfigData {
        /**
         * These defaults match the static ones, so a key missing from the JSON keeps 27/84/-9
         * instead of becoming 0.
         */
        int lobbySpawnX = 27;
        int lobbySpawnY = 84;
        int lobbySpawnZ = -9;
    }

    // sunucu açılınca çağrılır → config dosyasını yükler
    public static void load(MinecraftServer server) {
        Path configDir = server.method_3831().resolve("config");
        configPath = configDir.resolve("belrorex_prophunt.json");

        try {
            // If the directory can't be created, loading goes on and the later read or write logs
            // its own error.
            Files.createDirectories(configDir);
        } catch (IOException e) {
            PropHuntMinigame.LOGGER.error("Config dizini oluşturulamadı", e);
        }

        if (!Files.exists(configPath)) {
            // İlk açılış → default değerlerle otomatik oluştur
            save();
            PropHuntMinigame.LOGGER.info("Default lobby-spawn config oluşturuldu: {}", configPath);
            return;
        }

        try {
            String json = Files.readString(configPath);
            ConfigData data = GSON.fromJson(json, ConfigData.class);
            // An empty file parses to null, in which case the current values stay.
            if (data != null) {
                lobbySpawnX = data.lobbySpawnX;
                lobbySpawnY = data.lobbySpawnY;
                lobbySpawnZ = data.lobbySpawnZ;
            }
            PropHuntMinigame.LOGGER.info("Lobby-spawn config yüklendi: {}", configPath);
        } catch (IOException | JsonParseException e) {
            // On a read or parse error the fields keep what they held and the file is not
            // rewritten.
            PropHuntMinigame.LOGGER.error("Config okunurken hata, varsayılanlar kullanılacak: " + configPath, e);
        }
    }

    // config dosyasını diske yazar
    public static void save() {
        // Before load has run there is no path, so changes stay in memory only.
        if (configPath == null) return;

        // The file also holds PropHuntMinigame's "prophunt" section: the three keys are set in the
        // file's object, and a new one is written when there is none or it cannot be read.
        JsonObject data = new JsonObject();
        try {
            JsonElement old = JsonParser.parseString(Files.readString(configPath));
            if (old.isJsonObject()) data = old.getAsJsonObject();
        } catch (IOException | JsonParseException ignored) {}
        data.addProperty("lobbySpawnX", lobbySpawnX);
        data.addProperty("lobbySpawnY", lobbySpawnY);
        data.addProperty("lobbySpawnZ", lobbySpawnZ);

        try {
            Files.writeString(configPath, GSON.toJson(data));
        } catch (IOException e) {
            PropHuntMinigame.LOGGER.error("Config kaydedilemedi: " + configPath, e);
        }
    }

    // hem lobi spawn günceller hem de sunucu seviyesine uygular
    public static void setLobbySpawn(MinecraftServer server, int x, int y, int z) {
        // The fields are set first because save and applyLobbySpawn read them, not the arguments.
        lobbySpawnX = x;
        lobbySpawnY = y;
        lobbySpawnZ = z;
        save();
        applyLobbySpawn(server);
    }

    public static void applyLobbySpawn(MinecraftServer server) {
        // Called before the server or its world exists, nothing is applied and nothing is logged.
        if (server == null) return;
        class_3218 overworld = server.method_30002();
        if (overworld == null) return;

        class_2338 pos = new class_2338(lobbySpawnX, lobbySpawnY, lobbySpawnZ);
        // dünya spawn noktasını lobi konumuna ayarlar
        class_5217.class_12064 sp = class_5217.class_12064.method_74895(
                overworld.method_27983(),
                pos,
                0.0F,
                0.0F
        );
        overworld.method_27873(sp);

        //kural uygulama başarısız olsa bile yola devam eder
        try {
            var rules = overworld.method_64395();
            rules.method_76186(class_1928.field_56559, 0, server);
            rules.method_76186(class_1928.field_19399, 0, server);
        } catch (Exception ignored) {}

        PropHuntMinigame.LOGGER.info("Lobi spawn uygulandı: ({}, {}, {})",
                lobbySpawnX, lobbySpawnY, lobbySpawnZ);
    }
}
