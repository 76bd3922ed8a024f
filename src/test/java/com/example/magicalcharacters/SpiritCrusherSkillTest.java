package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import com.example.magicalcharacters.client.SpiritCrusherClientState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

public class SpiritCrusherSkillTest {
    /**
     * Z starts a charge the client is told of, runs the player forward into the zombie in the way
     * (at least 5 damage, knocked on) and stops; X grants speed, resistance and jump boost; C locks
     * the player for 24 ticks, then puts them just before a far target and hits it for 10 or more.
     */
    @Test
    void chargeBulldozeAndStrike() {
        HostSession s = HostSession.as("5 - Spirit Crusher");
        ServerPlayer p = s.player();
        s.run("gamerule enableMagicCooldown false", "spawn minecraft:zombie 0.5 64 5.5", "look 0.5 65 5.5", "key z", "tick 1");
        Zombie first = p.serverLevel().getEntitiesOfClass(Zombie.class, new AABB(-48, 0, -48, 48, 128, 48)).get(0);
        assertTrue(SpiritCrusherClientState.isCharging());
        s.run("tick 10");
        assertTrue(p.getZ() > 1.0D, "runs forward");
        assertEquals(0.5D, p.getX(), 1.0E-6);
        s.run("tick 60");
        assertFalse(SpiritCrusherClientState.isCharging());
        assertTrue(first.getHealth() <= 15.0F && first.getZ() > 5.5D, "rammed and pushed on");

        s.run("key x", "tick 1");
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SPEED) && p.hasEffect(MobEffects.DAMAGE_RESISTANCE) && p.hasEffect(MobEffects.JUMP));

        s.run("spawn minecraft:zombie 12.5 64 " + p.getZ(), "look 12.5 65 " + p.getZ(), "key c", "tick 1");
        Zombie far = p.serverLevel().getEntitiesOfClass(Zombie.class, new AABB(10, 60, -48, 14, 70, 48)).get(0);
        assertTrue(SpiritCrusherClientState.isCLocked());
        s.run("tick 25");
        assertFalse(SpiritCrusherClientState.isCLocked());
        assertTrue(far.getHealth() <= 10.0F);
        assertTrue(p.getX() > 10.0D && p.distanceTo(far) < 2.5F, "struck from beside the target");
    }

    /**
     * The blessing's unarmed hits may stun a mob for 6 ticks, which last their whole time even while
     * another player is in another dimension, where the mob cannot be found; then its AI comes back.
     */
    @Test
    void handStunEndsWhileAnotherPlayerIsElsewhere() {
        HostSession s = HostSession.as("5 - Spirit Crusher");
        s.run("join Other", "effect Tester magicalcharacters:aghanim_blessing 60");
        ServerPlayer other = s.server().getPlayerList().getPlayerByName("Other");
        other.teleportTo(s.server().getLevel(SpiritCrusherTrial.DIMENSION), 0.5, 66, 80, Set.of(), 0.0F, 0.0F);
        Zombie zombie = (Zombie) HeartCollectorTest.zombie(s, 0.5, 2.5);
        for (int i = 0; i < 60 && !zombie.isNoAi(); i++) s.run("attack " + zombie.getId());
        assertTrue(zombie.isNoAi());
        s.run("tick 4");
        assertTrue(zombie.isNoAi(), "still stunned");
        s.run("tick 3");
        assertFalse(zombie.isNoAi());
    }
}
