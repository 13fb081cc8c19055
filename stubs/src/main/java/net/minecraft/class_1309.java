// Stand-in for the game's living entity (intermediary class_1309): health, status effects, damage and death.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private float health = 20.0f;
    protected boolean dead;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    protected class_1309(class_1937 world) { super(world); }

    /** The entity's size in a pose (overridden here so the morph mixin, which targets living entities, finds it). */
    @Override
    public class_4048 method_18377(class_4050 pose) { return super.method_18377(pose); }

    public float method_6032() { return health; }

    public void method_6033(float health) { this.health = Math.max(0, Math.min(health, method_6063())); }

    public float method_6063() { return 20.0f; }

    /** Adds (or replaces) an effect. */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public boolean method_6016(class_6880<class_1291> effect) { return effects.remove(effect) != null; }

    /** The entity's instance of the effect, or null. */
    public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); }

    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();

    /** The entity's instance of the attribute (every living entity has each one here). */
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a.comp_349()));
    }

    /**
     * Damages the entity: the damage can be refused (ALLOW_DAMAGE), and a death can be refused
     * (ALLOW_DEATH); a death fires AFTER_DEATH.
     */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (dead || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        method_6033(health - amount);
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        if (health <= 0 && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            dead = true;
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        return true;
    }

    /** Host: back to life with full health and no effects. */
    public void respawn() {
        dead = false;
        health = method_6063();
        effects.clear();
    }

    /** Host: whether the entity died and was not respawned. */
    public boolean isDead() { return dead; }

    /** Host: one tick of the entity: effects run out. */
    public void tick() {
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            if (--it.next().duration <= 0) it.remove();
        }
    }
}
