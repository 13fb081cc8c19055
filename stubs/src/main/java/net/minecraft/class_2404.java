// Stand-in for the game's fluid block (intermediary class_2404): a block whose fluid is what stands in it.
package net.minecraft;

public class class_2404 extends class_2248 {
    private final class_3611 fluid;

    public class_2404(class_3609 fluid, class_4970.class_2251 settings) {
        super(settings);
        this.fluid = fluid;
    }

    /** Host: a vanilla fluid block. */
    public class_2404(class_3611 fluid, String name) {
        super(name);
        this.fluid = fluid;
    }

    /** Host: the block's fluid. */
    public class_3611 fluid() { return fluid; }
}
