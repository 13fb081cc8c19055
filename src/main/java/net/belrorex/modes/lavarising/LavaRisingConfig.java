package net.belrorex.modes.lavarising;

import net.belrorex.engine.config.ConfigSection;

/**
 * Mode-specific configuration, persisted alongside other Belrorex Platform
 * configs via {@link net.belrorex.engine.config.ConfigService}.
 *
 * <ul>
 *   <li>{@code graceMinutes = 10} — grace window before the lava starts
 *       rising. {@code /lavarising grace <min>} overrides.</li>
 *   <li>{@code riseIntervalTicks = 100} — 5 seconds between rises.
 *       {@code /lavarising lavsure <sec>} overrides it in-game for
 *       active RISING matches.</li>
 *   <li>{@code arenaPrepSeconds = 60} — V2 arena-prep countdown.</li>
 *   <li>{@code maxDurationSeconds = 3600} — cap on match length.</li>
 * </ul>
 */
public final class LavaRisingConfig extends ConfigSection {
    /** Grace window in minutes. */
    public int graceMinutes = 10;
    /** Default ticks between lava rises (100 = 5 s). */
    public int riseIntervalTicks = 100;
    /** V2 arena-prep phase duration, seconds. */
    public int arenaPrepSeconds = 60;
    /** Hard cap on match length, seconds. */
    public int maxDurationSeconds = 3600;
}
