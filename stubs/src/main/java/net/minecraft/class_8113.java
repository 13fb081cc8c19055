// Stand-in for the game's display entity (intermediary class_8113) and its text display (class_8123).
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    private class_8114 billboard = class_8114.field_42409;

    protected class_8113(class_1299<?> type, class_1937 world) { super(world); }

    public void method_48847(class_8114 billboard) { this.billboard = billboard; }

    @Override public class_2561 method_5477() { return class_2561.method_43470("Display"); }

    /** How a display turns towards the viewer. */
    public enum class_8114 { field_42409 }

    /** A display that shows a text. */
    public static class class_8123 extends class_8113 {
        private class_2561 text = class_2561.method_43470("");
        private int background;
        private byte textOpacity = -1;

        public class_8123(class_1299<?> type, class_1937 world) { super(type, world); }

        private void method_48911(class_2561 text) { this.text = text; }

        private void method_48910(int background) { this.background = background; }

        private void method_48909(byte textOpacity) { this.textOpacity = textOpacity; }

        /** Host: the text shown. */
        public class_2561 text() { return text; }
    }
}
