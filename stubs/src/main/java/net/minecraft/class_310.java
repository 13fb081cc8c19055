// Stand-in for the game's client (intermediary class_310): its world, local player, options and the
// render helpers the mod reaches through it; a task queue run on each client tick.
package net.minecraft;

public class class_310 extends class_1255<Runnable> {
    private static class_310 instance;

    /** The world the client shows, or null before it joins one. */
    public class_638 field_1687;
    /** The local player, or null before it joins a world. */
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final class_4599 buffers = new class_4599();
    private final class_776 blockRenderManager = new class_776();

    /** Host: the one client of this process. */
    public class_310() { instance = this; }

    /** The running client. */
    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public class_4599 method_22940() { return buffers; }

    public class_776 method_1541() { return blockRenderManager; }
}
