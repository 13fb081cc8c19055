// Stand-in for the game's damage source (intermediary class_1282): its damage type.
package net.minecraft;

public class class_1282 {
    private final class_5321<class_8110> type;
    private final class_1297 attacker;

    /** Host: damage of the given type. */
    public class_1282(class_5321<class_8110> type) { this(type, null); }

    /** Host: damage of the given type dealt by an attacker (null for none). */
    public class_1282(class_5321<class_8110> type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** The entity that dealt the damage, or null. */
    public class_1297 method_5529() { return attacker; }

    /** Whether this damage is of the given type. */
    public boolean method_49708(class_5321<class_8110> type) { return this.type == type; }
}
