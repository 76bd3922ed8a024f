// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One dimension: a sparse block map (air where nothing was set), block entities, entities by id
 * and UUID, game time, and logs of the sounds and particles played in it.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess();
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Stand-in logs of every playSound / particle (addParticle and sendParticles) in this level. */
    public final List<SoundRecord> sounds = new ArrayList<>();
    public final List<ParticleRecord> particles = new ArrayList<>();
    protected long gameTime;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;
    private final GameRules gameRules = new GameRules();
    private Map<Long, BlockState> blocks = new HashMap<>();
    private Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    public record SoundRecord(Player except, SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    public record ParticleRecord(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public int getMinBuildHeight() { return minBuildHeight; }
    public int getMaxBuildHeight() { return minBuildHeight + height; }
    public MinecraftServer getServer() { return null; }
    public GameRules getGameRules() { return gameRules; }

    public RegistryAccess registryAccess() {
        return REGISTRY_ACCESS;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    /** Stand-in: the client level reads (and writes) the server level's blocks and block entities directly. */
    public void shareBlocksWith(Level source) {
        blocks = source.blocks;
        blockEntities = source.blockEntities;
    }

    // ---- blocks ----

    private static long key(BlockPos pos) {
        return ((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | ((long) pos.getY() & 0xFFFL);
    }

    private boolean outsideBuildHeight(BlockPos pos) {
        return pos.getY() < minBuildHeight || pos.getY() >= getMaxBuildHeight();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = outsideBuildHeight(pos) ? null : blocks.get(key(pos));
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Stores the state (air clears the cell). A block entity stays while the block stays and
     * follows its state; a new EntityBlock gets a fresh one. With one shared map for client and
     * server every change reaches the client, whatever the flags. Returns false when nothing changed
     * or the position is outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (outsideBuildHeight(pos)) return false;
        long key = key(pos);
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        BlockEntity be = blockEntities.get(key);
        if (be != null && old.getBlock() != state.getBlock()) {
            be.setRemoved();
            blockEntities.remove(key);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            be = entityBlock.newBlockEntity(pos.immutable(), state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(key, be);
            }
        }
        return true;
    }

    /** Sets air; nothing drops, as the stand-in has no items in the world. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Every chunk counts as loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    protected List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    /** The y just above the highest block the heightmap counts in that column (the floor if none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= minBuildHeight; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return minBuildHeight;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Block collision boxes (moved to world positions) that overlap the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) shapes.add(shape.move(x, y, z));
                }
            }
        }
        return shapes;
    }

    /** Only blocks collide in the stand-in. */
    public boolean noCollision(Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    /**
     * Walks the cells along the ray and stops at the first one whose shape is not empty (every
     * shape is a full cube here). The start cell is skipped, as a ray leaving a block does not hit
     * it.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double[] s = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(s[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1.0D / d[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE : (step[i] > 0 ? cell[i] + 1 - s[i] : s[i] - cell[i]) * delta[i];
        }
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
        while (true) {
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            double t = next[axis];
            if (t > 1.0D) break;
            cell[axis] += step[axis];
            next[axis] += delta[axis];
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!context.getBlock().get(getBlockState(pos), this, pos).isEmpty()) {
                return new BlockHitResult(from.add(d[0] * t, d[1] * t, d[2] * t), faces[axis][step[axis] > 0 ? 1 : 0], pos, false);
            }
        }
        int main = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
        return BlockHitResult.miss(to, faces[main][d[main] >= 0 ? 0 : 1], BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Stand-in: drops the entity from this level's maps (used when it moves to another level or logs out). */
    public void removeEntityInternal(Entity entity) {
        entities.remove(entity.getId(), entity);
        entitiesByUuid.remove(entity.getUUID(), entity);
    }

    /** Drops every entity that was discarded or killed. */
    protected void removeRemovedEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved()) removeEntityInternal(e);
        }
    }

    /** Lookups skip removed entities at once, although the maps drop them only at the end of a tick. */
    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    protected Entity entityByUuid(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    /** Stand-in: a snapshot of the entities that are not removed, in the order they were added. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved()) all.add(e);
        return all;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !e.isRemoved()) players.add(p);
        return players;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    // ---- sounds and particles ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new SoundRecord(except, sound, source, x, y, z, volume, pitch));
    }

    /** Records the particle; the client level also shows it. */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new ParticleRecord(options, x, y, z, 0, dx, dy, dz, 1.0D));
    }
}
