// Stand-in for Fantasy's runtime-world settings; the stand-in's worlds are always empty (never generated).
package xyz.nucleoid.fantasy;

import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_5321;

public final class RuntimeWorldConfig {
    private class_5321<class_2874> dimensionType;

    public RuntimeWorldConfig setDimensionType(class_5321<class_2874> dimensionType) {
        this.dimensionType = dimensionType;
        return this;
    }

    /** The world's terrain generator; the stand-in generates nothing. */
    public RuntimeWorldConfig setGenerator(class_2794 generator) { return this; }

    /** The world's seed; the stand-in generates nothing. */
    public RuntimeWorldConfig setSeed(long seed) { return this; }

    /** Host: the dimension type, or null when none was set. */
    class_5321<class_2874> dimensionType() { return dimensionType; }
}
