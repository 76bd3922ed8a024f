/*
 * Declares the mod's five skill key mappings and, on each client tick, turns their queued presses
 * into skill packets chosen by the locally known character type. Before handling any input, the
 * tick first advances the Spirit Crusher and Exort torch-light client state, whether or not a
 * player exists. While the Requiem input lock applies, every queued press is drained and nothing
 * is sent. Otherwise presses are handled only with a player, a connection and no open screen. The
 * tick listener is attached in the static initializer, so it exists only after this class has been
 * initialised.
 */
package com.example.magicalcharacters.client.keybinds;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.MagicianExortTorchLight;
import com.example.magicalcharacters.client.RequiemClientLockState;
import com.example.magicalcharacters.client.SpiritCrusherClientState;
import com.example.magicalcharacters.network.CastPacket;
import com.example.magicalcharacters.network.InvokePacket;
import com.example.magicalcharacters.network.SkillCPacket;
import com.example.magicalcharacters.network.SkillVPacket;
import com.example.magicalcharacters.network.SkillXPacket;
import com.example.magicalcharacters.network.SkillZPacket;
import com.example.magicalcharacters.network.SpherePacket;
import com.example.magicalcharacters.network.SpiritCrusherZPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class MagicalCharactersKeybinds {

    public static final String CATEGORY = "key.categories.magicalcharacters";

    public static final KeyMapping SKILL_1 = new KeyMapping("key.magicalcharacters.skill_1",
            InputConstants.KEY_Z, CATEGORY);
    public static final KeyMapping SKILL_2 = new KeyMapping("key.magicalcharacters.skill_2",
            InputConstants.KEY_X, CATEGORY);
    public static final KeyMapping SKILL_3 = new KeyMapping("key.magicalcharacters.skill_3",
            InputConstants.KEY_C, CATEGORY);
    public static final KeyMapping SKILL_4 = new KeyMapping("key.magicalcharacters.skill_4",
            InputConstants.KEY_V, CATEGORY);
    /**
     * The fifth skill is bound to mouse button code 3 rather than to a keyboard key.
     */
    public static final KeyMapping SKILL_5 = new KeyMapping("key.magicalcharacters.skill_5",
            InputConstants.Type.MOUSE, 3, CATEGORY);

    /**
     * These aliases are the same KeyMapping objects as SKILL_1..SKILL_5, so a click consumed
     * through one name is gone for the other.
     */
    public static final KeyMapping SKILL_Z = SKILL_1;
    public static final KeyMapping SKILL_X = SKILL_2;
    public static final KeyMapping SKILL_C = SKILL_3;
    public static final KeyMapping INVOKE = SKILL_4;
    public static final KeyMapping CAST = SKILL_5;

    private MagicalCharactersKeybinds() {}

    static {
        // Runs once on class initialisation, so the listener is attached the first time any member
        // here is touched.
        NeoForge.EVENT_BUS.addListener(MagicalCharactersKeybinds::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        SpiritCrusherClientState.tick(mc);
        MagicianExortTorchLight.tick();
        // Draining every mapping while locked stops presses made during the lock from firing all
        // at once when it lifts.
        if (RequiemClientLockState.applyInputLock(mc)) {
            while (SKILL_1.consumeClick()) {
            }
            while (SKILL_2.consumeClick()) {
            }
            while (SKILL_3.consumeClick()) {
            }
            while (SKILL_4.consumeClick()) {
            }
            while (SKILL_5.consumeClick()) {
            }
            return;
        }
        // Returning here leaves queued presses unconsumed rather than discarding them.
        if (mc.player == null || mc.getConnection() == null || mc.screen != null) {
            return;
        }
        // Cached once per tick; the other character checks query CharacterClientData each time.
        boolean magician = CharacterClientData.get() == CharacterType.MAGICIAN;
        // Z sends sphere 0 for the Magician, its own packet for the Spirit Crusher, and the
        // generic Z packet for everyone else.
        while (SKILL_1.consumeClick()) {
            if (magician) {
                mc.getConnection().send(new SpherePacket(0));
            } else if (CharacterClientData.get() == CharacterType.SPIRIT_CRUSHER) {
                mc.getConnection().send(new SpiritCrusherZPacket());
            } else {
                mc.getConnection().send(new SkillZPacket());
            }
        }
        while (SKILL_2.consumeClick()) {
            if (magician) {
                mc.getConnection().send(new SpherePacket(1));
            } else {
                mc.getConnection().send(new SkillXPacket());
            }
        }
        // C carries true only for the Heart Collector; the Magician sends sphere 2 instead and
        // every other type sends false.
        if (CharacterClientData.get() == CharacterType.HEART_COLLECTOR) {
            while (SKILL_3.consumeClick()) {
                mc.getConnection().send(new SkillCPacket(true));
            }
        } else {
            while (SKILL_3.consumeClick()) {
                if (magician) {
                    mc.getConnection().send(new SpherePacket(2));
                } else {
                    mc.getConnection().send(new SkillCPacket(false));
                }
            }
        }
        // V sends only for the Magician (invoke) and the Shadow Shaman; for any other type the
        // presses are consumed and ignored.
        while (SKILL_4.consumeClick()) {
            if (magician) {
                mc.getConnection().send(new InvokePacket());
            } else if (CharacterClientData.get() == CharacterType.SHADOW_SHAMAN) {
                mc.getConnection().send(new SkillVPacket());
            }
        }
        // A cast needs a Magician with an empty main hand, a current spell other than "none", and
        // a crosshair hit result; each failed press is skipped but still consumed.
        while (SKILL_5.consumeClick()) {
            if (!magician || !mc.player.getMainHandItem().isEmpty()) {
                continue;
            }
            if (CharacterClientData.spell().equals("none")) {
                continue;
            }
            if (mc.hitResult == null) {
                continue;
            }
            Vec3 p = mc.hitResult.getLocation();
            boolean hasBlock = mc.hitResult.getType() == HitResult.Type.BLOCK;
            // For a non-block hit hasBlock is false and BlockPos.ZERO's coordinates are sent
            // alongside the hit location.
            var pos = hasBlock ? ((BlockHitResult) mc.hitResult).getBlockPos() : BlockPos.ZERO;
            mc.getConnection().send(new CastPacket(p.x, p.y, p.z, hasBlock, pos.getX(), pos.getY(), pos.getZ()));
        }
    }
}
