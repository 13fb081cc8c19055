// Stand-in for the game's game rules (intermediary class_1928): typed rules with values kept per world.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_1928 {
    public static final Rule<Boolean> field_19396 = new Rule<>("doDaylightCycle", true);
    public static final Rule<Boolean> field_19390 = new Rule<>("doMobSpawning", true);
    /** Two rules LavaRising turns on in its arena; the callers do not say which rules they are. */
    public static final Rule<Boolean> field_20635 = new Rule<>("rule_20635", false);
    public static final Rule<Boolean> field_19395 = new Rule<>("rule_19395", false);
    /** How far around the world spawn a joining player may be put. */
    public static final Rule<Integer> field_19399 = new Rule<>("spawnRadius", 10);
    /** How many chunks around the world spawn stay loaded. */
    public static final Rule<Integer> field_56559 = new Rule<>("spawnChunkRadius", 2);

    private final Map<Rule<?>, Object> values = new HashMap<>();

    public <T> void method_76186(Rule<T> rule, T value, MinecraftServer server) { values.put(rule, value); }

    /** Host: the rule's value. */
    @SuppressWarnings("unchecked")
    public <T> T get(Rule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue); }

    /** One game rule and its default. */
    public static final class Rule<T> {
        public final String name;
        final T defaultValue;

        Rule(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }
}
