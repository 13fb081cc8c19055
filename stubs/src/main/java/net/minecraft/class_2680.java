// Stand-in for the game's block state (intermediary class_2680).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }

    @Override public String toString() { return block.toString(); }
}
