package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.magicalcharacters.entity.SpellVisualEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

public class RealityScalerTest {
    private static final AABB AREA = new AABB(-48, 0, -48, 48, 128, 48);

    /**
     * Z lays a slowing, poisoning field on the aimed zombie, whose poison hurts it (x1.5 in the
     * field); X pays 4 health for three endermite minions beside the caster that go for the aimed
     * zombie; C pulls the zombie into an orbiting hole that freezes it and hurts it every second, 8
     * inside the field and then x1.5 for the field, until it dies.
     */
    @Test
    void fieldMinionsAndHole() {
        HostSession s = HostSession.as("4 - Reality Scaler");
        s.run("gamerule enableMagicCooldown false", "spawn minecraft:zombie 0.5 64 6.5", "look 0.5 65 6.5", "key z", "tick 2");
        ServerLevel level = s.player().serverLevel();
        Zombie zombie = level.getEntitiesOfClass(Zombie.class, AREA).get(0);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && zombie.hasEffect(MobEffects.POISON));
        assertEquals(18.5F, zombie.getHealth());
        assertEquals(1, level.getEntitiesOfClass(SpellVisualEntity.class, AREA).size());
        assertFalse(s.player().hasEffect(MobEffects.POISON), "the caster is spared");

        s.run("key x", "tick 2");
        assertEquals(16.0F, s.player().getHealth());
        List<Endermite> minions = level.getEntitiesOfClass(Endermite.class, AREA);
        assertEquals(3, minions.size());
        for (Endermite m : minions) {
            assertTrue(m.getTags().contains("magicalcharacters_void_minion") && !m.isNoAi() && m.getTarget() == zombie);
            assertTrue(m.distanceTo(s.player()) < 2.0F);
        }

        s.run("key c", "tick 21");
        assertEquals(2, level.getEntitiesOfClass(SpellVisualEntity.class, AREA).size());
        assertTrue(zombie.isNoAi());
        assertTrue(zombie.getZ() != 6.5D && Math.abs(zombie.getY() - 64.25D) < 1.0E-6, "orbits above the hole");
        assertEquals(6.5F, zombie.getHealth(), 1.0E-4F);
        s.run("tick 40");
        assertFalse(zombie.isAlive());
    }
}
