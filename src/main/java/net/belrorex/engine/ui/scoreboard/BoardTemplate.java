package net.belrorex.engine.ui.scoreboard;

import java.util.List;

import net.minecraft.class_2561;

/**
 * Immutable description of a scoreboard: a title and an ordered list of
 * display lines.
 */
public final class BoardTemplate {
    public final class_2561 title;
    public final List<class_2561> lines;

    public BoardTemplate(class_2561 title, List<class_2561> lines) {
        this.title  = title;
        // List.copyOf rejects null lines and detaches from the caller's list, so later edits there
        // have no effect.
        this.lines  = List.copyOf(lines);
    }

    public int lineCount() { return lines.size(); }
}
