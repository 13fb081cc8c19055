package net.belrorex.engine.config;

/**
 * A section of configuration. Subclasses must be serialisable by Gson.
 */
public abstract class ConfigSection {
}
