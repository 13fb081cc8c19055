// Stand-in for the game's abstract block (intermediary class_4970): its settings builder.
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    /** A block's settings; the stand-in keeps its registry key (for the block's name). */
    public static class class_2251 {
        class_5321<class_2248> key;

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_63500(class_5321<class_2248> key) { this.key = key; return this; }
        public class_2251 method_31710(class_3620 color) { return this; }
        public class_2251 method_51371() { return this; }
        public class_2251 method_9634() { return this; }
        public class_2251 method_9632(float strength) { return this; }
        public class_2251 method_50012(class_3619 pistonBehavior) { return this; }
        public class_2251 method_42327() { return this; }
        public class_2251 method_51177() { return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { return this; }
    }
}
