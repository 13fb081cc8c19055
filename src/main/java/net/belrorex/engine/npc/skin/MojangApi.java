/*
 * Fetches a player's skin texture data over HTTP by player name and turns it into a Skin.
 * fetchSkinByUsername builds the URL from a configurable base plus the URL-encoded name and sends
 * a blocking GET through one shared HttpClient. It turns every status other than 200 into a
 * MojangApiException, then reads textures.raw from the JSON body. Network errors, interruption,
 * bad statuses, missing fields and JSON syntax errors all reach the caller as MojangApiException.
 */
package net.belrorex.engine.npc.skin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ashcon Mojang lookup (api.ashcon.app). Kullanıcı adına göre skin çeker.
 *
 * <h3>Format</h3>
 * Ashcon yanıtı: {@code {"username":"...","textures":{"raw":{"value":"...","signature":"..."},...}}}.
 * Biz SADECE {@code username}, {@code raw.value} ve {@code raw.signature}'ı alıyoruz.
 */
public final class MojangApi {

    private static final Logger LOG = LoggerFactory.getLogger("SkinApi");

    /** İstek başına hard timeout. */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(15);

    /**
     * One client is shared by all lookups. Its 10-second connect timeout limits only the
     * connection setup, while REQUEST_TIMEOUT limits each whole request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private MojangApi() {}

    /** Lookup başarısızlıkları için basit istisna. */
    public static final class MojangApiException extends RuntimeException {
        public MojangApiException(String msg)            { super(msg); }
        public MojangApiException(String msg, Throwable cause) { super(msg, cause); }
    }

    /**
     * Verilen kullanıcı adı için Mojang skin'ini çeker. Blocking çağrıdır.
     *
     * @param username kullanıcı adı
     * @return {@link Skin} hazır; varsa signature dahil
     * @throws MojangApiException herhangi bir başarısızlıkta
     */
    @NotNull
    public static Skin fetchSkinByUsername(@NotNull String username) {
        // Encoding keeps spaces and reserved characters out of the raw path; for example "a b"
        // becomes "a+b".
        String encoded = URLEncoder.encode(username, StandardCharsets.UTF_8);
        // The belrorex.skinApi system property can replace the base URL. The encoded name is
        // appended with no separator, so any override must end with a slash.
        String url = System.getProperty("belrorex.skinApi", "https://api.ashcon.app/mojang/v2/user/") + encoded;
        LOG.info("Skin lookup: GET {}", url);

        HttpRequest req = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(REQUEST_TIMEOUT)
                .header("Accept", "application/json")
                .header("User-Agent", "Belrorex-Platform/1.0")
                .GET()
                .build();

        HttpResponse<String> res;
        try {
            // Blocks the calling thread until the response arrives or the 15-second request
            // timeout fires. A timeout raises HttpTimeoutException, which is an IOException, so it
            // goes to the network-error branch.
            res = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new MojangApiException("Ağ hatası: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Catching the exception clears the thread's interrupt flag, so it is set again for
            // callers further up the stack.
            Thread.currentThread().interrupt();
            throw new MojangApiException("İstek kesildi", e);
        }

        int status = res.statusCode();
        int bodyLen = res.body() == null ? 0 : res.body().length();
        LOG.info("Skin lookup: HTTP {} ({} bytes)", status, bodyLen);

        // Statuses are checked from most specific to least: 404, then 429, then any 5xx, then
        // anything not 200. A 403 or 302, for example, ends with the generic unexpected-response
        // message.
        if (status == 404) throw new MojangApiException("Kullanıcı bulunamadı: " + username);
        if (status == 429) throw new MojangApiException("Ashcon rate-limit, sonra dene");
        if (status >= 500) throw new MojangApiException("Ashcon sunucu hatası (HTTP " + status + ")");
        if (status != 200) throw new MojangApiException("Beklenmedik yanıt: HTTP " + status);

        try {
            JsonObject root = JsonParser.parseString(res.body()).getAsJsonObject();
            JsonObject textures = root.getAsJsonObject("textures");
            if (textures == null) throw new MojangApiException("Yanıtta textures alanı yok");
            JsonObject raw = textures.getAsJsonObject("raw");
            if (raw == null) throw new MojangApiException("Yanıtta textures.raw alanı yok");

            // An absent key and a JSON null are treated the same for both fields. A missing
            // signature is accepted and gives an unsigned Skin (isSigned false), but a missing or
            // blank value aborts the lookup.
            String value     = raw.has("value")     && !raw.get("value").isJsonNull()
                    ? raw.get("value").getAsString() : null;
            String signature = raw.has("signature") && !raw.get("signature").isJsonNull()
                    ? raw.get("signature").getAsString() : null;
            if (value == null || value.isBlank())
                throw new MojangApiException("textures.raw.value boş");

            // Yanıttaki username alanı varsa onu kullan; yoksa kullanıcının yazdığı ada düş.
            String resolvedName = root.has("username") && !root.get("username").isJsonNull()
                    ? root.get("username").getAsString() : username;

            // The name the service returned is used both as the registry name and as
            // sourceUsername, so a capitalisation typed differently by the user is replaced by the
            // returned one.
            Skin skin = new Skin(resolvedName, value, signature);
            skin.sourceUsername = resolvedName;
            LOG.info("Skin lookup OK: name={} signed={} valueLen={}",
                    resolvedName, skin.isSigned(), value.length());
            return skin;
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new MojangApiException("Ashcon JSON çözümlenemedi", e);
        }
    }
}
