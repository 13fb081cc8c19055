/*
 * Keeps each registered config section in memory and persists all of them as one pretty-printed
 * JSON object keyed by section name. Each section has one shared entry, reachable both by its
 * class and by its key. A section must be registered before load runs for the file to be read into
 * it. load replaces an entry's current value only when the file holds an object under that key;
 * otherwise the registered defaults stay. save writes every registered section in registration
 * order, and all public methods synchronize on the instance.
 */
package net.belrorex.engine.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON-backed implementation. Reads/writes a single file with one top-level
 * key per registered section. Missing keys fall back to the registered
 * defaults; new sections are appended on next save.
 */
public final class ConfigServiceImpl implements ConfigService {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigServiceImpl.class);

    private final Path configFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both maps point at the same entry for a section; the insertion order of byKey decides the
     * key order in the saved file.
     */
    private final Map<Class<?>, SectionEntry<?>> byType = new LinkedHashMap<>();
    private final Map<String, SectionEntry<?>> byKey = new LinkedHashMap<>();

    public ConfigServiceImpl(Path configFile) {
        this.configFile = configFile;
    }

    @Override
    public synchronized <T extends ConfigSection> void register(String sectionName, Class<T> sectionClass, T defaults) {
        // Both duplicate checks run before either put, so a rejected registration leaves both maps
        // unchanged.
        if (byType.containsKey(sectionClass)) {
            throw new IllegalStateException("Section type already registered: " + sectionClass.getName());
        }
        if (byKey.containsKey(sectionName)) {
            throw new IllegalStateException("Section key already registered: " + sectionName);
        }
        SectionEntry<T> e = new SectionEntry<>(sectionName, sectionClass, defaults);
        byType.put(sectionClass, e);
        byKey.put(sectionName, e);
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends ConfigSection> T get(Class<T> sectionClass) {
        SectionEntry<?> e = byType.get(sectionClass);
        if (e == null) {
            throw new NoSuchElementException("Section not registered: " + sectionClass.getName());
        }
        // The stored reference is returned as is; a load that parses the section swaps in a new
        // object, so references taken earlier keep the old values.
        return (T) e.current;
    }

    @Override
    public synchronized void load() {
        try {
            Files.createDirectories(configFile.getParent());
            // A missing file is written from the current values of the sections registered so far,
            // and nothing is parsed.
            if (!Files.exists(configFile)) {
                save();
                LOG.info("Created default config at {}", configFile);
                return;
            }
            JsonElement root = JsonParser.parseString(Files.readString(configFile));
            // A root that is not an object, such as a JSON array, leaves every section at its
            // current value.
            if (!root.isJsonObject()) {
                LOG.warn("Config root is not an object, ignoring");
                return;
            }
            JsonObject obj = root.getAsJsonObject();
            for (SectionEntry<?> entry : byKey.values()) {
                JsonElement el = obj.get(entry.key);
                // An absent key, or one holding a non-object value, keeps that section's current
                // value; file keys with no registered section are skipped and are not written back
                // by save.
                if (el != null && el.isJsonObject()) {
                    applySection(entry, el.getAsJsonObject());
                }
            }
            LOG.info("Config loaded from {}", configFile);
        } catch (IOException | JsonParseException e) {
            LOG.error("Failed to load config from {}, keeping defaults", configFile, e);
        }
    }

    @Override
    public synchronized void save() {
        try {
            Files.createDirectories(configFile.getParent());
            JsonObject root = new JsonObject();
            for (SectionEntry<?> entry : byKey.values()) {
                root.add(entry.key, gson.toJsonTree(entry.current));
            }
            // The whole file is rebuilt from registered sections only.
            Files.writeString(configFile, gson.toJson(root));
        } catch (IOException e) {
            LOG.error("Failed to save config to {}", configFile, e);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T extends ConfigSection> void applySection(SectionEntry<T> entry, JsonObject obj) {
        T loaded = gson.fromJson(obj, entry.type);
        if (loaded != null) {
            entry.current = loaded;
        }
    }

    private static final class SectionEntry<T extends ConfigSection> {
        final String key;
        final Class<T> type;
        volatile T current;

        SectionEntry(String key, Class<T> type, T current) {
            this.key = key;
            this.type = type;
            this.current = current;
        }
    }
}
