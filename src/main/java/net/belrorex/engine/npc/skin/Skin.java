package net.belrorex.engine.npc.skin;

import org.jetbrains.annotations.Nullable;

/**
 * Bir kayıtlı skin. Gson-friendly POJO. {value+signature} skin verisini taşır;
 * {@code name} registry anahtarıdır.
 */
public final class Skin {

    /** Registry anahtarı (case-insensitive). */
    public String   name;

    /** Base64 textures property. */
    public String   value;

    /** İmza; boş ya da null olabilir. */
    @Nullable
    public String   signature;

    /** Kaynak kullanıcı adı (import edildiyse). */
    @Nullable
    public  String  sourceUsername;

    /** Unix-millis; oluşturulma anı. */
    public long     importedAtMillis;

    /**
     * Gson uses this no-arg constructor. Fields absent from the file stay null, or 0 for
     * importedAtMillis.
     */
    public Skin() {}

    /**
     * Leaves sourceUsername null and stamps importedAtMillis with the current time.
     */
    public Skin(String name, String value, @Nullable String signature) {
        this.name        = name;
        this.value       = value;
        this.signature   = signature;
        this.importedAtMillis = System.currentTimeMillis();
    }

    /** Signature null değil ve boş değilse true. */
    public boolean isSigned() { return signature != null && !signature.isEmpty(); }
}
