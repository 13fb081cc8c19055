// Stand-in for the game's block hit result (intermediary class_3965).
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;

    public class_3965(class_2338 pos) { this.pos = pos; }

    /** A hit at a point of the block. */
    public class_3965(class_243 location, class_2338 pos) {
        this.pos = pos;
        this.location = location;
    }

    public class_2338 method_17777() { return pos; }

    private boolean missed;

    /** A ray that ended at the location without hitting a block. */
    static class_3965 missed(class_243 location, class_2338 pos) {
        class_3965 hit = new class_3965(location, pos);
        hit.missed = true;
        return hit;
    }

    @Override public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.field_1332; }
}
