// Stand-in for the game's network connection (intermediary class_2535): in memory; packets go to its
// netty channel when it has one.
package net.minecraft;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

public class class_2535 {
    private final class_2598 side;
    protected Channel field_11651;

    public class_2535(class_2598 side) { this.side = side; }

    /** Sends a packet. */
    public void method_10743(class_2596<?> packet) { method_10752(packet, null); }

    public void method_10752(class_2596<?> packet, ChannelFutureListener listener) { method_52906(packet, listener, true); }

    public void method_52906(class_2596<?> packet, ChannelFutureListener listener, boolean flush) {
        if (field_11651 == null) return;
        ChannelFuture sent = flush ? field_11651.writeAndFlush(packet) : field_11651.write(packet);
        if (listener != null) sent.addListener(listener);
    }

    /** One tick of the connection; the in-memory connection has nothing queued. */
    public void method_10754() {}

    /** Closes the connection with a reason. */
    public void method_10747(class_2561 reason) {
        if (field_11651 != null) field_11651.close();
    }

    public void method_60924(class_9812 info) {
        if (field_11651 != null) field_11651.close();
    }

    /** An inbound packet; the stand-in has no packet listeners, so it is dropped. */
    protected void method_10770(ChannelHandlerContext ctx, class_2596<?> packet) {}
}
