package net.belrorex.engine.npc.behavior;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.belrorex.engine.npc.NpcBehavior;

/**
 * Henüz hazır olmayan özellikler için yer tutucu NPC davranışı. Hologram
 * etiketi "Yakında" diye okunur; etkileşim yalnız ActionBar ile bir
 * bildirim gönderir.
 */
public final class ComingSoonBehavior {

    public static final String KEY = "coming_soon";

    private ComingSoonBehavior() {}

    public static NpcBehavior create() {
        // The styling is written twice, as section-sign codes in the literal and through
        // method_27695. Change both together when the label changes.
        class_2561 hologram = class_2561.method_43470("\u00a7e\u00a7l\u2726 \u00a7r\u00a7eYak\u0131nda\u00a7r \u00a7e\u00a7l\u2726")
                .method_27695(class_124.field_1054, class_124.field_1067);
        return new NpcBehavior(
                KEY,
                hologram,
                player -> player.method_7353(
                        class_2561.method_43470("\u00a7e\u00a7lYak\u0131nda geliyor \u00a7r\u00a77\u2014 takipte kal!"),
                        true
                )
        );
    }
}
