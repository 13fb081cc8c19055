package net.belrorex.engine.morph;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client→server envelope asking the server to snap-teleport the sender
 * back to the center of their current block. The payload carries no data.
 */
public record MorphSnapRequestPayload() implements class_8710 {

    /**
     * Both ends must register this same id for the packet to be matched.
     */
    public static final class_2960 ID_LOCATION =
            class_2960.method_60655("belrorex_platform", "morph_snap_request");

    public static final class_8710.class_9154<MorphSnapRequestPayload> ID =
            new class_8710.class_9154<>(ID_LOCATION);

    /**
     * Unit codec: nothing is read or written, and decoding always yields this one empty instance.
     */
    public static final class_9139<class_2540, MorphSnapRequestPayload> CODEC =
            class_9139.method_56431(new MorphSnapRequestPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
