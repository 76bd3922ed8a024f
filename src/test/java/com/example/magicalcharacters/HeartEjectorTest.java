/*
 * Plays the heart ejector block and the heart entity it ejects through a host session. One test
 * places an ejector with a soul vessel two blocks above, ticks until a heart appears over it, then
 * checks the ejector's OPEN state and the vessel's SOULS count as hearts arrive. The other spawns
 * a heart under the player and checks the damage it deals.
 */
package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.magicalcharacters.block.HeartEjectorBlock;
import com.example.magicalcharacters.block.SoulVesselBlock;
import com.example.magicalcharacters.entity.HeartEjectorHeartEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

public class HeartEjectorTest {
    /**
     * A placed ejector opens, ejects a heart and closes within one cycle (at most 421 ticks), and
     * the soul vessel above it counts the hearts that rise into it up to 3.
     */
    @Test
    void ejectorFeedsTheSoulVesselAbove() {
        HostSession s = HostSession.as("1 - Crip");
        s.run("block 5 64 5 magicalcharacters:heart_ejector", "block 5 66 5 magicalcharacters:soul_vessel");
        ServerLevel level = s.server().overworld();
        BlockPos ejector = new BlockPos(5, 64, 5), vessel = new BlockPos(5, 66, 5);
        // The box spans x and z from 4 to 7 and y from 64 to 68, so it holds the ejector column up
        // to and including the vessel at y 66.
        AABB above = new AABB(4, 64, 4, 7, 68, 7);
        boolean opened = false;
        List<HeartEjectorHeartEntity> hearts = List.of();
        // Ticks one at a time so the OPEN state is sampled every tick, since a short open window
        // would be missed by one long tick; the loop stops as soon as a heart is in the box or
        // after 421 ticks.
        for (int t = 0; t < 421 && hearts.isEmpty(); t++) {
            s.run("tick 1");
            // OR-assigned, so opened stays true once any tick saw the ejector open, even though it
            // has closed again by the time the heart is found.
            opened |= level.getBlockState(ejector).getValue(HeartEjectorBlock.OPEN);
            hearts = level.getEntitiesOfClass(HeartEjectorHeartEntity.class, above);
        }
        assertTrue(opened);
        assertEquals(1, hearts.size());
        assertFalse(level.getBlockState(ejector).getValue(HeartEjectorBlock.OPEN));
        assertEquals(0, level.getBlockState(vessel).getValue(SoulVesselBlock.SOULS));

        s.run("tick 40");
        assertEquals(1, level.getBlockState(vessel).getValue(SoulVesselBlock.SOULS));
        assertTrue(hearts.get(0).isRemoved(), "the delivered heart fades");
        // Enough further ticks for more cycles; the vessel should then stand at 3, not keep
        // counting.
        s.run("tick 900");
        assertEquals(3, level.getBlockState(vessel).getValue(SoulVesselBlock.SOULS));
    }

    /** A rising heart hurts the player it meets once, for 5, and fades. */
    @Test
    void heartHurtsThePlayerItRisesInto() {
        HostSession s = HostSession.as("1 - Crip");
        s.run("spawn magicalcharacters:heart_ejector_heart 0.5 64 0.5", "tick 30");
        // A player starts at 20 health, so 15 means exactly one hit of 5 during the 30 ticks; a
        // second hit would leave 10.
        assertEquals(15.0F, s.player().getHealth());
        assertTrue(s.server().overworld().getEntitiesOfClass(HeartEjectorHeartEntity.class, s.player().getBoundingBox().inflate(4)).isEmpty());
    }
}
