package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.example.magicalcharacters.entity.ShamanLightningBeamEntity;
import com.example.magicalcharacters.entity.ShamanSpitEntity;
import com.example.magicalcharacters.entity.ShamanWardEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

public class ShadowShamanTest {
    private static final AABB AREA = new AABB(-48, 0, -48, 48, 128, 48);

    /**
     * Z chains 14 damage from the aimed zombie to its neighbour with beams that go after 4 ticks;
     * X hexes the zombie into a chicken that keeps its health and turns back into the same zombie
     * after 3 s; C shackles a target (pulses of damage, caster pinned) until its 170 ticks end;
     * V rings a target with ten wards that spit at it.
     */
    @Test
    void chainHexShacklesAndWards() {
        HostSession s = HostSession.as("6 - Snake Shaman");
        ServerPlayer p = s.player();
        ServerLevel level = p.serverLevel();
        s.run("gamerule enableMagicCooldown false", "spawn minecraft:zombie 0.5 64 6.5", "spawn minecraft:zombie 3.5 64 6.5",
                "look 0.5 65.7 6.5", "key z", "tick 1");
        List<Zombie> zombies = level.getEntitiesOfClass(Zombie.class, AREA);
        assertEquals(2, zombies.size());
        zombies.forEach(z -> assertEquals(6.0F, z.getHealth()));
        assertEquals(3, level.getEntitiesOfClass(ShamanLightningBeamEntity.class, AREA).size());
        s.run("tick 3");
        assertEquals(3, level.getEntitiesOfClass(ShamanLightningBeamEntity.class, AREA).size());
        s.run("tick 1");
        assertEquals(0, level.getEntitiesOfClass(ShamanLightningBeamEntity.class, AREA).size());

        UUID hexed = zombies.stream().filter(z -> z.getX() < 1.0D).findFirst().get().getUUID();
        s.run("key x", "tick 1");
        assertNull(level.getEntity(hexed));
        Chicken chicken = level.getEntitiesOfClass(Chicken.class, AREA).get(0);
        assertTrue(chicken.getPersistentData().getBoolean("magicalcharacters_hex_replacement"));
        assertEquals(6.0F, chicken.getHealth());
        s.run("tick 60");
        Entity back = level.getEntity(hexed);
        assertTrue(back instanceof Zombie && ((Zombie) back).getHealth() == 6.0F && !((Zombie) back).isNoAi());
        assertTrue(chicken.isRemoved());

        // A second player under Resistance IV outlives the 0.4-damage pulses, so the hold ends by time.
        s.run("join Other", "effect Other minecraft:resistance 30 3", "tp -5.5 64 0.5 -90 0", "look 0.5 65.62 0.5", "key c", "tick 1");
        ServerPlayer other = s.server().getPlayerList().getPlayerByName("Other");
        s.run("tp -5.5 64 -1.5", "tick 1");
        assertTrue(other.getHealth() < 20.0F);
        assertEquals(0.5D, p.getZ(), 1.0E-6, "caster pinned");
        assertTrue(level.getEntitiesOfClass(ShamanLightningBeamEntity.class, AREA).size() > 0);
        s.run("tick 170");
        float held = other.getHealth();
        assertTrue(held < 15.0F);
        s.run("tp -5.5 64 -1.5", "tick 20");
        assertEquals(-1.5D, p.getZ(), 1.0E-6, "caster free");
        assertEquals(held, other.getHealth(), "no pulses after the end");

        s.run("spawn minecraft:zombie -5.5 64 10.5", "look -5.5 65.7 10.5", "key v", "tick 1");
        Zombie caged = level.getEntitiesOfClass(Zombie.class, new AABB(-6, 60, 10, -5, 70, 11)).get(0);
        List<ShamanWardEntity> wards = level.getEntitiesOfClass(ShamanWardEntity.class, AREA);
        assertEquals(10, wards.size());
        wards.forEach(w -> assertEquals(2.5D, w.distanceTo(caged), 0.01D));
        assertEquals("magicalcharacters:shaman_ward", BuiltInRegistries.ENTITY_TYPE.getKey(wards.get(0).getType()).toString());
        s.run("tick 7");
        assertFalse(level.getEntitiesOfClass(ShamanSpitEntity.class, AREA).isEmpty());
        s.run("tick 10");
        assertEquals(15.0F, caged.getHealth());
    }

    /** A ward lets go of a target that leaves its 12-block reach when nothing else is in it. */
    @Test
    void wardDropsATargetOutOfReach() {
        HostSession s = HostSession.as("6 - Snake Shaman");
        s.run("spawn minecraft:zombie -5.5 64 10.5", "look -5.5 65.7 10.5", "key v", "tick 8");
        ServerLevel level = s.player().serverLevel();
        level.getEntitiesOfClass(Zombie.class, AREA).get(0).teleportTo(-5.5, 64, 30.5);
        s.run("tick 1");
        level.getEntitiesOfClass(ShamanWardEntity.class, AREA).forEach(w -> assertNull(w.getCurrentTarget()));
    }
}
