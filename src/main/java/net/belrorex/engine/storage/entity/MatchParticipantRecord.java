/*
 * One player's team, kills, deaths and nullable placement within a match.
 */
package net.belrorex.engine.storage.entity;

import java.util.UUID;

public record MatchParticipantRecord(
        UUID matchId,
        UUID uuid,
        String team,
        int kills,
        int deaths,
        Integer placement
) {}
