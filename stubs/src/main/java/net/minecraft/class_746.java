// Stand-in for the game's local player on the client (intermediary class_746): what it shows itself
// goes to the client's screen (the host records it).
package net.minecraft;

import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** Host: where the client's own chat and action-bar lines go ("actionbar: ..."). */
    public static volatile BiConsumer<class_746, String> sink = (p, line) -> {};

    public class_746(class_638 world, GameProfile profile, int networkId) { super(world, profile, networkId); }

    /** Shows a chat line, or the action bar when {@code overlay} is true, on this client. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        sink.accept(this, (overlay ? "actionbar: " : "chat: ") + message.getString());
    }
}
