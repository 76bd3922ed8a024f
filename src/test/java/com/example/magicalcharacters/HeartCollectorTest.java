package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.example.magicalcharacters.client.RequiemClientLockState;
import com.example.magicalcharacters.entity.RequiemSoulEntity;
import com.example.magicalcharacters.skill.SkillZHandler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The Heart Collector's Z, its Requiem (C) and the Aghanim Shard melee bonus, played through the host. */
class HeartCollectorTest {

    /** The client lock is static, so a Requiem test that fails mid-charge must not lock the next session's keys. */
    @AfterEach
    void releaseClientLock() {
        RequiemClientLockState.setLocked(false);
    }

    /** Spawns a zombie on the floor and returns the server's entity. */
    static LivingEntity zombie(HostSession s, double x, double z) {
        Matcher m = Pattern.compile("#(\\d+)").matcher(s.run("spawn minecraft:zombie " + x + " 64 " + z));
        assertTrue(m.find());
        return (LivingEntity) s.player().level().getEntity(Integer.parseInt(m.group(1)));
    }

    /** Z hurts only the nearest mob in the line, costs the caster 2 health and stores one heart as max health. */
    @Test
    void zHitsTheFirstMobAndStoresAHeart() {
        HostSession s = HostSession.as("2 - Heart Collector");
        LivingEntity near = zombie(s, 0.5, 4.5);
        LivingEntity far = zombie(s, 0.5, 7.5);
        s.run("key z", "tick 1");
        assertEquals(16.0F, near.getHealth());
        assertEquals(20.0F, far.getHealth());
        assertEquals(18.0F, s.player().getHealth());
        assertEquals(1, SkillZHandler.getStoredHearts(s.player()));
        assertEquals(22.0F, s.player().getMaxHealth());
    }

    /** Z is refused at 2 health (it may not kill its caster); a miss costs health but stores no heart. */
    @Test
    void zRefusedAtTwoHealthAndAMissStoresNoHeart() {
        HostSession s = HostSession.as("2 - Heart Collector");
        LivingEntity mob = zombie(s, 0.5, 4.5);
        s.player().setHealth(2.0F);
        s.run("key z", "tick 1");
        assertEquals(20.0F, mob.getHealth());
        assertEquals(2.0F, s.player().getHealth());

        s.player().setHealth(10.0F);
        s.run("tp 0.5 64 0.5 180 0", "key z", "tick 1");
        assertEquals(8.0F, s.player().getHealth());
        assertEquals(0, SkillZHandler.getStoredHearts(s.player()));
    }

    /**
     * C charges for 33 ticks: the lock reaches the client, the caster is pinned and its keys are
     * dropped; then the souls fly out and hurt the mob, leaving the caster at 1 health.
     */
    @Test
    void requiemChargesPinnedThenSoulsHit() {
        HostSession s = HostSession.as("2 - Heart Collector");
        LivingEntity mob = zombie(s, 4.5, 0.5);
        s.run("key c", "tick 1");
        assertTrue(RequiemClientLockState.isLocked());
        s.run("tp 5 64 5", "key z", "tick 32");
        assertEquals(new Vec3(0.5, 64, 0.5), s.player().position());
        assertEquals(20.0F, mob.getHealth());
        assertEquals(20.0F, s.player().getHealth());
        assertTrue(souls(s) == 0 && RequiemClientLockState.isLocked());

        s.run("tick 1");
        assertFalse(RequiemClientLockState.isLocked());
        assertEquals(1.0F, s.player().getHealth());
        assertEquals(10, souls(s));
        s.run("tick 10");
        assertTrue(mob.getHealth() < 20.0F);
        assertTrue(s.player().level().getEntitiesOfClass(RequiemSoulEntity.class, s.player().getBoundingBox().inflate(20))
                .stream().allMatch(e -> e.position().distanceTo(s.player().position()) > 3));
    }

    static int souls(HostSession s) {
        return s.player().level().getEntitiesOfClass(RequiemSoulEntity.class, s.player().getBoundingBox().inflate(20)).size();
    }

    /** With the Aghanim Shard, a melee hit gains 1 damage for every 5 stored hearts. */
    @Test
    void aghanimShardAddsMeleeDamagePerFiveHearts() {
        HostSession s = HostSession.as("2 - Heart Collector");
        s.run("gamerule enableMagicCooldown false");
        zombie(s, 0.5, 3.5);
        for (int i = 0; i < 5; i++) s.run("key z", "tick 10");
        assertEquals(5, SkillZHandler.getStoredHearts(s.player()));
        LivingEntity plain = zombie(s, 6.5, 0.5);
        LivingEntity shard = zombie(s, -5.5, 0.5);
        s.run("attack " + plain.getId(), "effect Tester magicalcharacters:aghanim_shard 60", "attack " + shard.getId());
        assertEquals(1.0F, plain.getHealth() - shard.getHealth(), 1e-4);
    }
}
