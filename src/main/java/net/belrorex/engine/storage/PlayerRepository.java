package net.belrorex.engine.storage;

/** Repository for {@code players}. */
public final class PlayerRepository extends AbstractRepository {

    public PlayerRepository(DatabaseService db) { super(db); }
}
