// Stand-in for the game's player (intermediary class_1657): profile, game mode, hunger and hands.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    protected class_1934 gameMode = class_1934.field_9215;
    private final class_1702 hunger = new class_1702();
    private class_1799 offHand = class_1799.field_8037;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.id();
    }

    /** The player's tracked data slots (the stand-in has none of its own; mixins add theirs here). */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {}

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.name()); }

    public GameProfile method_7334() { return profile; }

    public boolean method_7325() { return gameMode == class_1934.field_9219; }

    /** Whether the player is in creative mode. */
    public boolean method_68878() { return gameMode == class_1934.field_9216; }

    public class_1702 method_7344() { return hunger; }

    public int field_7520;
    public float field_7510;

    /**
     * The player's own screen, open whenever no other screen is (in the game it shows the inventory, the
     * hotbar in slots 36 to 44; the stand-in's shows no slots).
     */
    public final class_1703 field_7498 = new class_1703(null, 0) {
        @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
        @Override public boolean method_7597(class_1657 player) { return true; }
    };
    /** The screen the player has open. */
    public class_1703 field_7512 = field_7498;

    private final class_1796 itemCooldowns = new class_1796();

    public class_1796 method_7357() { return itemCooldowns; }

    private final class_1661 inventory = new class_1661();

    public class_1661 method_31548() { return inventory; }

    /** The stack in a hand: the main hand holds the selected hotbar slot. */
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? inventory.method_5438(inventory.selected) : offHand; }

    private final class_1656 abilities = new class_1656();

    public class_1656 method_31549() { return abilities; }

    /** Sends a chat line, or the action bar when {@code overlay} is true. */
    public abstract void method_7353(class_2561 message, boolean overlay);
}
