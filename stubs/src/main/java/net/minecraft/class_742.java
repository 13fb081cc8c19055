// Stand-in for the game's client-side player (intermediary class_742): a player as the client sees it,
// under the network id the server gave it.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    private final int networkId;

    protected class_742(class_638 world, GameProfile profile, int networkId) {
        super(world, profile);
        this.networkId = networkId;
    }

    @Override public int method_5628() { return networkId; }
}
