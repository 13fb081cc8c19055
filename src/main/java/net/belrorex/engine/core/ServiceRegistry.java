package net.belrorex.engine.core;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Typed service locator: one instance per service type. Registering a type again replaces the
 * earlier instance. Reads are safe from any thread.
 */
public final class ServiceRegistry {

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public <T> void register(Class<T> type, T impl) {
        services.put(type, type.cast(impl));
    }

    public <T> T get(Class<T> type) {
        T impl = getOrNull(type);
        if (impl == null) throw new NoSuchElementException("Unknown service: " + type.getName());
        return impl;
    }

    public <T> @Nullable T getOrNull(Class<T> type) {
        return type.cast(services.get(type));
    }
}
