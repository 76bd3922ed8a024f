package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BiPredicate;

import org.junit.jupiter.api.Test;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.MagicianData;
import com.example.magicalcharacters.client.CharacterClientData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** The Magician's spheres, invoke and casts, played with the keys (z QUAS, x WEX, c EXORT, v invoke). */
class MagicianTest {

    /** Presses the sphere keys, then invoke, in one client tick. */
    static void invoke(HostSession s, String keys) {
        for (char k : keys.toCharArray()) s.run("key " + k);
        s.run("key v", "tick 1");
    }

    /**
     * Every sphere triple invokes its spell on the server and the client; each new sphere pushes
     * out the oldest, so the rows follow each other in one session.
     */
    @Test
    void sphereTriplesInvokeTheirSpells() {
        HostSession s = HostSession.as("3 - Magician");
        String[][] table = {
            {"zzz", "cold_snap"}, {"zzx", "ghost_walk"}, {"zzc", "ice_wall"}, {"zxx", "tornado"},
            {"xxx", "emp"}, {"xxc", "alacrity"}, {"ccc", "sun_strike"}, {"zcc", "refresher"},
            {"xcc", "chaos_meteor"}, {"zxc", "deafening_blast"},
        };
        for (String[] row : table) {
            invoke(s, row[0]);
            MagicianData server = s.player().getData(ModAttachments.MAGICIAN.get());
            assertEquals(row[1], server.spell, row[0]);
            assertEquals(row[1], CharacterClientData.spell(), row[0]);
            assertEquals(server.spheres, CharacterClientData.spheres(), row[0]);
        }
    }

    record Cast(String keys, String lookY, int ticks, BiPredicate<HostSession, LivingEntity> result) {}

    static boolean has(LivingEntity e, Holder<MobEffect> effect, int amplifier) {
        return e.hasEffect(effect) && e.getEffect(effect).getAmplifier() == amplifier;
    }

    /**
     * One cast of each spell at a zombie 3 blocks ahead (at its body for cold snap, else at the
     * floor under it), with what the spell must have done after the given ticks.
     */
    @Test
    void eachSpellDoesItsWork() {
        Cast[] table = {
            new Cast("zzz", "65", 22, (s, m) -> m.getHealth() == 14 && has(m, MobEffects.MOVEMENT_SLOWDOWN, 255)),
            new Cast("zzx", "64", 1, (s, m) -> s.player().hasEffect(MobEffects.INVISIBILITY) && has(m, MobEffects.MOVEMENT_SLOWDOWN, 2)),
            new Cast("zzc", "64", 2, (s, m) -> has(m, MobEffects.MOVEMENT_SLOWDOWN, 4) && m.hasEffect(MobEffects.WEAKNESS)
                    && s.player().level().getBlockState(new BlockPos(4, 64, 3)).is(ModBlocks.ICE_WALL.get())),
            new Cast("zxx", "64", 14, (s, m) -> m.getY() > 74 && m.getHealth() == 17),
            new Cast("xxx", "64", 80, (s, m) -> m.getHealth() == 20 && s.run("tick 3") != null && m.getHealth() == 17),
            new Cast("xxc", "64", 1, (s, m) -> has(s.player(), MobEffects.DAMAGE_BOOST, 1) && has(s.player(), MobEffects.MOVEMENT_SPEED, 1)),
            new Cast("ccc", "64", 16, (s, m) -> m.getHealth() == 20 && s.run("tick 2") != null && m.isDeadOrDying()),
            new Cast("xcc", "64", 30, (s, m) -> m.getHealth() < 20 && m.getRemainingFireTicks() > 0),
            new Cast("zxc", "64", 20, (s, m) -> m.getZ() > 4.4),
        };
        for (Cast row : table) {
            HostSession s = HostSession.as("3 - Magician");
            LivingEntity mob = HeartCollectorTest.zombie(s, 0.5, 3.5);
            invoke(s, row.keys);
            s.run("look 0.5 " + row.lookY + " 3.5", "key cast", "tick " + row.ticks);
            assertTrue(row.result.test(s, mob), row.keys + " " + s.run("status"));
        }
        // Sun strike lands only where its own ray finds a target, whatever block the client sends:
        // not at the sky, nor at a stone with a solid block above it and a zombie on top.
        for (String aim : new String[] {"0.5 200 20.5", "0.5 64.5 2.9"}) {
            HostSession s = HostSession.as("3 - Magician");
            LivingEntity mob = HeartCollectorTest.zombie(s, 0.5, 3.5);
            s.run("block 0 64 3 minecraft:stone", "block 0 65 3 minecraft:stone");
            mob.teleportTo(0.5, 66, 3.5);
            invoke(s, "ccc");
            String status = s.run("look " + aim, "key cast", "tick 20", "status");
            assertTrue(mob.getHealth() == 20 && !status.contains("spell_visual"), aim + " " + status);
        }
    }

    /**
     * A spell cannot be cast again within its 30 s cooldown; the refresher ends every cooldown so
     * it can.
     */
    @Test
    void refresherResetsCooldowns() {
        HostSession s = HostSession.as("3 - Magician");
        invoke(s, "ccc");
        s.run("look 0.5 64 3.5", "key cast", "tick 20");
        LivingEntity mob = HeartCollectorTest.zombie(s, 0.5, 3.5);
        s.run("key cast", "tick 20");
        assertEquals(20.0F, mob.getHealth());
        invoke(s, "zcc");
        s.run("key cast", "tick 1");
        invoke(s, "ccc");
        s.run("key cast", "tick 20");
        assertTrue(mob.isDeadOrDying());
    }
}
