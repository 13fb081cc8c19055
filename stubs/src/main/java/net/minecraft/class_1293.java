// Stand-in for the game's status effect instance (intermediary class_1293): an effect for a time.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier,
                      boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** The ticks left. */
    public int method_5584() { return duration; }

    /** The effect. */
    public class_6880<class_1291> method_5579() { return effect; }

    @Override public String toString() { return effect.comp_349() + " x" + (amplifier + 1) + " " + duration + "t"; }
}
