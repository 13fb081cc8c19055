/*
 * Immutable row of one match's mode, arena, start and end instants, winning team and end reason.
 */
package net.belrorex.engine.storage.entity;

import java.time.Instant;
import java.util.UUID;

public record MatchRecord(
        UUID matchId,
        String modeId,
        String arenaId,
        Instant startedAt,
        Instant endedAt,
        String winnerTeam,
        String endReason
) {}
