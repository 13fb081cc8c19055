// Stand-in for the game's entity render state (intermediary class_10017): what a frame draws of an entity.
package net.minecraft;

public class class_10017 {
    /** The packed light at the entity. */
    public int field_61820;
    /** The shadow radius. */
    public float field_61822;
    /** The name shown above the entity, or null. */
    public class_2561 field_53337;
    /** Where the name is shown, relative to the entity, or null. */
    public class_243 field_53338;
    /** Host: what the entity is ("player alice"). */
    public String entityName;
}
