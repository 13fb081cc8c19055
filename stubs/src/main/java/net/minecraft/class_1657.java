// Stand-in for the game's player (intermediary class_1657): profile, game mode, hunger and hands.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    protected class_1934 gameMode = class_1934.field_9215;
    private final class_1702 hunger = new class_1702();
    private class_1799 mainHand = class_1799.field_8037;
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

    private final class_1656 abilities = new class_1656();

    public class_1656 method_31549() { return abilities; }

    /** Sends the player its abilities. */
    public void method_7355() {
        if (this instanceof class_3222 p) p.receive("packet", "abilities " + abilities.field_7478 + " " + abilities.field_7479);
    }

    private final class_1661 inventory = new class_1661();

    public class_1661 method_31548() { return inventory; }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : offHand; }

    /** Host: puts a stack in a hand. */
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }

    /** Sends a chat line, or the action bar when {@code overlay} is true. */
    public abstract void method_7353(class_2561 message, boolean overlay);
}
