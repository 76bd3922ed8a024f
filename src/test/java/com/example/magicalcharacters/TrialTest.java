package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.SpiritCrusherClientState;
import com.example.magicalcharacters.entity.SpiritCrusherEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

public class TrialTest {
    /** A Crip who right-clicks a portal skull (soul soil, lectern and magma block beside it). */
    private static HostSession enterTrial() {
        HostSession s = HostSession.as("1 - Crip");
        s.run("block 3 63 3 minecraft:soul_soil", "block 3 64 3 minecraft:skeleton_skull",
                "block 4 64 3 minecraft:lectern", "block 2 63 4 minecraft:magma_block", "use 3 64 3", "tick 1");
        return s;
    }

    /**
     * The whole trial: the portal skull takes the player into the built arena, the boss catches
     * them in the start chamber and throws them before the Aether Heart, and the heart sends them
     * home as a Spirit Crusher on both sides.
     */
    @Test
    void trialFromPortalSkullToSpiritCrusher() {
        HostSession s = enterTrial();
        ServerLevel trial = s.server().getLevel(SpiritCrusherTrial.DIMENSION);
        assertSame(trial, s.player().serverLevel());
        assertEquals(SpiritCrusherTrial.DIMENSION, s.client().level.dimension());
        // Start and end pieces wall both ends; the hall's floor is under the spawn.
        assertTrue(trial.getBlockState(new BlockPos(0, 65, -6)).is(Blocks.CHISELED_NETHER_BRICKS));
        assertTrue(trial.getBlockState(new BlockPos(0, 65, 160)).is(Blocks.CHISELED_NETHER_BRICKS));
        assertTrue(trial.getBlockState(s.player().blockPosition().below()).is(Blocks.SOUL_SOIL));

        // Walk into the start chamber and wait out the first howl (80-140 ticks).
        s.run("tp 0.5 65 0", "tick 141");
        SpiritCrusherEntity boss = trial.getEntitiesOfClass(SpiritCrusherEntity.class, new AABB(-20, 40, -20, 20, 90, 170)).get(0);
        assertTrue(boss.isFinalRun());
        assertTrue(SpiritCrusherTrial.isCaptured(s.player()));
        assertTrue(SpiritCrusherClientState.isCaptured());
        assertTrue(s.player().hasEffect(MobEffects.INVISIBILITY));
        double z = boss.getZ();
        s.run("tick 5");
        assertTrue(boss.getZ() > z + 1.0D, "the boss runs down the hall");

        s.run("tick 200");
        assertTrue(boss.isRemoved());
        assertFalse(SpiritCrusherTrial.isCaptured(s.player()));
        assertFalse(SpiritCrusherClientState.isCaptured());
        assertFalse(s.player().hasEffect(MobEffects.INVISIBILITY));
        assertEquals(20.0F, s.player().getHealth(), "the released player is not trampled");
        BlockPos heart = null;
        BlockPos at = s.player().blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(3, 2, 3))) {
            if (trial.getBlockState(p).is(ModBlocks.AETHER_HEART.get())) heart = p.immutable();
        }
        assertTrue(heart.getZ() > 150, "the heart stands at the end of the hall: " + heart);

        s.run("use " + heart.getX() + " " + heart.getY() + " " + heart.getZ(), "tick 2");
        assertEquals(Level.OVERWORLD, s.player().level().dimension());
        assertEquals(Level.OVERWORLD, s.client().level.dimension());
        assertEquals(CharacterType.SPIRIT_CRUSHER, CharacterData.of(s.player()));
        assertEquals(CharacterType.SPIRIT_CRUSHER, CharacterClientData.get());
    }

    /** Nobody in the start chamber: the run captures no one and tramples whoever stands in the hall. */
    @Test
    void bossTramplesPlayersInTheHall() {
        HostSession s = enterTrial();
        s.run("tick 200");
        assertFalse(SpiritCrusherTrial.isCaptured(s.player()));
        assertTrue(s.player().getHealth() < 20.0F);
    }

    /** A skull is no portal without soul soil under it and both a lectern and magma within two blocks. */
    @Test
    void skullWithoutTheWholeAltarIsNoPortal() {
        HostSession s = HostSession.as("1 - Crip");
        // floor under the skull, lectern's X offset, magma's X offset (0 = left out)
        Object[][] altars = {{"stone", 1, -1}, {"soul_soil", 1, 0}, {"soul_soil", 0, -1}, {"soul_soil", 3, -1}};
        for (int i = 0; i < altars.length; i++) {
            int x = 10 * i - 20, lectern = (Integer) altars[i][1], magma = (Integer) altars[i][2];
            s.run("block " + x + " 63 10 minecraft:" + altars[i][0], "block " + x + " 64 10 minecraft:skeleton_skull");
            if (lectern != 0) s.run("block " + (x + lectern) + " 64 10 minecraft:lectern");
            if (magma != 0) s.run("block " + (x + magma) + " 63 11 minecraft:magma_block");
            String used = s.run("use " + x + " 64 10");
            assertFalse(used.contains("consumed"), used);
            assertEquals(Level.OVERWORLD, s.player().level().dimension());
        }
    }

    /** The Aether Heart grants Spirit Crusher only to a player coming back from the trial. */
    @Test
    void aetherHeartOutsideTheTrialGrantsNothing() {
        HostSession s = HostSession.as("1 - Crip");
        s.run("block 5 64 5 magicalcharacters:aether_heart", "use 5 64 5", "tick 2");
        assertEquals(CharacterType.CRIP, CharacterData.of(s.player()));
        assertEquals(CharacterType.CRIP, CharacterClientData.get());
    }
}
