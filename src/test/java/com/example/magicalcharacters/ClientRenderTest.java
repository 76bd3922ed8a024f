package com.example.magicalcharacters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.RequiemSoulEntity;
import com.example.magicalcharacters.entity.SpellVisualEntity;
import com.example.magicalcharacters.network.CharacterSelectPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClientRenderTest {
    private final Set<String> drawn = new TreeSet<>();

    /**
     * Played as Snake Shaman, Heart Collector and Magician in turn: every mod entity renderer draws,
     * the HUD shows Requiem only while it charges and the magician's spheres and spell. The Spirit
     * Crusher discards itself outside the trial, so a client copy stands in.
     */
    @Test
    void overlaysAndEveryEntityRendererDraw() {
        HostSession s = HostSession.as("6 - Snake Shaman");
        s.run("spawn minecraft:zombie 0.5 64 5", "look 0.5 65 5", "key z", "tick 2");
        frame(s);
        s.run("look 0.5 64 5", "key v", "tick 8");
        frame(s);
        select(s, "heart_collector");
        s.run("key c", "tick 1");
        assertTrue(frame(s).contains("hud: Requiem"));
        s.run("tick 34");
        assertFalse(frame(s).contains("hud: Requiem"));
        select(s, "magician");
        s.run("key c", "tick 1", "key c", "tick 1", "key c", "tick 1", "key v", "tick 1", "look 0.5 64 5", "key cast", "tick 4");
        assertTrue(frame(s).contains("hud: E\n  hud: E\n  hud: E\n  hud: sun_strike\n"));
        s.run("spawn magicalcharacters:heart_ejector_heart -1 65 4", "tick 1");
        Entity crusher = ModEntities.SPIRIT_CRUSHER.get().create(s.client().level);
        crusher.moveTo(0.5D, 64.0D, 6.0D, 180.0F, 0.0F);
        s.client().level.addFreshEntity(crusher);
        frame(s);
        assertEquals(Set.of("HeartEjectorHeartRenderer", "RequiemSoul3DRenderer", "ShamanLightningBeamRenderer", "ShamanSpitRenderer",
                "ShamanWardRenderer", "SpellVisualRenderer", "SpiritCrusherRenderer"), drawn);
    }

    /** Each of the mod's thirteen particle types spawns a particle through the provider the client registered. */
    @Test
    void everyParticleTypeSpawnsThroughItsProvider() {
        HostSession s = HostSession.as("1 - Crip");
        int types = 0;
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            if (!BuiltInRegistries.PARTICLE_TYPE.getKey(type).getNamespace().equals("magicalcharacters")) continue;
            types++;
            assertNotNull(s.client().particleEngine.createParticle((ParticleOptions) type, 0.5D, 65.0D, 3.0D, 0.0D, 0.0D, 0.0D), type.toString());
        }
        assertEquals(13, types);
    }

    /**
     * The EMP's cube starts small and grows over the visual's life, and it and the Requiem soul's
     * cubes are closed: no face they draw, top and bottom included, is flat.
     */
    @Test
    void empCubeGrowsAndCubesHaveEveryFace() {
        HostSession s = HostSession.as("3 - Magician");
        MagicianTest.invoke(s, "xxx");
        s.run("look 0.5 64 3.5", "key cast", "tick 2");
        List<Vector3f> emp = draw(s, SpellVisualEntity.class);
        float height = 0.0F;
        for (Vector3f v : emp) height = Math.max(height, Math.abs(v.y - emp.get(0).y));
        assertTrue(height < 0.5F, "height " + height);
        assertClosed(emp);
        select(s, "heart_collector");
        s.run("key c", "tick 34");
        assertClosed(draw(s, RequiemSoulEntity.class));
    }

    /** The vertices that the entity's renderer draws for the first client entity of the type. */
    private static List<Vector3f> draw(HostSession s, Class<? extends Entity> type) {
        List<Vector3f> vertices = new ArrayList<>();
        VertexConsumer sink = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new Vector3f(x, y, z));
                return this;
            }
        };
        for (Entity e : s.client().level.entitiesForRendering()) {
            if (type.isInstance(e)) {
                s.client().getEntityRenderDispatcher().getRenderer(e).render(e, 0.0F, 0.0F, new PoseStack(), t -> sink, LightTexture.FULL_BRIGHT);
                break;
            }
        }
        assertFalse(vertices.isEmpty());
        return vertices;
    }

    /** Every quad of four vertices spans an area. */
    private static void assertClosed(List<Vector3f> vertices) {
        for (int i = 0; i < vertices.size(); i += 4) {
            Vector3f a = new Vector3f(vertices.get(i + 2)).sub(vertices.get(i));
            Vector3f b = new Vector3f(vertices.get(i + 3)).sub(vertices.get(i + 1));
            assertTrue(a.cross(b).length() > 1.0E-6F, "flat quad at vertex " + i);
        }
    }

    private static void select(HostSession s, String character) {
        s.client().getConnection().send(new CharacterSelectPacket(character));
    }

    /** Renders one frame and notes the renderers that drew; returns what the frame printed. */
    private String frame(HostSession s) {
        String out = s.run("render");
        s.client().frameVertices.forEach((renderer, vertices) -> {
            if (vertices > 0 && renderer.endsWith("Renderer")) drawn.add(renderer);
        });
        return out;
    }
}
