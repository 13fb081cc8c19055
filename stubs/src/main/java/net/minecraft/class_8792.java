// Stand-in for the game's connected client data (intermediary class_8792): what a joining player brings.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8792(GameProfile profile, boolean transferred) {
    /** The default data for a profile. */
    public static class_8792 method_53824(GameProfile profile, boolean transferred) {
        return new class_8792(profile, transferred);
    }
}
