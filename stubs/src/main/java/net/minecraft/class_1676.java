// Stand-in for the game's projectile (intermediary class_1676): its owner, and its hit method, which
// mixins target. The stand-in does not move projectiles; the host says what one hits.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    private final class_1297 owner;

    /** Host: a projectile thrown by {@code owner} from where it stands. */
    protected class_1676(class_1937 world, class_1297 owner) {
        super(world);
        this.owner = owner;
        setPosition(owner.method_23317(), owner.method_23318() + 1.5, owner.method_23321());
    }

    /** The entity that threw or shot this projectile. */
    public class_1297 method_24921() { return owner; }

    /** The projectile hits something (an entity or a block): it lands and is gone. */
    protected void method_7488(class_239 hit) {
        method_31472();
    }

    /** Host: the projectile hits something, as its flight would make it. */
    public void hit(class_239 hit) { method_7488(hit); }
}
