package net.belrorex.engine.config;

/**
 * Single config file holding multiple named sections. Components register
 * their section classes via {@link #register}; the service handles JSON
 * read/write.
 *
 * <p><strong>Best practices:</strong>
 * <ul>
 *   <li>Section instances must be Gson-friendly: no exotic types.</li>
 *   <li>Sections should round-trip through JSON without losing data.</li>
 *   <li>Read sections via {@link #get(Class)} on the hot path — the
 *       returned reference may change across reloads.</li>
 * </ul>
 */
public interface ConfigService {

    /**
     * Register a configuration section. Throws {@link IllegalStateException}
     * if the section key or class is already registered.
     *
     * @param sectionName unique key within the config file (e.g. "session", "scheduler")
     * @param sectionClass runtime class of the section (used for unmarshalling)
     * @param defaults    instance to use as defaults when the JSON file lacks the key
     */
    <T extends ConfigSection> void register(String sectionName, Class<T> sectionClass, T defaults);

    /**
     * @return current value of the section registered for the class, or throws if not registered.
     */
    <T extends ConfigSection> T get(Class<T> sectionClass);

    /** Load (or create with defaults) the config file. */
    void load();

    /** Save current state to disk. */
    void save();
}
