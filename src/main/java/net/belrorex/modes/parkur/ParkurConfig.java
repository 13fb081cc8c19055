package net.belrorex.modes.parkur;

import net.belrorex.engine.config.ConfigSection;

/**
 * Structured config for the Parkur mode.
 */
public final class ParkurConfig extends ConfigSection {

    // ── Timer ───────────────────────────────────────────

    /** Grace period in seconds. */
    public int graceSeconds = 10;

    /** Rise interval in seconds. */
    public int riseIntervalSeconds = 10;

    /** Rise interval in seconds once a finisher has locked the round. */
    public int finisherLockedIntervalSeconds = 3;

    /** Cooldown between firework uses in seconds. */
    public int fireworkCooldownSeconds = 300;

    // ── Item behaviours ─────────────────────────────────

    /** Egg knockback distance in blocks. */
    public int eggKnockbackBlocks = 2;

    /** Cooldown after an egg throw, in seconds. */
    public int eggCooldownSeconds = 180;

    /** Cooldown between successive diamond boosts, in ticks. */
    public int diamondBoostCooldownTicks = 10;

    /** Velocity applied by a diamond boost. */
    public double diamondBoostVelocity = 1.0D;

    // ── PvP / player collision ──────────────────────────

    /** Whether players can damage each other. */
    public boolean pvpEnabled = false;

    /** Whether snowball checkpoints are enabled. */
    public boolean snowballCheckpointEnabled = true;
}
