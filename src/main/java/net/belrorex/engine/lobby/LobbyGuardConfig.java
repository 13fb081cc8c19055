package net.belrorex.engine.lobby;

import net.belrorex.engine.config.ConfigSection;

/**
 * Config section for the lobby-only safeguards. These prevent players from
 * messing with the lobby map (block break/place, container access), keep them
 * at a fixed spawn location, and lock the day/night cycle.
 *
 * <p>The lobby dimension is the overworld or any dimension whose id starts
 * with {@code belrorex_platform:nl_waitlobby_}.
 */
public final class LobbyGuardConfig extends ConfigSection {

	// ---- Spawn position ----
	public double spawnX = 8.5;
	/**
	 * spawnY must stay above fallY. Otherwise the fall sweep teleports the player back again on
	 * every check. Spawn is always applied in the overworld.
	 */
	public double spawnY = 64.0;
	public double spawnZ = 15.5;

	/** Absolute Y below which players get teleported back to spawn. */
	public double fallY = -2.0;

	// ---- Behavior toggles ----
	public boolean preventBlockBreak = true;
	public boolean preventBlockPlace = true;
	public boolean preventContainerOpen = true;

	/** Teleport back to spawn when player falls below fallY. */
	public boolean fallTeleportOnLow = true;

	/**
	 * Only attacks on players are cancelled. Attacks on other entities stay allowed.
	 */
	public boolean preventPvp = true;
	/**
	 * Only affects server players, and only for the one damage source the guard checks.
	 */
	public boolean preventFallDamage = true;
	/**
	 * Hunger is not blocked. A sweep refills food and saturation to 20 every 20 ticks.
	 */
	public boolean preventHunger = true;

	/**
	 * Lock the overworld at midday and disable the game rule
	 * doDaylightCycle.
	 */
	public boolean lockDaytime = true;

	/**
	 * Sets the {@code doMobSpawning} game rule to {@code false}.
	 */
	public boolean disableMobSpawning = true;
}
