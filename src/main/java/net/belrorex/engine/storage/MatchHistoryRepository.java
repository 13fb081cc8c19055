/*
 * Maps match records to rows of match_history and match_participants through AbstractRepository's
 * update, queryOne and queryList. A match is inserted with nullable end fields, and finalize later
 * fills ended_at, winner_team and end_reason by match_id. Participants are separate rows joined to
 * the match by match_id. When the database is unavailable, the writes do nothing and the reads
 * return an empty Optional or an empty list.
 */
package net.belrorex.engine.storage;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.belrorex.engine.storage.entity.MatchParticipantRecord;
import net.belrorex.engine.storage.entity.MatchRecord;

/** Repository for {@code match_history} and {@code match_participants}. */
public final class MatchHistoryRepository extends AbstractRepository {

    public MatchHistoryRepository(DatabaseService db) { super(db); }

    public void insertMatch(MatchRecord rec) {
        String sql = "INSERT INTO match_history(match_id, mode_id, arena_id, started_at, "
                + "ended_at, winner_team, end_reason) VALUES (?,?,?,?,?,?,?)";
        update(sql, ps -> {
            ps.setObject(1, rec.matchId());
            ps.setString(2, rec.modeId());
            ps.setString(3, rec.arenaId());
            ps.setTimestamp(4, Timestamp.from(rec.startedAt()));
            // A null endedAt is stored as SQL NULL, which is how a match still in progress is
            // inserted.
            ps.setTimestamp(5, rec.endedAt() != null ? Timestamp.from(rec.endedAt()) : null);
            ps.setString(6, rec.winnerTeam());
            ps.setString(7, rec.endReason());
        });
    }

    /**
     * If no row has this matchId, the update affects 0 rows and the count returned by update is
     * discarded.
     */
    public void finalize(UUID matchId, Instant endedAt, String winnerTeam, String endReason) {
        String sql = "UPDATE match_history SET ended_at = ?, winner_team = ?, end_reason = ? "
                + "WHERE match_id = ?";
        update(sql, ps -> {
            ps.setTimestamp(1, Timestamp.from(endedAt));
            ps.setString(2, winnerTeam);
            ps.setString(3, endReason);
            ps.setObject(4, matchId);
        });
    }

    public Optional<MatchRecord> findById(UUID matchId) {
        String sql = "SELECT match_id, mode_id, arena_id, started_at, ended_at, "
                + "winner_team, end_reason FROM match_history WHERE match_id = ?";
        // started_at is converted directly, so it must be non-null. ended_at is null-checked first
        // because finalize may not have run yet.
        return queryOne(sql, ps -> ps.setObject(1, matchId), rs ->
                new MatchRecord(
                        (UUID) rs.getObject("match_id"),
                        rs.getString("mode_id"), rs.getString("arena_id"),
                        rs.getTimestamp("started_at").toInstant(),
                        rs.getTimestamp("ended_at") != null
                                ? rs.getTimestamp("ended_at").toInstant() : null,
                        rs.getString("winner_team"), rs.getString("end_reason")));
    }

    public List<MatchRecord> recentForMode(String modeId, int limit) {
        String sql = "SELECT match_id, mode_id, arena_id, started_at, ended_at, "
                + "winner_team, end_reason FROM match_history WHERE mode_id = ? "
                + "ORDER BY started_at DESC LIMIT ?";
        // Rows come newest first by started_at, and limit caps how many are returned.
        return queryList(sql, ps -> { ps.setString(1, modeId); ps.setInt(2, limit); }, rs ->
                new MatchRecord(
                        (UUID) rs.getObject("match_id"),
                        rs.getString("mode_id"), rs.getString("arena_id"),
                        rs.getTimestamp("started_at").toInstant(),
                        rs.getTimestamp("ended_at") != null
                                ? rs.getTimestamp("ended_at").toInstant() : null,
                        rs.getString("winner_team"), rs.getString("end_reason")));
    }

    public void addParticipant(MatchParticipantRecord rec) {
        String sql = "INSERT INTO match_participants(match_id, uuid, team, kills, deaths, placement) "
                + "VALUES (?,?,?,?,?,?)";
        update(sql, ps -> {
            ps.setObject(1, rec.matchId());
            ps.setObject(2, rec.uuid());
            ps.setString(3, rec.team());
            ps.setInt(4, rec.kills());
            ps.setInt(5, rec.deaths());
            // placement is an Integer and is unboxed only when present; otherwise the column is
            // set to an INTEGER NULL.
            if (rec.placement() != null) ps.setInt(6, rec.placement());
            else ps.setNull(6, java.sql.Types.INTEGER);
        });
    }

    public List<MatchParticipantRecord> participantsOf(UUID matchId) {
        String sql = "SELECT match_id, uuid, team, kills, deaths, placement "
                + "FROM match_participants WHERE match_id = ?";
        return queryList(sql, ps -> ps.setObject(1, matchId), rs -> {
            // getInt returns 0 for SQL NULL, so wasNull is what tells them apart. For example, a
            // stored NULL gives placementBox null, while a stored 0 gives 0.
            int placement = rs.getInt("placement");
            Integer placementBox = rs.wasNull() ? null : placement;
            return new MatchParticipantRecord(
                    (UUID) rs.getObject("match_id"),
                    (UUID) rs.getObject("uuid"),
                    rs.getString("team"),
                    rs.getInt("kills"), rs.getInt("deaths"),
                    placementBox);
        });
    }
}
