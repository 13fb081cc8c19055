// Stand-in for the skin lookup web API that MojangApi calls: a small local HTTP server that answers
// from the skin files (<name>.png) in one folder on this machine. Point the mod at it with the
// system property belrorex.skinApi=<url()>.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SkinServer {
    private final HttpServer http;
    private final Path skins;

    /** Serves the skins in {@code skins} on a free loopback port. */
    public SkinServer(Path skins) throws IOException {
        this.skins = skins;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/user/", this::user);
        http.createContext("/textures/", this::texture);
        http.start();
    }

    /** The lookup URL; a user name is appended to it. */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/user/"; }

    public void stop() { http.stop(0); }

    /** The lookup: 404 when no skin file has that name, else the name and its textures value. */
    private void user(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getPath().substring("/user/".length()), StandardCharsets.UTF_8);
        Path file = skinFile(name);
        if (file == null) {
            reply(ex, 404, "{\"error\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fileName = file.getFileName().toString();
        String found = fileName.substring(0, fileName.length() - 4);
        JsonObject skin = new JsonObject();
        skin.addProperty("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/textures/" + fileName);
        JsonObject textureSet = new JsonObject();
        textureSet.add("SKIN", skin);
        JsonObject property = new JsonObject();
        property.addProperty("timestamp", Files.getLastModifiedTime(file).toMillis());
        property.addProperty("profileName", found);
        property.add("textures", textureSet);
        JsonObject raw = new JsonObject();
        raw.addProperty("value", Base64.getEncoder().encodeToString(property.toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject textures = new JsonObject();
        textures.add("raw", raw);
        JsonObject body = new JsonObject();
        body.addProperty("username", found);
        body.add("textures", textures);
        reply(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void texture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/textures/".length());
        Path file = name.endsWith(".png") ? skinFile(name.substring(0, name.length() - 4)) : null;
        if (file == null) reply(ex, 404, new byte[0]);
        else reply(ex, 200, Files.readAllBytes(file));
    }

    /** The skin file for a user name, matched without regard to case. */
    private Path skinFile(String name) throws IOException {
        if (!Files.isDirectory(skins)) return null;
        try (var files = Files.list(skins)) {
            return files.filter(f -> f.getFileName().toString().equalsIgnoreCase(name + ".png")).findFirst().orElse(null);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
