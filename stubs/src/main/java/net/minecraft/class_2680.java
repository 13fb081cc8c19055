// Stand-in for the game's block state (intermediary class_2680).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }

    /** Whether this is a state of the block. */
    public boolean method_27852(class_2248 block) { return this.block == block; }

    /** The block's outline shape: the stand-in's blocks are full cubes, air is empty. */
    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return block == class_2246.field_10124 ? class_265.EMPTY : class_259.method_1077();
    }

    /** This state with a property set (the stand-in's states carry no properties: the same state). */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) { return this; }

    /** Whether this is air. */
    public boolean method_26215() { return block == class_2246.field_10124; }

    /** The fluid standing in this state: a fluid block's fluid, else none. */
    public class_3610 method_26227() { return new class_3610(block instanceof class_2404 b ? b.fluid() : class_3612.EMPTY); }

    /** Whether the block is in the tag (the stand-in's blocks are in no tag). */
    public boolean method_26164(class_6862<class_2248> tag) { return false; }

    /** Whether the block has a block entity (none of the stand-in's blocks has). */
    public boolean method_31709() { return false; }

    /** Whether the block is a full solid block: every stand-in block but air is. */
    public boolean method_26212(class_1922 world, class_2338 pos) { return !method_26215(); }

    /** Whether placing a block may replace this one: only air here. */
    public boolean method_45474() { return method_26215(); }

    @Override public String toString() { return block.toString(); }

    /** The seed for picking this block's model parts at a position. */
    public long method_26190(class_2338 pos) { return pos.hashCode() * 31L + block.hashCode(); }
}
