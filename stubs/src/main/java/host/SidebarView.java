// The host's part: what one player's client shows in its sidebar. The scoreboard packets the player
// receives build it; while they put no objective on the sidebar, the client shows the server
// scoreboard's sidebar objective. Like a client frame, the host looks at it once a tick and records
// a "sidebar: <title> | <line> | ..." line when it changed ("sidebar: (none)" when it went away).
package host;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8646;
import net.minecraft.server.MinecraftServer;

public final class SidebarView {
    /** One sidebar line: a holder's score and the text shown for it (the score itself is not drawn). */
    public record Line(String holder, int score, String text) {}

    private static final String NONE = "(none)";

    private final class_3222 player;
    private final MinecraftServer server;
    private final Map<String, class_2561> titles = new HashMap<>();
    private final Map<String, Map<String, Line>> scores = new HashMap<>();
    private String shown;
    private String last = NONE;

    public SidebarView(class_3222 player, MinecraftServer server) {
        this.player = player;
        this.server = server;
    }

    /** An objective packet: mode 0 adds, 2 updates, 1 removes (and takes it off the sidebar). */
    public void objective(String name, class_2561 title, int mode) {
        if (mode == 1) {
            titles.remove(name);
            scores.remove(name);
            if (name.equals(shown)) shown = null;
        } else {
            titles.put(name, title);
        }
    }

    public void score(String holder, String objective, int score, String text) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(holder, new Line(holder, score, text));
    }

    /** Drops the holder's score under the objective, or under every objective when it is null. */
    public void resetScore(String holder, String objective) {
        if (objective == null) scores.values().forEach(m -> m.remove(holder));
        else if (scores.containsKey(objective)) scores.get(objective).remove(holder);
    }

    public void display(class_8646 slot, String objective) {
        if (slot == class_8646.field_45157) shown = objective;
    }

    /** What the sidebar shows now. */
    public String render() {
        if (shown != null && titles.containsKey(shown)) {
            return format(titles.get(shown).getString(), scores.getOrDefault(shown, Map.of()).values());
        }
        String global = server.method_3845().sidebar();
        return global != null ? global : NONE;
    }

    /** Records a "sidebar:" line when what the sidebar shows changed since the last look. */
    public void refresh() {
        String now = render();
        if (now.equals(last)) return;
        last = now;
        player.receive("sidebar", now);
    }

    /** The title, then the lines from the highest score down (ties by holder name). */
    public static String format(String title, Collection<Line> lines) {
        return lines.stream()
                .sorted(Comparator.comparingInt(Line::score).reversed().thenComparing(Line::holder))
                .map(l -> " | " + l.text())
                .collect(Collectors.joining("", title, ""));
    }
}
