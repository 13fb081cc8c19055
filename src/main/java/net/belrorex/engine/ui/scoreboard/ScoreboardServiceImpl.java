package net.belrorex.engine.ui.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2736;
import net.minecraft.class_274;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_3222;
import net.minecraft.class_8646;
import net.minecraft.class_9006;
import net.minecraft.class_9014;
import net.minecraft.class_9015;
import net.minecraft.class_9020;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binding-stack scoreboard service with two paths.
 *
 * Global bindings ({@link #bind}) live in a priority-ordered stack on
 * the server's live scoreboard; the topmost binding's objective
 * occupies the sidebar slot.
 *
 * Per-player bindings ({@link #bindForPlayer}) keep one ordered stack
 * per viewer, and the topmost binding is sent via raw packets to that
 * viewer's connection only - other connected viewers are never
 * affected.
 *
 *   stack empty         -> sidebar cleared
 *   stack not empty     -> top of stack wins (highest priority)
 *
 * Higher priority values shadow lower values. Sorting is stable, so
 * two bindings at the same priority keep bind order - the earlier
 * binding stays on top.
 *
 * <h3>Threading</h3>
 * All stack mutations are synchronised on the service instance.
 */
public final class ScoreboardServiceImpl implements ScoreboardService {

    private static final Logger LOG = LoggerFactory.getLogger(ScoreboardServiceImpl.class);

    private final MinecraftServer server;
    private final List<BoardHandleImpl> stack = new ArrayList<>();
    /**
     * Per-viewer binding stacks for {@link #bindForPlayer}. Each
     * viewer has its own ordered list of {@link PlayerBoardHandleImpl}s
     * sorted by priority descending (top = highest priority, ties
     * keep bind order). Released bindings are removed eagerly.
     */
    private final Map<UUID, List<PlayerBoardHandleImpl>> viewerStacks = new HashMap<>();
    private final AtomicInteger seq = new AtomicInteger();

    public ScoreboardServiceImpl(final MinecraftServer server) {
        this.server = server;
    }

    @Override
    public synchronized BoardHandle bind(final UUID owner, final BoardTemplate template, final int priority) {
        // Name is "nl_", the first 8 characters of a random UUID, "_", then the shared sequence,
        // e.g. "nl_3f2a9c1b_7". The "nl_" prefix is what clearStaleObjectives matches on, so
        // objectives without it would survive a restart.
        final String objectiveName = "nl_" + UUID.randomUUID().toString().substring(0, 8)
            + "_" + seq.incrementAndGet();
        final BoardHandleImpl h = new BoardHandleImpl(this, owner, priority, objectiveName, template);
        stack.add(h);
        // List.sort is stable and the reversed comparator still returns 0 for equal priorities. A
        // new binding therefore lands below existing ones of the same priority, and index 0 is
        // always the top.
        stack.sort(Comparator.<BoardHandleImpl>comparingInt(x -> x.priority).reversed());
        LOG.info("Scoreboard bind: owner={} obj={} priority={} lines={} title=\"{}\"",
            owner, objectiveName, priority, template.lineCount(), template.title.getString());
        try {
            // createObjective must come before refreshDisplay, because refreshDisplay looks the
            // top objective up by name.
            createObjective(h);
            refreshDisplay();
            return h;
        } catch (Throwable t) {
            // Roll the binding back so the stack never points at a half-built objective.
            stack.remove(h);
            refreshDisplay();
            throw t;
        }
    }

    // ── Internal mutation paths called by the BoardHandle methods ──

    /**
     * Remove every {@code nl_*} objective left on the server's
     * scoreboard (eg from a previous run) and clear the sidebar slot.
     */
    public void clearStaleObjectives() {
        final class_269 scoreboard = server.method_3845();
        final List<class_266> toRemove = new ArrayList<>();
        // Matches are collected first and removed in a second loop, so the scoreboard's objective
        // collection is not changed while it is being iterated.
        for (final class_266 obj : scoreboard.method_1151()) {
            if (obj.method_1113().startsWith("nl_")) {
                toRemove.add(obj);
            }
        }
        for (final class_266 obj : toRemove) {
            // Each removal is tried separately, so one failing objective does not stop the rest
            // from being cleared.
            try {
                scoreboard.method_1194(obj);
            } catch (Throwable t) {
                LOG.warn("Failed to remove stale objective {}", obj.method_1113(), t);
            }
        }
        if (!toRemove.isEmpty()) {
            LOG.info("Cleared {} stale scoreboard objective(s) from previous run", toRemove.size());
        }
        // Best-effort reset of the sidebar slot - null clears it.
        scoreboard.method_1158(class_8646.field_45157, null);
    }

    @Override
    public synchronized void releaseAllForOwner(final UUID owner) {
        final List<BoardHandleImpl> toRemove = new ArrayList<>();
        // Matches are collected first because doRelease removes from the stack being iterated. The
        // display is then refreshed once, after all removals.
        for (BoardHandleImpl h : stack) {
            if (h.owner.equals(owner)) toRemove.add(h);
        }
        for (BoardHandleImpl h : toRemove) {
            doRelease(h);
        }
        refreshDisplay();
        // The owner's per-viewer bindings go too; each viewer's next binding (or none) is shown.
        for (List<PlayerBoardHandleImpl> playerStack : new ArrayList<>(viewerStacks.values())) {
            for (PlayerBoardHandleImpl h : new ArrayList<>(playerStack)) {
                if (h.owner.equals(owner)) releasePlayer(h);
            }
        }
    }

    /**
     * Called by {@link BoardHandleImpl#update}. Mutates the live
     * objective in place: the title is replaced when it changed, and
     * the line entries are reconciled against the new template.
     */
    synchronized void update(final BoardHandleImpl h, final BoardTemplate newTemplate) {
        // Released handles are no longer in the stack, so an update after release does nothing.
        if (!stack.contains(h)) return; // released, no-op
        final BoardTemplate old = h.template;
        h.template = newTemplate;
        final class_266 obj = server.method_3845().method_1170(h.objectiveName);
        // If the live objective has vanished, the new template is still stored but nothing is
        // painted.
        if (obj == null) return;
        // The title is only pushed when it actually differs.
        if (!old.title.equals(newTemplate.title)) {
            obj.method_1121(newTemplate.title);
        }
        applyLines(h, obj);
    }

    /** Called by {@link BoardHandleImpl#release}. */
    synchronized void release(final BoardHandleImpl h) {
        doRelease(h);
        refreshDisplay();
    }

    private void doRelease(final BoardHandleImpl h) {
        // Release is idempotent, so a handle released directly and again through
        // releaseAllForOwner is only torn down once.
        if (h.released) return;
        stack.remove(h);
        final class_269 scoreboard = server.method_3845();
        final class_266 obj = scoreboard.method_1170(h.objectiveName);
        if (obj != null) {
            scoreboard.method_1194(obj);
        }
        // Holder names die with the objective. A handle is never reused after this point, because
        // released stays true.
        h.lineHolders.clear();
        h.released = true;
    }

    /**
     * Create the objective backing this handle and paint its first
     * lines. An existing objective with the same name is removed
     * first.
     */
    private void createObjective(final BoardHandleImpl h) {
        try {
            final class_269 scoreboard = server.method_3845();
            final class_266 stale = scoreboard.method_1170(h.objectiveName);
            if (stale != null) {
                // Should never happen (uuid-prefixed names are unique)
                // but tolerate gracefully - we own the name now.
                LOG.warn("Stale objective {} found - removing before recreate", h.objectiveName);
                scoreboard.method_1194(stale);
            }
            final class_266 obj = scoreboard.method_1168(
                h.objectiveName,
                class_274.field_1468,
                h.template.title,
                class_274.class_275.field_1472,
                true,
                class_9020.field_47557
            );
            LOG.info("Scoreboard createObjective: {} ({} lines)", h.objectiveName, h.template.lineCount());
            applyLines(h, obj);
        } catch (Throwable t) {
            // The error is logged and rethrown so that bind's rollback runs.
            LOG.error("Scoreboard createObjective FAILED for {}", h.objectiveName, t);
            throw t;
        }
    }

    /**
     * Reconcile the line entries on {@code obj} so it matches the
     * current template. The line ordering is "top of sidebar =
     * highest score" - score = N..1 keeps template order top-to-bottom.
     *
     * <p>Holders beyond the template length are removed; every
     * remaining entry gets its score and display text set again.</p>
     */
    private void applyLines(final BoardHandleImpl h, final class_266 obj) {
        try {
            final class_269 scoreboard = server.method_3845();
            final List<class_2561> lines = h.template.lines;
            final int n = lines.size();
            // Grow / shrink the holder list to match template length.
            while (h.lineHolders.size() < n) {
                // Holder name is "nl_", the objective name, "_" and the index, e.g.
                // "nl_nl_3f2a9c1b_7_2" for line 2. A holder keeps its name for as long as its
                // index exists.
                h.lineHolders.add("nl_" + h.objectiveName + "_" + h.lineHolders.size());
            }
            // Shrinking removes from the tail. For example, 5 holders and a 3-line template drop
            // holders 4 and 3 and leave 0 to 2 in place.
            while (h.lineHolders.size() > n) {
                final int lastIdx = h.lineHolders.size() - 1;
                final String holder = h.lineHolders.remove(lastIdx);
                scoreboard.method_1155(class_9015.method_55422(holder), obj);
            }
            // Score = N - i puts line[0] at the top of the sidebar
            // (vanilla sorts descending).
            for (int i = 0; i < n; i++) {
                final class_9014 access = scoreboard.method_1180(
                    class_9015.method_55422(h.lineHolders.get(i)), obj);
                // For n = 4 the scores are 4, 3, 2, 1, so line 0 shows at the top.
                final int score = n - i;
                access.method_55410(score);
                // The line text is shown as the entry's display name.
                access.method_55411(lines.get(i));
            }
            LOG.info("Scoreboard applyLines: {} -> {} entries set", h.objectiveName, n);
        } catch (Throwable t) {
            LOG.error("Scoreboard applyLines FAILED for {}", h.objectiveName, t);
            throw t;
        }
    }

    /**
     * Flip the sidebar display slot to match the top of the stack.
     * Empty stack -> clear with {@code null}; non-empty -> bind the
     * top objective.
     */
    private void refreshDisplay() {
        final class_269 scoreboard = server.method_3845();
        if (stack.isEmpty()) {
            scoreboard.method_1158(class_8646.field_45157, null);
            LOG.info("Scoreboard refreshDisplay: stack empty -> sidebar cleared");
            return;
        }
        final BoardHandleImpl top = stack.get(0);
        final class_266 obj = scoreboard.method_1170(top.objectiveName);
        // A missing top objective leaves the sidebar slot as it was instead of clearing it.
        if (obj == null) {
            LOG.warn("Top-of-stack objective missing: {}", top.objectiveName);
            return;
        }
        scoreboard.method_1158(class_8646.field_45157, obj);
        LOG.info("Scoreboard refreshDisplay: sidebar -> {}", top.objectiveName);
    }

    // ════════════════════════════════════════════════════════════════
    // Per-player bind path
    // ════════════════════════════════════════════════════════════════

    @Override
    public synchronized BoardHandle bindForPlayer(@NotNull final UUID owner,
                                                   @NotNull final class_3222 viewer,
                                                   @NotNull final BoardTemplate template,
                                                   final int priority) {
        final UUID viewerUuid = viewer.method_5667();

        // Mint a private Objective keyed by viewer + monotonic seq.
        // Lives exclusively on this connection - never inserted into
        // the live Scoreboard.
        final String objectiveName = "nl_pp_"
            + viewerUuid.toString().substring(0, 8) + "_" + seq.incrementAndGet();
        final class_266 obj = new class_266(
            server.method_3845(), objectiveName,
            class_274.field_1468,
            template.title,
            class_274.class_275.field_1472,
            true,
            class_9020.field_47557);

        final PlayerBoardHandleImpl h = new PlayerBoardHandleImpl(
            this, owner, viewerUuid, priority, objectiveName, obj, template);

        // Insert + find the new top.
        final List<PlayerBoardHandleImpl> playerStack =
            viewerStacks.computeIfAbsent(viewerUuid, k -> new ArrayList<>());
        // The old top is captured before insertion so a change of top can be detected.
        final PlayerBoardHandleImpl oldTop = playerStack.isEmpty() ? null : playerStack.get(0);
        playerStack.add(h);
        playerStack.sort(Comparator.<PlayerBoardHandleImpl>comparingInt(x -> x.priority).reversed());
        final PlayerBoardHandleImpl newTop = playerStack.get(0);

        // A binding that ranks below the current top, or ties with it, sends nothing now. Its
        // lines are only sent once it becomes top.
        if (newTop != oldTop) {
            // Top changed - flip which objective is on the sidebar.
            if (oldTop != null) sendRemoveObjective(viewer, oldTop);
            sendAddAndDisplay(viewer, newTop);
        }

        LOG.info("Scoreboard bindForPlayer: viewer={} obj={} priority={} lines={} title=\"{}\"",
            viewerUuid, objectiveName, priority, template.lineCount(), template.title.getString());
        return h;
    }

    @Override
    public synchronized void releaseAllForViewer(@NotNull final UUID viewerUuid) {
        // The map entry is dropped first, so later releasePlayer calls on these handles find no
        // stack and only mark themselves released.
        final List<PlayerBoardHandleImpl> playerStack = viewerStacks.remove(viewerUuid);
        if (playerStack == null || playerStack.isEmpty()) return;

        // For an offline viewer no packets are sent, but every handle is still marked released.
        final class_3222 viewer = server.method_3760().method_14602(viewerUuid);
        if (viewer != null) {
            // Only the top objective was ever sent to this client, so only it needs removing.
            sendRemoveObjective(viewer, playerStack.get(0));
            sendClearDisplay(viewer);
        }
        for (PlayerBoardHandleImpl h : playerStack) {
            h.released = true;
        }
        LOG.info("Scoreboard releaseAllForViewer: {} bindings cleared for {}",
            playerStack.size(), viewerUuid);
    }

    /**
     * Called by {@link PlayerBoardHandleImpl#release}. Removes the
     * binding; if it was the top of the stack, paint the new top
     * (or clear the sidebar on the viewer's connection when the stack
     * is now empty).
     */
    synchronized void releasePlayer(final PlayerBoardHandleImpl h) {
        if (h.released) return;
        final List<PlayerBoardHandleImpl> playerStack = viewerStacks.get(h.viewerUuid);
        if (playerStack == null) {
            h.released = true;
            return;
        }
        // wasTop must be read before the remove, because removing shifts the next binding into
        // index 0.
        final boolean wasTop = !playerStack.isEmpty() && playerStack.get(0) == h;
        playerStack.remove(h);
        h.released = true;
        // Empty stacks are dropped from the map, and bindForPlayer recreates them on demand.
        if (playerStack.isEmpty()) viewerStacks.remove(h.viewerUuid);
        // A non-top binding was never sent to the client, so releasing it needs no packets.
        if (!wasTop) return;

        final class_3222 viewer = server.method_3760().method_14602(h.viewerUuid);
        if (viewer == null) return;
        sendRemoveObjective(viewer, h);
        if (!playerStack.isEmpty()) {
            sendAddAndDisplay(viewer, playerStack.get(0));
        } else {
            sendClearDisplay(viewer);
        }
    }

    /**
     * Called by {@link PlayerBoardHandleImpl#update}. The handle's
     * template and objective title are always updated. If {@code h}
     * is the top of its viewer's stack, Update + ResetScore +
     * UpdateScore are re-sent; otherwise the change stays invisible
     * until it becomes top.
     */
    synchronized void updatePlayer(final PlayerBoardHandleImpl h,
                                    final BoardTemplate newTemplate) {
        if (h.released) return;
        // The template and title change even when the handle is not on top. sendAddAndDisplay
        // shows them once it becomes top.
        h.template = newTemplate;
        h.objective.method_1121(newTemplate.title);

        final List<PlayerBoardHandleImpl> playerStack = viewerStacks.get(h.viewerUuid);
        if (playerStack == null || playerStack.isEmpty() || playerStack.get(0) != h) return;

        final class_3222 viewer = server.method_3760().method_14602(h.viewerUuid);
        if (viewer == null) return;
        sendUpdateObjective(viewer, h);
        // resetAllScores empties lineHolders, so applyLinesForPlayer rebuilds them from index 0
        // and its shrink loop never runs here.
        resetAllScores(viewer, h);
        applyLinesForPlayer(viewer, h);
    }

    // ── Packet helpers ─────────────────────────────────────────────

    // Objective packet modes: 0 = add, 1 = remove, 2 = update.
    private void sendAddAndDisplay(final class_3222 viewer, final PlayerBoardHandleImpl h) {
        // The order is add objective, then scores, then display slot. Score and display packets
        // refer to the objective by name, so the client must know it first.
        sendPacket(viewer, new class_2751(h.objective, 0));
        applyLinesForPlayer(viewer, h);
        sendPacket(viewer, new class_2736(class_8646.field_45157, h.objective));
    }

    private void sendRemoveObjective(final class_3222 viewer, final PlayerBoardHandleImpl h) {
        sendPacket(viewer, new class_2751(h.objective, 1));
    }

    private void sendUpdateObjective(final class_3222 viewer, final PlayerBoardHandleImpl h) {
        sendPacket(viewer, new class_2751(h.objective, 2));
    }

    private void sendClearDisplay(final class_3222 viewer) {
        // A null objective clears the sidebar slot on this client only.
        sendPacket(viewer, new class_2736(class_8646.field_45157, null));
    }

    /**
     * Push every line of {@code h.template} as a score-update carrying
     * the visible text as its display name. Holders beyond the
     * template length are removed with a score-reset packet.
     *
     * <p>The holder string is an opaque key the player never sees;
     * the line text is the visible content.</p>
     */
    private void applyLinesForPlayer(final class_3222 viewer, final PlayerBoardHandleImpl h) {
        final List<class_2561> lines = h.template.lines;
        final int n = lines.size();
        while (h.lineHolders.size() < n) {
            h.lineHolders.add("nl_" + h.objectiveName + "_" + h.lineHolders.size());
        }
        while (h.lineHolders.size() > n) {
            final int lastIdx = h.lineHolders.size() - 1;
            final String holder = h.lineHolders.remove(lastIdx);
            // A reset packet drops the holder's score under this objective on the client.
            sendPacket(viewer, new class_9006(holder, h.objectiveName));
        }
        for (int i = 0; i < n; i++) {
            final String holder = h.lineHolders.get(i);
            final int score = n - i;
            sendPacket(viewer, new class_2757(
                holder, h.objectiveName, score,
                Optional.of(lines.get(i)),
                Optional.empty()));
        }
    }

    /** Reset every holder under {@code h.objectiveName}. Used by update. */
    private void resetAllScores(final class_3222 viewer, final PlayerBoardHandleImpl h) {
        for (String holder : h.lineHolders) {
            sendPacket(viewer, new class_9006(holder, h.objectiveName));
        }
        h.lineHolders.clear();
    }

    private void sendPacket(final class_3222 viewer, final class_2596<?> packet) {
        try {
            // Failures are swallowed so a teardown sequence of several packets keeps going after
            // the connection has closed.
            viewer.field_13987.method_14364(packet);
        } catch (Throwable t) {
            // Connection-closed during teardown is normal; log at debug
            // level only.
            LOG.debug("sendPacket to viewer {} failed (logged-out mid-bind?)", viewer.method_5667(), t);
        }
    }

    /**
     * Per-handle implementation. Holds back-refs to the service so the
     * handle's {@code update} / {@code release} can route into the
     * service's synchronised mutators.
     */
    static final class BoardHandleImpl implements BoardHandle {

        final ScoreboardServiceImpl service;
        final UUID owner;
        final int priority;
        final String objectiveName;
        /**
         * These fields are volatile because isActive and the handle methods read them without
         * holding the service lock. Writes happen under the lock.
         */
        volatile BoardTemplate template;
        volatile boolean released = false;
        /** One synthetic-name slot per template line, paired 1:1 with line index. */
        final List<String> lineHolders = new ArrayList<>();

        BoardHandleImpl(final ScoreboardServiceImpl service, final UUID owner, final int priority,
                        final String objectiveName, final BoardTemplate template) {
            this.service = service;
            this.owner = owner;
            this.priority = priority;
            this.objectiveName = objectiveName;
            this.template = template;
        }

        @Override public void update(final BoardTemplate template) { service.update(this, template); }
        @Override public void release() { service.release(this); }
        @Override public boolean isActive() { return !released; }
    }

    /**
     * Per-viewer handle for {@link ScoreboardService#bindForPlayer}.
     * Holds its own objective instance (kept out of the server's live
     * scoreboard). All updates are pushed straight to
     * {@link #viewerUuid}'s connection by the service.
     *
     * <p>Lifecycle: created in {@link ScoreboardServiceImpl#bindForPlayer},
     * registered in {@link ScoreboardServiceImpl#viewerStacks}, dropped
     * on {@link #release} or {@link ScoreboardServiceImpl#releaseAllForViewer}.</p>
     */
    static final class PlayerBoardHandleImpl implements BoardHandle {

        final ScoreboardServiceImpl service;
        final UUID owner;
        final UUID viewerUuid;
        final int priority;
        /** Synthetic per-viewer objective name. */
        final String objectiveName;
        /** Per-player objective (NOT registered in live scoreboard). */
        final class_266 objective;
        volatile BoardTemplate template;
        volatile boolean released = false;
        /** One synthetic-name slot per template line, paired 1:1 with line index. */
        final List<String> lineHolders = new ArrayList<>();

        PlayerBoardHandleImpl(final ScoreboardServiceImpl service,
                              final UUID owner, final UUID viewerUuid, final int priority,
                              final String objectiveName, final class_266 objective,
                              final BoardTemplate template) {
            this.service = service;
            this.owner = owner;
            this.viewerUuid = viewerUuid;
            this.priority = priority;
            this.objectiveName = objectiveName;
            this.objective = objective;
            this.template = template;
        }

        @Override public void update(final BoardTemplate template) {
            service.updatePlayer(this, template);
        }
        @Override public void release() { service.releasePlayer(this); }
        @Override public boolean isActive() { return !released; }
    }
}
