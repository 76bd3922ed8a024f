// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The client's copy of one dimension. Blocks are read live from the server level it mirrors;
 * entities are copies that {@link Minecraft#tick()} keeps in step with the server's.
 */
public class ClientLevel extends Level {
    public ClientLevel(Level server) {
        super(server.dimension(), true, server.getMinBuildHeight(), server.getMaxBuildHeight() - server.getMinBuildHeight());
        shareBlocksWith(server);
        this.gameTime = server.getGameTime();
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    /** Client particles go to the particle engine instead of the level's record. */
    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }
}
