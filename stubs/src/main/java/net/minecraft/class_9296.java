// Stand-in for the game's profile component (intermediary class_9296): the profile a player head shows.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_9296 {
    private final GameProfile profile;

    private class_9296(GameProfile profile) { this.profile = profile; }

    /** The component for a known profile. */
    public static class_9296 method_73307(GameProfile profile) { return new class_9296(profile); }
}
