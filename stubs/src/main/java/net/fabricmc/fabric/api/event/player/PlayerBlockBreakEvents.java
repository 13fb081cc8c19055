// Stand-in for Fabric API's block-break events.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

public final class PlayerBlockBreakEvents {
    /** Every listener must allow the break, or it is cancelled. */
    public static final Event<Before> BEFORE = new Event<>(ls -> (world, player, pos, state, be) -> {
        for (Before l : ls) if (!l.beforeBlockBreak(world, player, pos, state, be)) return false;
        return true;
    });

    /** Every listener is told of a break that went through, once the block is gone. */
    public static final Event<After> AFTER = new Event<>(ls -> (world, player, pos, state, be) -> {
        for (After l : ls) l.afterBlockBreak(world, player, pos, state, be);
    });

    private PlayerBlockBreakEvents() {}

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, @Nullable class_2586 blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, @Nullable class_2586 blockEntity);
    }
}
