/*
 * Holds skins in memory keyed by their lowercased name, so "Steve" and "steve" share one entry and
 * a later put replaces the earlier skin. The ConcurrentHashMap lets several threads call it
 * without extra locking.
 */
package net.belrorex.engine.npc.skin;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * İsme göre kayıtlı skinleri tutan thread-safe registry.
 *
 * <p>Anahtar lowercase addır; {@link #get(String)} bu yüzden case-insensitive
 * lookup yapar.</p>
 */
public final class SkinRegistry {

    private final Map<String, Skin> skins = new ConcurrentHashMap<>();

    /**
     * Locale.ROOT keeps the lowercasing independent of the default locale, for example under a
     * Turkish default locale.
     */
    private static String key(String name) { return name.toLowerCase(Locale.ROOT); }

    public void put(@NotNull Skin skin) {
        skins.put(key(skin.name), skin);
    }

    @Nullable
    public Skin get(@Nullable String name) {
        if (name == null) return null;
        return skins.get(key(name));
    }

    public boolean remove(@NotNull String name) {
        return skins.remove(key(name)) != null;
    }

    @NotNull
    public Collection<Skin> all() {
        // A read-only view of the live map, so it reflects later puts and removes.
        return Collections.unmodifiableCollection(skins.values());
    }

    public int size() { return skins.size(); }
}
