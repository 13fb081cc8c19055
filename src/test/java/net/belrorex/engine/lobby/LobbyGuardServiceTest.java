/*
 * Installs the lobby guard with its default config on a test host. Ordinary players in the lobby
 * world must be refused block breaking and placing, container opening, hitting each other and fall
 * damage. An operator in the game mode set on admin can still break blocks.
 */
package net.belrorex.engine.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.minecraft.class_1269;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

class LobbyGuardServiceTest {

    @Test
    void blockBreakPlaceAndContainerOpenByANonOperatorPvpAndFallDamageAreRefusedInTheLobby(@TempDir Path dir) {
        Host host = new Host(dir);
        new LobbyGuardService(new LobbyGuardConfig()).install(host.server);
        class_3222 alice = host.join("alice");
        class_3222 bob = host.join("bob");
        class_3222 admin = host.join("admin");
        host.op(admin);
        admin.method_7336(class_1934.field_9216);
        // Every refusal below is checked against this one diamond block at y 63.
        class_2338 pos = new class_2338(1, 63, 1);
        host.server.method_30002().setBlock(pos, class_2246.field_10201.method_9564());

        assertFalse(host.breakBlock(alice, pos));
        // The block is still in place, so the refused break really left the world unchanged,
        // beyond returning false.
        assertEquals(class_2246.field_10201, host.server.method_30002().method_8320(pos).method_26204());
        assertEquals(class_1269.field_5814, host.attack(alice, bob));
        class_2338 chest = new class_2338(2, 63, 1);
        host.server.method_30002().setBlock(chest, class_2246.CHEST.method_9564());
        assertEquals(class_1269.field_5814, host.useItemOn(bob, chest));
        host.hold(alice, "minecraft:diamond_block");
        assertEquals(class_1269.field_5814, host.useItemOn(alice, pos));
        // A 10-block fall is refused, and health stays at 20, a new player's full health.
        assertFalse(host.fall(alice, 10));
        assertEquals(20f, alice.method_6032());
        // With operator status and the game mode set earlier, the same break that alice was
        // refused now succeeds.
        assertTrue(host.breakBlock(admin, pos));
    }
}
