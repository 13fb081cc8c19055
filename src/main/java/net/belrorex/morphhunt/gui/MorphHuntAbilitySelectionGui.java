/*
 * Opens chest-style menus that let runners pick abilities and show hunters their fixed ability,
 * then writes the runner's choice into hotbar slots 0 to 2. openForRunner resets the player's
 * CONFIRMED flag and opens a menu built from AbilitySelectionState. Each ability click toggles the
 * selection and reopens a rebuilt menu so the title, glint and confirm button reflect the new
 * count. The confirm click calls applySelection, which fills the hotbar and sets CONFIRMED.
 * applyDefault then either consumes that flag and does nothing, or places DEFAULT_TRIO when no
 * confirmation happened. All state lives in static UUID-keyed sets, shared across players, and
 * clearAll wipes them together with AbilitySelectionState.
 */
package net.belrorex.morphhunt.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.belrorex.engine.ui.gui.LobbyMenu;
import net.belrorex.morphhunt.ability.Ability;
import net.belrorex.morphhunt.ability.AbilityHandler;
import net.belrorex.morphhunt.ability.impl.BlockMorphAbility;
import net.belrorex.morphhunt.ability.impl.FreezePulseAbility;
import net.belrorex.morphhunt.ability.impl.InvisibilityAbility;
import net.belrorex.morphhunt.ability.impl.LeapAbility;
import net.belrorex.morphhunt.ability.impl.RevealPulseAbility;
import net.belrorex.morphhunt.ability.impl.ShrinkAbility;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MorphHunt her iki taraf için de yetenek seçim/gösterim GUI'si.
 *
 * <h3>Akış</h3>
 * <ul>
 *   <li><b>Hunter</b> — tek slotlu bilgi panosu; Reveal Pulse'u gösterir.</li>
 *   <li><b>Runner</b> — 5 yetenek için seçim (Shrink, Block Morph, Leap,
 *       Invisibility, Freeze Pulse) + onayla butonu. Oyuncu 3 yetenek seçer.
 *       Onaylanınca {@link #applySelection} hotbar 0/1/2'ye koyar.</li>
 * </ul>
 *
 * <p>State modeli: {@code RUNNER_SELECTING} set + {@code CONFIRMED} set.
 * Seçim slot click handler ile yapılır.
 */
public final class MorphHuntAbilitySelectionGui {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntGui");

    /**
     * Slot indices are for a 3-row, 27-slot grid where index = row × 9 + column. Slots 10 to 12
     * and 14 to 15 sit on the middle row around its centre slot 13, and 22 is the centre of the
     * bottom row.
     */
    private static final int SLOT_SHRINK       = 10;
    private static final int SLOT_BLOCK_MORPH  = 11;
    private static final int SLOT_LEAP         = 12;
    private static final int SLOT_INVISIBILITY = 14;
    private static final int SLOT_FREEZE_PULSE = 15;
    private static final int SLOT_CONFIRM      = 22;

    /**
     * The middle-row centre (row 1, column 4) is used only by the hunter menu.
     */
    private static final int SLOT_HUNTER_INFO = 13;

    private static final Set<UUID> RUNNER_SELECTING = ConcurrentHashMap.newKeySet();
    /**
     * Marks players whose selection was applied. It lets the following applyDefault call skip
     * overwriting the hotbar.
     */
    private static final Set<UUID> CONFIRMED        = ConcurrentHashMap.newKeySet();

    private MorphHuntAbilitySelectionGui() {}

    // ── Public driver API ────────────────────────────────────────────────────

    public static void openForRunner(@NotNull class_3222 player) {
        UUID uuid = player.method_5667();
        RUNNER_SELECTING.add(uuid);
        // A stale confirmation from an earlier round is dropped here. Otherwise applyDefault would
        // skip placing defaults for this new selection.
        CONFIRMED.remove(uuid);
        // The call is made only for its side effect of creating the empty selection list before
        // the menu reads it.
        AbilitySelectionState.get(uuid);    // ensure initialised
        buildRunnerMenu(player).open(player);
    }

    public static void openForHunter(@NotNull class_3222 player) {
        buildHunterMenu().open(player);
    }

    public static void close(@NotNull class_3222 player) {
        try {
            // method_7346 is called only when field_7512 is set and differs from field_7498. Any
            // exception is swallowed so that removal from RUNNER_SELECTING below still runs.
            if (player.field_7512 != null
                    && player.field_7512 != player.field_7498) {
                player.method_7346();
            }
        } catch (Throwable ignored) {}
        RUNNER_SELECTING.remove(player.method_5667());
    }

    /** Seçilen yetenekleri hotbar slot 0/1/2'ye yerleştirir. */
    public static void applySelection(@NotNull class_3222 player) {
        UUID uuid = player.method_5667();
        List<Ability> selected = AbilitySelectionState.get(uuid);
        // Anything other than exactly three picks falls back to the defaults. For example, two
        // picks produce Shrink, Leap and Invisibility instead. The confirm button already blocks
        // incomplete selections, but other callers are not gated.
        if (selected.size() != AbilitySelectionState.MAX_SELECTIONS) {
            selected = AbilitySelectionState.DEFAULT_TRIO;
        }
        // The i < 3 bound keeps writes inside hotbar slots 0 to 2 even if the list were longer.
        for (int i = 0; i < selected.size() && i < 3; i++) {
            player.method_31548().method_5447(i, AbilityHandler.buildAbilityStack(selected.get(i)));
        }
        // The stored list is removed, but the local selected reference still holds it. That is why
        // the log below can still print the applied abilities.
        AbilitySelectionState.clear(uuid);
        // CONFIRMED is set before close so that the applyDefault expected on close-without-confirm
        // sees it.
        CONFIRMED.add(uuid);
        RUNNER_SELECTING.remove(uuid);
        close(player);
        LOG.info("Applied selection for {}: {}", uuid,
                selected.stream().map(a -> a.id().method_12832()).toList());
    }

    /** Close-without-confirm — defaults yerleştirilir. */
    public static void applyDefault(@NotNull class_3222 player) {
        UUID uuid = player.method_5667();
        // The confirmation flag is one-shot. The first applyDefault after a confirm consumes it
        // and leaves the applied hotbar alone, and a second call would place the defaults.
        if (CONFIRMED.contains(uuid)) {
            CONFIRMED.remove(uuid);
            return;
        }
        var trio = AbilitySelectionState.DEFAULT_TRIO;
        // Defaults overwrite whatever is in slots 0 to 2, and any partial picks are discarded by
        // the clear below.
        for (int i = 0; i < trio.size() && i < 3; i++) {
            player.method_31548().method_5447(i, AbilityHandler.buildAbilityStack(trio.get(i)));
        }
        AbilitySelectionState.clear(uuid);
        RUNNER_SELECTING.remove(uuid);
        close(player);
        LOG.info("Applied DEFAULT trio for {}", uuid);
    }

    /**
     * Resets both GUI sets and the underlying selection map together so no player carries state
     * into another match.
     */
    public static void clearAll() {
        RUNNER_SELECTING.clear();
        CONFIRMED.clear();
        AbilitySelectionState.clearAll();
    }

    // ── Menu builders ────────────────────────────────────────────────────────

    private static LobbyMenu buildHunterMenu() {
        // A 3-row menu gives 27 slots, matching the decoration loop bound below.
        LobbyMenu menu = LobbyMenu.rows(3,
                class_2561.method_43470("Hunter — Yeteneğin")
                        .method_27695(class_124.field_1061, class_124.field_1067));

        // Tek icon item — Reveal Pulse.
        class_1799 reveal = AbilityHandler.buildAbilityStack(RevealPulseAbility.INSTANCE);
        // A blank line followed by the note is appended after the ability stack's existing lore,
        // not replacing it.
        appendLoreLines(reveal,
                class_2561.method_43470(""),
                class_2561.method_43470("§a✓ Hotbar slot 1'e otomatik eklendi")
                        .method_27692(class_124.field_1060));
        // placeholder takes no click handler, unlike put, so the hunter menu has nothing to act
        // on.
        menu.placeholder(SLOT_HUNTER_INFO, reveal, RevealPulseAbility.INSTANCE.displayName());

        // Cam pane dekor
        class_1799 pane = decorPane();
        // Every slot except the info slot gets a pane, so all 27 are filled.
        for (int slot = 0; slot < 27; slot++) {
            if (slot == SLOT_HUNTER_INFO) continue;
            menu.placeholder(slot, pane, class_2561.method_43470(" "));
        }
        return menu;
    }

    private static LobbyMenu buildRunnerMenu(class_3222 player) {
        UUID uuid = player.method_5667();
        // This is the live list, so the title count such as "(2/3)" reflects the state at build
        // time.
        List<Ability> selected = AbilitySelectionState.get(uuid);

        LobbyMenu menu = LobbyMenu.rows(3,
                class_2561.method_43470("Runner — Yetenek Seç (" + selected.size()
                                + "/" + AbilitySelectionState.MAX_SELECTIONS + ")")
                        .method_27695(class_124.field_1060, class_124.field_1067));

        putAbilitySlot(menu, SLOT_SHRINK,       ShrinkAbility.INSTANCE, selected);
        putAbilitySlot(menu, SLOT_BLOCK_MORPH,  BlockMorphAbility.INSTANCE, selected);
        putAbilitySlot(menu, SLOT_LEAP,         LeapAbility.INSTANCE, selected);
        putAbilitySlot(menu, SLOT_INVISIBILITY, InvisibilityAbility.INSTANCE, selected);
        putAbilitySlot(menu, SLOT_FREEZE_PULSE, FreezePulseAbility.INSTANCE, selected);

        // Onayla butonu — completeness kontrolü stack rengiyle gösterilir,
        // server-side tıkta da gate var.
        class_1799 confirmStack = buildConfirmStack(selected.size());
        // The click re-checks completeness on the server through isComplete, independent of how
        // the button looks. It uses the clicking player p rather than the captured player.
        menu.put(SLOT_CONFIRM, confirmStack, confirmDisplayName(selected.size()), p -> {
            if (!AbilitySelectionState.isComplete(p.method_5667())) {
                p.method_7353(class_2561.method_43470("§cÖnce 3 yetenek seç."), true);
                return;
            }
            applySelection(p);
            p.method_7353(
                    class_2561.method_43470("§a✓ Yetenekler onaylandı!"), true);
        });

        class_1799 pane = decorPane();
        // These 21 slots plus the five ability slots and the confirm slot cover all 27 indices
        // exactly once.
        int[] decorSlots = {0,1,2,3,4,5,6,7,8, 9,13,16, 17,18,19,20,21, 23,24,25,26};
        for (int slot : decorSlots) {
            menu.placeholder(slot, pane, class_2561.method_43470(" "));
        }
        return menu;
    }

    /**
     * Yetenek slotu — seçiliyse enchant glint, lore içinde checkmark.
     * Click handler toggle yapar.
     */
    private static void putAbilitySlot(LobbyMenu menu, int slot, Ability ability, List<Ability> selected) {
        class_1799 stack = AbilityHandler.buildAbilityStack(ability);
        // Selected abilities get an extra lore line and the field_49641 component set to true,
        // which the Javadoc ties to the enchant glint.
        if (selected.contains(ability)) {
            appendLoreLines(stack,
                    class_2561.method_43470(""),
                    class_2561.method_43470("§a§l✓ SEÇİLDİ")
                            .method_27695(class_124.field_1060, class_124.field_1067));
            stack.method_57379(class_9334.field_49641, true);
        }
        // Each handler captures its own ability, so a click on slot 12 always toggles Leap.
        menu.put(slot, stack, ability.displayName(), p -> handleToggle(p, ability));
    }

    private static void handleToggle(class_3222 player, Ability ability) {
        // A false result here can only mean the list is full and the ability was not in it. That
        // is why the message speaks of the maximum.
        boolean changed = AbilitySelectionState.toggle(player.method_5667(), ability);
        if (!changed) {
            player.method_7353(
                    class_2561.method_43470("§cEn fazla " + AbilitySelectionState.MAX_SELECTIONS
                            + " yetenek seçebilirsin."), true);
            return;
        }
        // Menüyü yenile — yeniden açma basit + glint state'i tazelenir.
        buildRunnerMenu(player).open(player);
    }

    private static class_1799 buildConfirmStack(int count) {
        // Ready only at exactly MAX_SELECTIONS. The item and lore switch on this flag while the
        // click itself re-checks.
        boolean ready = count == AbilitySelectionState.MAX_SELECTIONS;
        class_1799 stack = new class_1799(ready ? class_1802.field_8581 : class_1802.field_8871);
        stack.method_57379(class_9334.field_49632, new class_9290(
                ready
                        ? List.of(class_2561.method_43470("§7Seçilen yetenekleri hotbar'a yerleştirir"))
                        : List.of(class_2561.method_43470("§7Önce " + AbilitySelectionState.MAX_SELECTIONS
                                + " yetenek seç"))
        ));
        return stack;
    }

    private static class_2561 confirmDisplayName(int count) {
        // For example, a count of 3 yields a "✓ Onayla (3/3)" name, and 2 yields "Seçim Bekleniyor
        // (2/3)".
        if (count == AbilitySelectionState.MAX_SELECTIONS) {
            return class_2561.method_43470("§a§l✓ Onayla (" + count + "/" + AbilitySelectionState.MAX_SELECTIONS + ")")
                    .method_27695(class_124.field_1060, class_124.field_1067);
        }
        return class_2561.method_43470("§7§lSeçim Bekleniyor (" + count
                        + "/" + AbilitySelectionState.MAX_SELECTIONS + ")")
                .method_27695(class_124.field_1080, class_124.field_1067);
    }

    private static class_1799 decorPane() {
        return new class_1799(class_1802.field_8157);
    }

    private static void appendLoreLines(class_1799 stack, class_2561... newLines) {
        // Missing lore is treated as an empty list.
        class_9290 existing =
                stack.method_58694(class_9334.field_49632);
        // The existing lines are copied into a new list and a new lore component is written back,
        // so the original component is not mutated.
        ArrayList<class_2561> lines = new ArrayList<>(
                existing != null ? existing.comp_2400() : List.of());
        for (class_2561 c : newLines) lines.add(c);
        stack.method_57379(class_9334.field_49632,
                new class_9290(lines));
    }
}
