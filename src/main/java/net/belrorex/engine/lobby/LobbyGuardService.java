/*
 * Installs server-side guards for players in lobby dimensions: no block breaking, block placing or
 * container opening, no attacks on players, no damage of one type, topped-up hunger values, and a
 * teleport back to spawn after falling too low. It also makes one-time game rule changes. install
 * stores the server, which teleportToSpawn later reads, and registers one Fabric callback per
 * enabled config flag, so turning a flag on after install has no effect. The world-event callbacks
 * and both tick sweeps filter players through isLobbyDimension, and the two sweeps take their
 * timing from the overworld clock.
 */
package net.belrorex.engine.lobby;

import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_11560;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2199;
import net.minecraft.class_2238;
import net.minecraft.class_2248;
import net.minecraft.class_2260;
import net.minecraft.class_2315;
import net.minecraft.class_2363;
import net.minecraft.class_2377;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3708;
import net.minecraft.class_4739;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-server safeguards for the lobby dimension: block-break, place,
 * container-open, pvp, fall damage, hunger and fall-teleport.
 *
 * <p>Only engages inside the lobby dimension (the overworld or a dimension
 * whose id starts with {@code belrorex_platform:nl_waitlobby_}). OP creative
 * players bypass the block-break, place and container guards so admins can
 * still rebuild the lobby. Each handler is only installed when its config
 * flag is enabled.
 */
public final class LobbyGuardService {

	private static final Logger LOG = LoggerFactory.getLogger("LobbyGuardService");

	/** Sweep intervals, in overworld ticks. */
	private static final int FALL_SWEEP_INTERVAL_TICKS = 10;
	private static final int HUNGER_SWEEP_INTERVAL_TICKS = 20;

	/**
	 * Read at install to decide which callbacks to register, and read again inside the callbacks,
	 * so later field changes only affect the checks inside callbacks that are already registered.
	 */
	private final LobbyGuardConfig cfg;
	/**
	 * Assigned by install; teleportToSpawn reads it, so no sweep may reach that method before
	 * install has run.
	 */
	private MinecraftServer server;

	// Sweep cadence trackers (overworld ticks).
	private long lastFallSweepTick = 0L;
	/**
	 * Both start at 0, so each sweep first runs once the overworld time reaches its interval. Each
	 * sweep lambda writes only its own field.
	 */
	private long lastHungerSweepTick = 0L;

	public LobbyGuardService(LobbyGuardConfig cfg) {
		this.cfg = cfg;
	}

	/**
	 * Stores the server before registering anything. Each call registers every enabled callback
	 * again, so it should run once per server.
	 */
	public void install(MinecraftServer server) {
		this.server = server;

		installAntiBreak();
		installAntiPlaceAndContainer();
		installAntiPvp();
		installAntiFallDamage();
		installFallSweep();
		installHungerSweep();

		// One-shot environment locks, applied once at install.
		if (cfg.lockDaytime) {
			enforceLockedDaytime(server);
		}
		if (cfg.disableMobSpawning) {
			disableMobSpawning(server);
		}

		// The logged pvp, fallDmg and hunger values are the negated prevent flags, so true means
		// that behavior is still allowed.
		LOG.info("LobbyGuardService installed (spawn={},{},{} fallY={} pvp={} fallDmg={} hunger={})",
				cfg.spawnX, cfg.spawnY, cfg.spawnZ, cfg.fallY,
				!cfg.preventPvp, !cfg.preventFallDamage, !cfg.preventHunger);
	}

	/** Lock overworld to noon and flip doDaylightCycle off. */
	private void enforceLockedDaytime(MinecraftServer server) {
		// Both one-time locks change only the overworld's rules. A null overworld skips the lock
		// without logging.
		class_3218 overworld = server.method_30002();
		if (overworld == null) {
			return;
		}
		// Any failure is logged and swallowed so install still goes on to the mob-spawning rule
		// and the summary log.
		try {
			// 6000 = noon.
			overworld.method_29199(6000L);
			// Disable the doDaylightCycle game rule so the clock stays frozen.
			overworld.method_64395().method_76186(class_1928.field_19396, false, server);
			LOG.info("LobbyGuard: overworld locked at noon, daylight cycle disabled");
		} catch (Throwable t) {
			LOG.warn("LobbyGuard: failed to lock daytime", t);
		}
	}

	/** Turn off doMobSpawning game rule. */
	private void disableMobSpawning(MinecraftServer server) {
		class_3218 overworld = server.method_30002();
		if (overworld == null) {
			return;
		}
		try {
			overworld.method_64395().method_76186(class_1928.field_19390, false, server);
			LOG.info("LobbyGuard: doMobSpawning game rule disabled");
		} catch (Throwable t) {
			LOG.warn("LobbyGuard: failed to disable mob spawning", t);
		}
	}

	/**
	 * A world qualifies if its key is the same reference as class_1937.field_25179, or if its key
	 * id text starts with the wait-lobby prefix; for example, an id of
	 * belrorex_platform:nl_waitlobby_3 passes.
	 */
	private boolean isLobbyDimension(class_1937 world) {
		if (world == null) {
			return false;
		}
		if (world.method_27983() == class_1937.field_25179) {
			return true;
		}
		// Wait-lobby dimensions use ids prefixed with "belrorex_platform:nl_waitlobby_".
		class_2960 id = world.method_27983().method_29177();
		if (id == null) {
			return false;
		}
		return id.toString().startsWith("belrorex_platform:nl_waitlobby_");
	}

	/**
	 * Returns true only when method_68878 passes, the player is a server player, its method_72498
	 * entry is non-null, its server is reachable, and that server's player list accepts the entry.
	 * Every other case returns false, so the guards stay on for that player.
	 */
	private boolean isOpCreative(class_1657 player) {
		if (!player.method_68878()) {
			return false;
		}
		if (player instanceof class_3222 sp) {
			class_11560 entry = sp.method_72498();
			if (entry == null) {
				return false;
			}
			MinecraftServer srv = sp.method_51469().method_8503();
			if (srv == null) {
				return false;
			}
			return srv.method_3760().method_14569(entry);
		}
		return false;
	}

	private void installAntiBreak() {
		if (!cfg.preventBlockBreak) {
			return;
		}
		// Returning false cancels the break and true lets it proceed. Client worlds, non-lobby
		// dimensions and OP creative players all pass through.
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
			if (world.method_8608()) {
				return true;
			}
			if (!isLobbyDimension(world)) {
				return true;
			}
			if (isOpCreative(player)) {
				return true;
			}
			return false;
		});
	}

	private void installAntiPlaceAndContainer() {
		// A single callback serves both guards and is registered if either flag is on, so each
		// branch inside re-checks its own flag.
		if (!cfg.preventBlockPlace && !cfg.preventContainerOpen) {
			return;
		}
		// field_5811 is returned on every path that leaves the use alone, and field_5814 on every
		// path that refuses it.
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			if (world.method_8608()) {
				return class_1269.field_5811;
			}
			if (!isLobbyDimension(world)) {
				return class_1269.field_5811;
			}
			if (isOpCreative(player)) {
				return class_1269.field_5811;
			}
			// Right-click on a container block: cancel the open.
			if (cfg.preventContainerOpen) {
				// The container check runs first, so clicking a container block while holding a
				// block item is refused by this rule even when preventBlockPlace is off.
				class_2680 state = world.method_8320(hit.method_17777());
				if (isContainerBlock(state.method_26204())) {
					return class_1269.field_5814;
				}
			}
			// Block placing: if the player is holding a block item, cancel the use.
			if (cfg.preventBlockPlace) {
				// Only the stack in the hand that triggered this use is inspected.
				class_1799 stack = player.method_5998(hand);
				if (stack.method_7909() instanceof class_1747) {
					return class_1269.field_5814;
				}
			}
			return class_1269.field_5811;
		});
	}

	/**
	 * A block counts as a container if it is an instance of any of these nine types, subclasses
	 * included; any other block stays usable.
	 */
	private static boolean isContainerBlock(class_2248 block) {
		return block instanceof class_4739
				|| block instanceof class_2363
				|| block instanceof class_2315
				|| block instanceof class_2377
				|| block instanceof class_3708
				|| block instanceof class_2480
				|| block instanceof class_2260
				|| block instanceof class_2199
				|| block instanceof class_2238;
	}

	private void installAntiPvp() {
		if (!cfg.preventPvp) {
			return;
		}
		// Only hits on players are refused, and OP creative players get no bypass here, unlike the
		// block guards.
		AttackEntityCallback.EVENT.register((attacker, world, hand, target, hit) -> {
			if (world.method_8608()) {
				return class_1269.field_5811;
			}
			if (!isLobbyDimension(world)) {
				return class_1269.field_5811;
			}
			if (target instanceof class_1657) {
				return class_1269.field_5814;
			}
			return class_1269.field_5811;
		});
	}

	private void installAntiFallDamage() {
		if (!cfg.preventFallDamage) {
			return;
		}
		// Returning false drops the damage. Only server players in a lobby dimension are affected,
		// and only for sources matching class_8111.field_42347; every other source still applies.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
			if (!(entity instanceof class_3222)) {
				return true;
			}
			if (!isLobbyDimension(entity.method_73183())) {
				return true;
			}
			if (source.method_49708(class_8111.field_42347)) {
				return false;
			}
			return true;
		});
	}

	private void installHungerSweep() {
		if (!cfg.preventHunger) {
			return;
		}
		ServerTickEvents.END_SERVER_TICK.register(srv -> {
			class_3218 overworld = srv.method_30002();
			if (overworld == null) {
				return;
			}
			// Sweeps run at least 20 overworld time units apart, whichever dimension the players
			// are in. If the time value goes backwards, the difference is negative and sweeps
			// pause until it passes the last sweep time by 20 again.
			long now = overworld.method_75260();
			if (now - lastHungerSweepTick < HUNGER_SWEEP_INTERVAL_TICKS) {
				return;
			}
			lastHungerSweepTick = now;
			for (class_3222 p : srv.method_3760().method_14571()) {
				if (!isLobbyDimension(p.method_51469())) {
					continue;
				}
				class_1702 hm = p.method_7344();
				// Each value is raised to 20 only when it is below 20, so values at or above 20
				// are never lowered.
				if (hm.method_7586() < 20) {
					hm.method_7580(20);
				}
				if (hm.method_7589() < 20.0f) {
					hm.method_7581(20.0f);
				}
			}
		});
	}

	/**
	 * Periodic fall-through detector: any lobby player whose {@code Y < fallY}
	 * gets teleported to {@code (spawnX, spawnY, spawnZ)}.
	 */
	private void installFallSweep() {
		if (!cfg.fallTeleportOnLow) {
			return;
		}
		ServerTickEvents.END_SERVER_TICK.register(srv -> {
			class_3218 overworld = srv.method_30002();
			if (overworld == null) {
				return;
			}
			long now = overworld.method_75260();
			// With an interval of 10, a player can sit below fallY for up to about 10 overworld
			// ticks before a sweep catches them.
			if (now - lastFallSweepTick < FALL_SWEEP_INTERVAL_TICKS) {
				return;
			}
			lastFallSweepTick = now;
			for (class_3222 p : srv.method_3760().method_14571()) {
				if (!isLobbyDimension(p.method_51469())) {
					continue;
				}
				// The comparison is strict: with fallY at -2.0, a player at Y -2.0 stays put,
				// while one at Y -2.01 is moved.
				if (p.method_23318() < cfg.fallY) {
					teleportToSpawn(p);
				}
			}
		});
	}

	/**
	 * The destination is the overworld at the configured spawn coordinates, whichever lobby
	 * dimension the player was in. A null overworld leaves the player in place, and any error
	 * thrown during the teleport is logged with the player's id instead of being raised.
	 */
	private void teleportToSpawn(class_3222 p) {
		class_3218 overworld = server.method_30002();
		if (overworld == null) {
			return;
		}
		try {
			// Teleport to spawn, then clear velocity and fall distance so the
			// player neither drifts off nor takes a fall hit after landing.
			p.method_48105(overworld, cfg.spawnX, cfg.spawnY, cfg.spawnZ,
					Set.of(), 0.0f, 0.0f, true);
			p.method_18800(0.0, 0.0, 0.0);
			p.field_64356 = true;
			p.field_6017 = 0.0;
			p.method_7353(
					class_2561.method_43470("\u00a77Lobi\'ye geri d\u00f6nd\u00fcn."), false);
		} catch (Throwable t) {
			LOG.warn("Lobby fall teleport failed for {}", p.method_5667(), t);
		}
	}
}
