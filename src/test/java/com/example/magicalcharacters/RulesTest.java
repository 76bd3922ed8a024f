/*
 * Checks rules that need no play: how SpellLogic.identify names a spell from a sphere list, the
 * order in which DelayedTaskManager runs scheduled tasks across server ticks, and that each
 * network payload's STREAM_CODEC turns it into bytes and back into an equal value.
 */
package com.example.magicalcharacters;

import static com.example.magicalcharacters.character.SphereType.EXORT;
import static com.example.magicalcharacters.character.SphereType.QUAS;
import static com.example.magicalcharacters.character.SphereType.WEX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import com.example.magicalcharacters.network.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;

class RulesTest {

    /** Anything but exactly three spheres names no spell; three name one whatever their order. */
    @Test
    void identifyRejectsBadSphereLists() {
        // Null and lists of zero, two or four spheres all give "none"; only a list of exactly
        // three names a spell.
        assertEquals("none", SpellLogic.identify(null));
        assertEquals("none", SpellLogic.identify(List.of()));
        assertEquals("none", SpellLogic.identify(List.of(QUAS, QUAS)));
        assertEquals("none", SpellLogic.identify(List.of(QUAS, QUAS, QUAS, QUAS)));
        // Two EXORT and one WEX in mixed order still give chaos_meteor, the same spell the xcc
        // keys invoke in the Magician tests.
        assertEquals("chaos_meteor", SpellLogic.identify(List.of(EXORT, WEX, EXORT)));
    }

    /**
     * Delay 0 and a negative delay run at the end of this server tick, in scheduling order; a task
     * scheduled from inside a running task waits for the next tick, behind earlier ones due then.
     */
    @Test
    void delayedTasksRunInOrderAndNestedOnesNextTick() {
        // The session is made first so that its server runs the ticks that drain the scheduled
        // tasks.
        HostSession s = new HostSession();
        List<String> ran = new ArrayList<>();
        DelayedTaskManager.schedule(1, () -> ran.add("later"));
        DelayedTaskManager.schedule(0, () -> {
            ran.add("now");
            DelayedTaskManager.schedule(0, () -> ran.add("nested"));
        });
        DelayedTaskManager.schedule(-5, () -> ran.add("negative"));
        // After one tick only the delay 0 task and the negative-delay task, which counts as
        // already due, have run, in the order they were scheduled.
        s.run("tick 1");
        assertEquals(List.of("now", "negative"), ran);
        s.run("tick 1");
        // The second tick runs the delay 1 task and then the task scheduled from inside "now",
        // which was queued behind it.
        assertEquals(List.of("now", "negative", "later", "nested"), ran);
    }

    /** Every mod payload survives its codec through a netty buffer, leaving no byte unread. */
    @Test
    @SuppressWarnings("unchecked")
    void everyPayloadRoundTrips() throws ReflectiveOperationException {
        // The values include negative and very large doubles, large and negative ints, a non-ASCII
        // string and payloads with no fields, so each codec's field types and order get exercised.
        for (CustomPacketPayload payload : List.of(new SkillZPacket(), new SkillXPacket(), new SkillCPacket(true), new SkillVPacket(),
                new SpiritCrusherZPacket(), new SpherePacket(2), new InvokePacket(),
                new CastPacket(1.5D, -60.25D, 3.0E7D, true, -7, -64, 29_999_999), new CharacterSelectPacket("snake ✓"),
                new CharacterSyncPacket("magician"), new OpenCharacterSelectPacket(), new SphereSyncPacket(List.of(EXORT, QUAS, WEX), "tornado"),
                new CooldownNotifyPacket("Z", 300), new RequiemCastLockPacket(true), new SpiritCrusherChargeStatePacket(true, 0.85D),
                new SpiritCrusherCLockPacket(true), new SpiritCrusherCapturePacket(true), new SpiritCrusherDimensionStatePacket(false, true),
                new WristOffsetPacket(-0.1D, 0.2D, -0.3D), new BalanceConfigSyncPacket(14.5D, 0.25D))) {
            // Each payload class must expose a public static STREAM_CODEC field, since getField
            // finds only public members; the unchecked cast lets one loop handle every payload
            // type.
            StreamCodec<ByteBuf, CustomPacketPayload> codec =
                    (StreamCodec<ByteBuf, CustomPacketPayload>) payload.getClass().getField("STREAM_CODEC").get(null);
            ByteBuf buf = Unpooled.buffer();
            codec.encode(buf, payload);
            assertEquals(payload, codec.decode(buf));
            // A codec that reads fewer bytes than it wrote could still decode an equal value, so
            // checking that nothing is left readable catches writes with no matching read.
            assertFalse(buf.isReadable(), payload + " left bytes");
        }
    }
}
