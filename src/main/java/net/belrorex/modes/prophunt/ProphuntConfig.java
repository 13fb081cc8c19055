package net.belrorex.modes.prophunt;

import net.belrorex.engine.config.ConfigSection;

/**
 * Timing + tuning knobs for Prop Hunt.
 */
public final class ProphuntConfig extends ConfigSection {

    // Phase durations
    public int startingCountdownSeconds = 10;
    /**
     * Values are seconds unless the name says otherwise: attackCooldownMillis is milliseconds and
     * hitGlowTicks is ticks.
     */
    public int hidingDurationSeconds = 30;
    /**
     * 300 seconds makes a five-minute hunting phase.
     */
    public int huntingDurationSeconds = 300;

    // Hunter stun
    public int hunterStunDurationSeconds = 30;

    // AFK
    public int afkThresholdSeconds = 120;

    // Location reveal
    public int revealIntervalSeconds = 120;
    public int revealDurationSeconds = 5;

    // Hunter combat
    public int attackCooldownMillis = 1500;

    // Prop → hunter hit feedback
    public int hunterBlindOnHitSeconds = 5;

    // Hunter glow
    public int hunterGlowCooldownSeconds = 120;
    public int hunterGlowDurationSeconds = 7;

    // Item cooldowns
    public int eggCooldownSeconds = 300;
    public int snowballCooldownSeconds = 180;

    // Catch
    public int hitsToCatch = 3;
    /**
     * At 20 ticks per second, 40 ticks is 2 seconds.
     */
    public int hitGlowTicks = 40;

    public boolean radarEnabled = true;
    public int radarCooldownSeconds = 60;

    // Whether hunter swings apply damage to props.
    public boolean hunterDamageEnabled = true;

    // PvP toggle.
    public boolean pvpEnabled = true;
}
