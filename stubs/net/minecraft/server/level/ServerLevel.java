// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A server-side level: ticks its entities and block entities and sends particles to the client. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final StructureManager structureManager = new StructureManager();
    private final java.util.Random spread = new java.util.Random();
    private BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int height) {
        super(dimension, false, minBuildHeight, height);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public GameRules getGameRules() { return server.getGameRules(); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player p : super.players()) if (p instanceof ServerPlayer sp) players.add(sp);
        return players;
    }

    public Entity getEntity(UUID id) { return entityByUuid(id); }
    public StructureTemplateManager getStructureManager() { return server.getStructureManager(); }
    public StructureManager structureManager() { return structureManager; }
    public BlockPos getSharedSpawnPos() { return sharedSpawn; }

    /**
     * The angle is dropped here, so a spawn angle is never kept; the game stores it as the shared
     * spawn angle.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        sharedSpawn = pos.immutable();
    }

    /**
     * One tick: game time, then each entity (EntityTickEvent.Pre, which may cancel, then for a
     * player PlayerTickEvent.Pre, tick(), PlayerTickEvent.Post, then EntityTickEvent.Post), then
     * dropping removed entities, then block-entity tickers.
     */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this) continue;
            EntityTickEvent.Pre pre = new EntityTickEvent.Pre(entity);
            NeoForge.EVENT_BUS.post(pre);
            if (pre.isCanceled()) continue;
            if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            entity.tick();
            if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        removeRemovedEntities();
        for (BlockEntity be : blockEntities()) {
            BlockState state = getBlockState(be.getBlockPos());
            if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock block)) continue;
            tickBlockEntity(block.getTicker(this, state, be.getType()), be, state);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BlockEntityTicker<T> ticker, BlockEntity be, BlockState state) {
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new ParticleRecord(type, x, y, z, count, dx, dy, dz, speed));
        toClient(type, x, y, z, count, dx, dy, dz, speed);
        // Every player in the level is counted here, whatever its distance. The game counts only
        // the players close enough to receive the particles, which is within 32 blocks.
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer viewer, T type, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new ParticleRecord(type, x, y, z, count, dx, dy, dz, speed));
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(viewer.getUUID())) toClient(type, x, y, z, count, dx, dy, dz, speed);
        // This always returns true and ignores longDistance. The game returns false when the
        // viewer is in another level or outside 32 blocks, or outside 512 blocks when longDistance
        // is set.
        return true;
    }

    /**
     * Spawns what the client would when it is showing this dimension: with count 0 one particle
     * moving (dx, dy, dz) × speed, otherwise count particles spread by a gaussian of (dx, dy, dz)
     * with a gaussian speed.
     */
    private void toClient(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || !mc.level.dimension().equals(dimension())) return;
        if (count == 0) {
            mc.particleEngine.createParticle(type, x, y, z, dx * speed, dy * speed, dz * speed);
            return;
        }
        for (int i = 0; i < count; i++) {
            mc.particleEngine.createParticle(type, x + spread.nextGaussian() * dx, y + spread.nextGaussian() * dy, z + spread.nextGaussian() * dz,
                    spread.nextGaussian() * speed, spread.nextGaussian() * speed, spread.nextGaussian() * speed);
        }
    }
}
