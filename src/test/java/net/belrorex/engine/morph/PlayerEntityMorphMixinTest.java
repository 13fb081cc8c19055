/*
 * Checks the morph state that each player carries through MorphAware. Setting a block marks the
 * player morphed. Setting the same block again leaves the generation counter alone, while a
 * different block changes it. Setting null clears the morph, so the player is no longer morphed
 * and has no block.
 */
package net.belrorex.engine.morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;
import net.belrorex.engine.morph.api.MorphAware;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

class PlayerEntityMorphMixinTest {

    @Test
    void morphBlockIsKeptAndItsChangesBumpTheGeneration(@TempDir Path dir) {
        Host host = new Host(dir);
        MorphAware alice = (MorphAware) host.join("alice");
        class_2680 diamond = class_2246.field_10201.method_9564();
        // A block created here gives a state that differs from diamond's, so the switch counts as
        // a change.
        class_2680 stone = new class_2248("stone").method_9564();

        alice.prophunt$setMorphBlock(diamond);
        assertTrue(alice.prophunt$isMorphed());
        assertSame(diamond, alice.prophunt$getMorphBlock());
        // Taken after the first set, so only the later calls are compared against it.
        int generation = alice.prophunt$getMorphGeneration();

        alice.prophunt$setMorphBlock(diamond);
        // Setting an identical state again is not a change, so the counter keeps its value.
        assertEquals(generation, alice.prophunt$getMorphGeneration());

        alice.prophunt$setMorphBlock(stone);
        assertSame(stone, alice.prophunt$getMorphBlock());
        assertNotEquals(generation, alice.prophunt$getMorphGeneration());

        alice.prophunt$setMorphBlock(null);
        assertFalse(alice.prophunt$isMorphed());
        assertNull(alice.prophunt$getMorphBlock());
    }
}
