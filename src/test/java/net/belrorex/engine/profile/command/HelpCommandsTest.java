/*
 * Registers /nlhelp and /bilgi on a bare host. /nlhelp must be unknown to a non-operator but list
 * the operator commands for an operator. /bilgi answers anyone.
 */
package net.belrorex.engine.profile.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.minecraft.class_3222;

class HelpCommandsTest {

    @Test
    void nlhelpIsForOperatorsAndBilgiForAnyone(@TempDir Path dir) {
        Host host = new Host(dir);
        NlhelpCommand.register(host.commands.dispatcher());
        BilgiCommand.register(host.commands.dispatcher());
        class_3222 alice = host.join("alice");
        class_3222 admin = host.join("admin");
        host.op(admin);
        // Join and op messages are cleared, so the indexes below start at the command replies.
        alice.received.clear();
        admin.received.clear();

        host.command(alice, "/nlhelp");
        assertTrue(alice.received.get(0).startsWith("chat: Unknown command"), alice.received.toString());
        host.command(admin, "/nlhelp");
        assertTrue(admin.received.get(0).contains("Belrorex Operatör Komutları"));
        host.command(alice, "/bilgi");
        // Index 1, because the /nlhelp refusal is alice's message 0.
        assertTrue(alice.received.get(1).contains("Belrorex Komutları"));
    }
}
