// Stand-in for the game's other (remote) player on the client (intermediary class_745).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(class_638 world, GameProfile profile, int networkId) { super(world, profile, networkId); }

    /** Messages go to the local player only; another player's copy ignores them. */
    @Override public void method_7353(class_2561 message, boolean overlay) {}
}
