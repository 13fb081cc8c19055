package net.belrorex.engine.npc;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_9812;

/**
 * A connection subclass whose send, tick and disconnect methods are
 * no-ops. Used as the connection for NPC players so outbound packets
 * are dropped.
 *
 * <p><b>NEVER use this for outbound packets destined for a real player.</b>
 */
public final class SilentClientConnection extends class_2535 {

    public SilentClientConnection() {
        // The embedded channel gives the connection a channel with no network peer; the send
        // overrides below drop packets before anything is written to it.
        super(class_2598.field_11941);
        // Throwaway embedded channel; actual sends are dropped below.
        this.field_11651 = new EmbeddedChannel(new ChannelDuplexHandler());
    }

    /**
     * All three send overloads are overridden; leaving one out would let that path run the
     * inherited implementation.
     */
    @Override
    public void method_10743(class_2596<?> packet) {
        // Swallow.
    }

    @Override
    public void method_10752(class_2596<?> packet, ChannelFutureListener listener) {
    }

    @Override
    public void method_52906(class_2596<?> packet, ChannelFutureListener listener, boolean flush) {
    }

    @Override
    public void method_10754() {
        // NPC is not a real connection — nothing to tick.
    }

    /**
     * Disconnect does nothing here, so the NPC leaves only through NpcService.remove().
     */
    @Override
    public void method_10747(class_2561 disconnectReason) {
        // Explicit no-op: NPC removal is managed by NpcService.remove().
    }

    @Override
    public void method_60924(class_9812 info) {
        // Explicit no-op.
    }

    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Inbound messages are passed on to the base handler.
        super.method_10770(ctx, (class_2596<?>) msg);
    }
}
