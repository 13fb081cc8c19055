package net.belrorex.engine.morph;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Platform-wide morph sync payload.
 *
 * <p>The server sends this packet to tracking clients whenever a player
 * morphs, un-morphs or needs a resync. Clients store the resulting
 * {@code (entityId → blockState, teamColor)} mapping in
 * {@link MorphClientCache}.
 *
 * <h3>Clearing</h3>
 * <p>When un-morphing, send {@code AIR} as the state; the client cache
 * evicts the row on {@code AIR}. The field is never null on the wire.
 *
 * @param entityId   network ID of the morphed player
 * @param state      the disguised block state (never null — AIR = clear)
 * @param teamColor  outline color, or 0 for "no outline"
 */
public record MorphSyncPayload(int entityId, class_2680 state, int teamColor)
        implements class_8710 {

    /**
     * Channel id shared by both ends; each side must register the same value.
     */
    public static final class_2960 ID_LOCATION =
            class_2960.method_60655("belrorex_platform", "morph_sync");

    public static final class_8710.class_9154<MorphSyncPayload> ID =
            new class_8710.class_9154<>(ID_LOCATION);

    public static final class_9139<class_2540, MorphSyncPayload> CODEC =
            class_9139.method_56438(
                    // ── Writer ────────────────────────────────────────────────────
                    (payload, buf) -> {
                        // Field order must match the reader below: entity id, then state id, then
                        // color.
                        buf.method_10804(payload.entityId);
                        // BlockState → block-state registry id.
                        buf.method_10804(class_2248.field_10651
                                .method_10206(payload.state));
                        buf.method_10804(payload.teamColor);
                    },
                    // ── Reader ────────────────────────────────────────────────────
                    buf -> {
                        int eid   = buf.method_10816();
                        int sid   = buf.method_10816();
                        int color = buf.method_10816();
                        // Registry id → BlockState; unknown ids fall back to AIR.
                        class_2680 state = class_2248.field_10651
                                .method_10200(sid);
                        // An id the client does not know becomes AIR, which the cache treats as a
                        // clear instead of failing the packet.
                        if (state == null) state = class_2246.field_10124.method_9564();
                        return new MorphSyncPayload(eid, state, color);
                    });

    /** Convenience factory without a team color. */
    public static MorphSyncPayload of(int entityId, class_2680 state) {
        // Color zero means no outline.
        return new MorphSyncPayload(entityId, state, 0);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
