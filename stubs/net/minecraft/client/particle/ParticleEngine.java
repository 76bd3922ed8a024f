// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Spawns particles through the providers registered for their types, ticks them and drops the
 * dead ones. Sprite sets come from {@code assets/<ns>/particles/<path>.json} on the classpath.
 */
public class ParticleEngine {
    private static final Pattern TEXTURES = Pattern.compile("\"textures\"\\s*:\\s*\\[(.*?)]", Pattern.DOTALL);
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /** Live particles, oldest first. */
    public final List<Particle> particles = new ArrayList<>();
    /** Stand-in record: how many particles each type has spawned through its provider. */
    public final Map<ParticleType<?>, Integer> spawned = new LinkedHashMap<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // The frames are read at once here, while the game fills a registered sprite set later,
        // when it reloads resources.
        providers.put(type, registration.create(loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, dx, dy, dz);
        if (particle != null) {
            // The particle joins the live list at once here; the game queues it until its next
            // tick and caps each render type's count.
            particles.add(particle);
            spawned.merge(options.getType(), 1, Integer::sum);
        }
        return particle;
    }

    public void tick() {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            p.tick();
            if (!p.isAlive()) it.remove();
        }
    }

    /** Stand-in: draws every live particle into one sink. */
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        for (Particle p : particles) p.render(buffer, camera, partialTick);
    }

    private static SpriteSet loadSprites(ResourceLocation id) {
        List<TextureAtlasSprite> frames = new ArrayList<>();
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                Matcher list = TEXTURES.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (list.find()) {
                    Matcher name = QUOTED.matcher(list.group(1));
                    while (name.find()) frames.add(new TextureAtlasSprite(ResourceLocation.parse(name.group(1))));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        // A type without a definition gets one placeholder frame, as the game's missing texture.
        if (frames.isEmpty()) frames.add(new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath("minecraft", "missingno")));
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                // Frames are clamped here: an age past the lifetime keeps the last frame, and a
                // zero lifetime counts as one. The game's sprite set does the same division
                // unclamped.
                return frames.get(Math.min(frames.size() - 1, Math.max(0, age) * (frames.size() - 1) / Math.max(1, lifetime)));
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return frames.get(random.nextInt(frames.size()));
            }
        };
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
