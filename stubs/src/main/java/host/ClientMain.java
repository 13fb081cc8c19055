// The client start: what host.Main does, plus one local player (default "player") whose client runs the
// mods' client entrypoints against the server in this process. Run with -Dbelrorex.side=client so the
// client mixins apply. Besides Main's actions it reads `key NAME` (press a key binding, by translation key
// or letter) and `frame` (draw one frame and print what the renderer stand-in was asked to draw); what
// the client shows its player is printed as "[client] ...".
package host;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3222;

public final class ClientMain {
    private ClientMain() {}

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        String name = args.length > 1 ? args[1] : "player";
        Main.printOutput(runDir);
        Client.sink = line -> System.out.println("[client] " + line);

        Client client = Client.start(runDir, name);
        Host host = client.host;
        client.splash().forEach(line -> System.out.println("[client] splash: " + line));
        for (class_304 key : KeyBindingHelper.bindings()) {
            System.out.println("[client] key " + (char) key.code() + ": " + key.translationKey() + " (" + key.category().id() + ")");
        }
        client.fluids().forEach(line -> System.out.println("[client] " + line));
        client.join();

        Main.serve(host, client::tick, line -> running -> act(client, line, running),
                "[host] server and client started in " + runDir + " as " + name + "; type actions, 'stop' to end");
    }

    /** One console line: the client's actions, else Main's. */
    static void act(Client client, String line, AtomicBoolean running) {
        if (line.equals("frame")) {
            client.frame().forEach(drawn -> System.out.println("[client] frame: " + drawn));
        } else if (line.startsWith("key ")) {
            if (!client.press(line.substring(4).strip())) System.out.println("[host] " + line + ": no such key binding");
        } else {
            Main.act(client.host, line, running);
        }
    }
}
