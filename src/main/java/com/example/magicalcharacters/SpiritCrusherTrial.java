/*
 * Runs a boss trial inside one dimension. A portal skull check and enter() move a player into an
 * arena built from three structure templates laid along +Z: a start chamber, 48 repeated hall
 * segments and an end chamber that holds the heart. onServerTick drives the trial. After a howl
 * delay a boss spawns in the start chamber and slides toward the heart, damaging players it
 * passes. A player standing in the start chamber when it spawns is captured, carried on a longer
 * final run and dropped near the heart. Using the Aether Heart queues a retried return to the
 * Overworld, which clears capture state and, for uses from the trial dimension, assigns the Spirit
 * Crusher character.
 */
package com.example.magicalcharacters;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.CharacterData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.SpiritCrusherEntity;
import com.example.magicalcharacters.network.CharacterSyncPacket;
import com.example.magicalcharacters.network.SpiritCrusherCapturePacket;
import com.example.magicalcharacters.network.SpiritCrusherDimensionStatePacket;
import com.example.magicalcharacters.skill.SpiritCrusherSkillHandler;
import com.example.magicalcharacters.sound.ModSounds;
import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Self-contained Spirit Crusher dimension and boss director.
 */
public final class SpiritCrusherTrial {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Key of the trial dimension; isTrialDimension compares levels against it, and enter and
     * onServerTick look the level up by it.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher"));

    /**
     * Structure key that isPortalSkull uses to recognise a skull lying inside a generated portal
     * structure piece.
     */
    public static final ResourceKey<Structure> PORTAL_STRUCTURE = ResourceKey.create(
            Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher_portal"));

    /**
     * Players with a queued Aether Heart return, each with its next attempt time, attempt count
     * and grant flag; entries leave only when the player arrives or is offline.
     */
    private static final Map<UUID, PendingWorldReturn> PENDING_WORLD_RETURNS = new HashMap<>();
    /**
     * Players known to have been in the trial dimension; cleanupPlayersWhoLeftTrial walks this set
     * to find who has left or logged out.
     */
    private static final Set<UUID> TRACKED_TRIAL_PLAYERS = new HashSet<>();
    /**
     * Overworld game time of each player's last Aether Heart use, read by the 4-tick debounce;
     * entries older than 20 ticks are pruned every server tick.
     */
    private static final Map<UUID, Long> LAST_AETHER_HEART_USE = new HashMap<>();
    /**
     * Players currently held by the boss; isCaptured, the invisibility refresh and the
     * contact-damage sweep in tickBoss all consult it.
     */
    private static final Set<UUID> CAPTURED_PLAYERS = new HashSet<>();
    /**
     * Copy of each captured player's invisibility effect from before capture, put back on release;
     * a missing entry means they had none.
     */
    private static final Map<UUID, MobEffectInstance> CAPTURED_ORIGINAL_INVISIBILITY = new HashMap<>();
    /**
     * One TrialState per trial level, weakly keyed so that an unloaded level's state does not hold
     * the level in memory.
     */
    private static final Map<ServerLevel, TrialState> STATES = new WeakHashMap<>();
    /**
     * Levels whose missing-template error has already been logged, so the error prints once until
     * the templates load.
     */
    private static final Set<ServerLevel> TEMPLATE_FAILURE_LOGGED = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Arena floor height; every template is placed with its origin at this Y, and players and the
     * boss are put one block above it.
     */
    private static final int ARENA_Y = 64;
    /**
     * Number of hall templates tiled between the start and end chambers.
     */
    private static final int HALL_SEGMENTS = 48;
    /**
     * Z of the start template's origin, the rear edge of the arena.
     */
    private static final int START_Z = -6;

    static {
        // Runs even for cancelled events so the Aether Heart return can go through.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, SpiritCrusherTrial::allowAetherHeartTravel);
    }

    /**
     * Bedrock is written here only after a complete build, so its presence tells a restarted
     * server that the arena already exists in the world.
     */
    private static final BlockPos ARENA_MARKER = new BlockPos(0, -63, 2);
    /**
     * Levels whose geometry was computed during this server session; ensureArena returns at once
     * for these.
     */
    private static final Map<ServerLevel, Boolean> BUILT_ARENAS = new WeakHashMap<>();
    /**
     * START_ORIGIN through FINAL_RUN_END_Z hold defaults that ensureArena overwrites from the
     * template sizes; code that runs before that, such as an early enter, uses the defaults.
     */
    private static BlockPos START_ORIGIN = new BlockPos(-6, ARENA_Y, START_Z);
    private static BlockPos END_ORIGIN = new BlockPos(-6, ARENA_Y, 145);
    private static BlockPos HEART = new BlockPos(0, 67, 146);
    private static double START_CENTER_X = 0.5D;
    private static double START_BOSS_Z = -2.5D;
    private static double TRIAL_SPAWN_Z = 73.0D;

    /**
     * Last Z row of the start template; the first hall segment is placed starting on this row.
     */
    private static int START_END_Z = 8;

    /**
     * X bounds of the start template, which isInsideStart widens by 2.5 blocks on each side.
     */
    private static int START_MIN_X = -6;
    private static int START_MAX_X = 6;
    /**
     * Z the boss must reach to end a final run; ensureArena sets it four blocks past the far edge
     * of the end template.
     */
    private static double FINAL_RUN_END_Z = 160.0D;

    /**
     * Intended length of a normal run in ticks; tickBoss spreads the remaining distance over
     * whatever part of it is left.
     */
    private static final int RUN_TICKS = 100;
    /**
     * Intended length of a final run, which travels past the end template rather than stopping at
     * the heart.
     */
    private static final int FINAL_RUN_TICKS = 160;
    /**
     * Upper bound on the per-tick Z step of the boss during a final run.
     */
    private static final double FINAL_RUN_MAX_STEP = 4.25D;
    /**
     * Howl intervals stay within 80 to 140 ticks: 80 as the base, plus up to 60 as the leading
     * player nears the heart, minus 5 per dread level.
     */
    private static final int BASE_HOWL_INTERVAL_TICKS = 80;
    private static final int MAX_END_PROXIMITY_DELAY_TICKS = 60;
    private static final int DREAD_INTERVAL_REDUCTION_TICKS = 5;
    /**
     * The minimum equals the base, so dread can cancel the proximity delay but never push the
     * interval below 80 ticks.
     */
    private static final int MIN_HOWL_INTERVAL_TICKS = BASE_HOWL_INTERVAL_TICKS;
    private static final int MAX_HOWL_INTERVAL_TICKS = BASE_HOWL_INTERVAL_TICKS + MAX_END_PROXIMITY_DELAY_TICKS;
    /**
     * Cap on dread, which grows by one each time a long sprint triggers the darkness penalty.
     */
    private static final int MAX_DREAD = 8;
    /**
     * Squared distance of 128 blocks; players this close to the boss hear its roar once per run.
     */
    private static final double ROAR_DISTANCE_SQUARED = 128.0D * 128.0D;

    /**
     * Holds only static members, so instances are never created.
     */
    private SpiritCrusherTrial() {
    }

    public static boolean isTrialDimension(Level level) {
        return level.dimension().equals(DIMENSION);
    }

    /**
     * True only for a server player who is in the trial dimension and listed in CAPTURED_PLAYERS;
     * any other entity gives false.
     */
    public static boolean isCaptured(Entity entity) {
        return entity instanceof ServerPlayer player && isTrialDimension(player.level()) && CAPTURED_PLAYERS.contains(player.getUUID());
    }

    /**
     * The entity counts as the active boss only when it is the exact instance the level's
     * TrialState tracks and it is still alive, so stray copies give false.
     */
    public static boolean isActiveBoss(SpiritCrusherEntity entity) {
        return entity.level() instanceof ServerLevel level
                && STATES.containsKey(level)
                && STATES.get(level).boss == entity
                && entity.isAlive();
    }

    /**
     * Start-chamber test padded 3 blocks behind START_Z, 4 past START_END_Z and 2.5 to each side
     * in X; with the defaults this is Z -9 to 12 and X -8.5 to 8.5.
     */
    private static boolean isInsideStart(ServerPlayer player) {
        return player.getZ() >= START_Z - 3.0D
                && player.getZ() <= START_END_Z + 4.0D
                && player.getX() >= START_MIN_X - 2.5D
                && player.getX() <= START_MAX_X + 2.5D;
    }

    /**
     * A skull marks a portal when it lies inside a generated portal structure piece, or, failing
     * that, stands on soul soil with a lectern and a magma block somewhere in the box two blocks
     * out in X and Z and from one below to level in Y.
     */
    public static boolean isPortalSkull(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos).is(Blocks.SKELETON_SKULL) && !level.getBlockState(pos).is(Blocks.SKELETON_WALL_SKULL)) {
            return false;
        }
        // If the structure key is not in the registry the holder is empty and only the hand-built
        // arrangement below is accepted.
        var holder = level.registryAccess().registryOrThrow(Registries.STRUCTURE).getHolder(PORTAL_STRUCTURE);
        if (holder.isPresent() && level.structureManager().getStructureWithPieceAt(pos, holder.get().value()).isValid()) {
            return true;
        }

        // Fallback for skulls outside any portal structure piece.
        if (!level.getBlockState(pos.below()).is(Blocks.SOUL_SOIL)) {
            return false;
        }
        boolean lectern = false;
        boolean magma = false;
        // Returns as soon as both blocks have been seen, so the scan can stop before covering the
        // whole box.
        for (BlockPos nearby : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(2, 0, 2))) {
            if (level.getBlockState(nearby).is(Blocks.LECTERN)) {
                lectern = true;
            }
            if (level.getBlockState(nearby).is(Blocks.MAGMA_BLOCK)) {
                magma = true;
            }
            if (lectern && magma) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the player into the trial. A missing dimension only shows a message. If the arena is
     * neither built this session nor marked by bedrock, only the three required templates are
     * checked and the player enters, leaving construction to onServerTick. Otherwise ensureArena
     * recomputes geometry, or finishes a build, first. Arrival is then verified, the player is
     * tracked and their client is told the trial has begun.
     */
    public static void enter(ServerPlayer player) {
        ServerLevel level = player.getServer() == null ? null : player.getServer().getLevel(DIMENSION);
        if (level == null) {
            player.displayClientMessage(Component.literal("Spirit Crusher's dimension is unavailable. Check the mod datapack resources."), true);
            return;
        }
        // Either flag means the arena exists or is partly placed: an in-session build, or the
        // bedrock marker left by an earlier one.
        boolean generationStarted = BUILT_ARENAS.containsKey(level)
                || level.getBlockState(ARENA_MARKER).is(Blocks.BEDROCK);
        // Without a prepared arena, only the templates are checked here; the
        // player enters immediately and the server tick builds the arena.
        if (!generationStarted) {
            StructureTemplateManager manager = level.getStructureManager();
            if (manager.get(templateId("start")).isEmpty()
                    || manager.get(templateId("hall")).isEmpty()
                    || manager.get(templateId("end")).isEmpty()) {
                player.displayClientMessage(Component.literal("Spirit Crusher arena templates could not be loaded. Check the server log and mod JAR."), true);
                return;
            }
            LOGGER.info("Spirit Crusher portal activated before arena prebuild finished; entering immediately while server-tick preparation completes.");
        } else if (!ensureArena(level)) {
            player.displayClientMessage(Component.literal("Spirit Crusher arena templates could not be loaded. Check the server log and mod JAR."), true);
            return;
        }
        // Read before teleporting: if nobody was in the dimension, this player starts a fresh
        // trial and any leftover boss and capture state is wiped below.
        boolean firstEntrant = level.players().isEmpty();
        // Players land halfway along the halls, outside the start-chamber zone, so they are not
        // capture targets unless they walk back to it.
        player.teleportTo(level,
                START_CENTER_X,
                ARENA_Y + 1.0D,
                TRIAL_SPAWN_Z,
                0.0F,
                0.0F);
        // Checking the player's level afterwards keeps tracking and the start packet from being
        // applied to a player the teleport failed to move.
        if (player.serverLevel() != level) {
            LOGGER.error("Failed to transfer {} into the Spirit Crusher dimension.", player.getGameProfile().getName());
            player.displayClientMessage(Component.literal("§cSpirit Crusher could not transfer you. Check the server log."), true);
            return;
        }
        player.fallDistance = 0.0F;
        TRACKED_TRIAL_PLAYERS.add(player.getUUID());
        PacketDistributor.sendToPlayer(player, new SpiritCrusherDimensionStatePacket(true, false));

        // A later entrant joining a running trial leaves its state as is; only an unarmed state
        // gets its first howl scheduled.
        TrialState state = STATES.computeIfAbsent(level, ignored -> new TrialState());
        long now = level.getGameTime();
        if (firstEntrant) {
            resetTrialForFreshEntry(level, state, now);
        } else if (!state.initialized) {
            state.initialized = true;
            state.nextHowl = now + initialSpawnDelay(level, state);
        }
    }

    /**
     * Recomputes all arena geometry from the template sizes whenever the level is not yet in
     * BUILT_ARENAS, then either trusts the bedrock marker or builds the arena. Every failure
     * returns false without adding the level to BUILT_ARENAS, so onServerTick calls it again on
     * the next tick.
     */
    private static boolean ensureArena(ServerLevel level) {
        if (BUILT_ARENAS.containsKey(level)) {
            return true;
        }
        StructureTemplateManager manager = level.getStructureManager();
        Optional<StructureTemplate> startTemplate = manager.get(templateId("start"));
        Optional<StructureTemplate> hallTemplate = manager.get(templateId("hall"));
        Optional<StructureTemplate> endTemplate = manager.get(templateId("end"));
        Optional<StructureTemplate> portalTemplate = manager.get(templateId("portal"));
        // Only start, hall and end are required; the portal template's status is just logged.
        if (startTemplate.isEmpty() || hallTemplate.isEmpty() || endTemplate.isEmpty()) {
            if (TEMPLATE_FAILURE_LOGGED.add(level)) {
                LOGGER.error("Spirit Crusher templates missing. Expected resources in: data/magicalcharacters/structure/spirit_crusher/{start,hall,end}.nbt");
                LOGGER.error("Template status: start={}, hall={}, end={}, portal={}",
                        startTemplate.isPresent(), hallTemplate.isPresent(), endTemplate.isPresent(), portalTemplate.isPresent());
            }
            return false;
        }
        // Clearing the flag lets a later failure on this level be logged again.
        TEMPLATE_FAILURE_LOGGED.remove(level);
        StructureTemplate start = startTemplate.get();
        StructureTemplate hall = hallTemplate.get();
        StructureTemplate end = endTemplate.get();

        Vec3i startSize = start.getSize();
        Vec3i hallSize = hall.getSize();
        Vec3i endSize = end.getSize();
        // A template with any zero or negative dimension would give broken geometry, so the arena
        // is left unbuilt.
        if (startSize.getX() <= 0 || startSize.getY() <= 0 || startSize.getZ() <= 0
                || hallSize.getX() <= 0 || hallSize.getY() <= 0 || hallSize.getZ() <= 0
                || endSize.getX() <= 0 || endSize.getY() <= 0 || endSize.getZ() <= 0) {
            LOGGER.error("Spirit Crusher NBT template has invalid dimensions; refusing to mark the arena initialized.");
            return false;
        }

        // Each template is centred on X = 0 by shifting its origin back by half its width; a width
        // of 13 gives minX -6, centre X -6 + 6.5 = 0.5 and maximum X 6.
        int startMinX = -(startSize.getX() / 2);
        int hallMinX = -(hallSize.getX() / 2);
        int endMinX = -(endSize.getX() / 2);
        START_ORIGIN = new BlockPos(startMinX, ARENA_Y, START_Z);
        START_CENTER_X = startMinX + startSize.getX() / 2.0D;
        START_MIN_X = startMinX;
        START_MAX_X = startMinX + startSize.getX() - 1;
        // The boss spawns on the start template's middle row; a depth of 15 gives -6 + 14 / 2.0 =
        // 1.0.
        START_BOSS_Z = START_Z + (startSize.getZ() - 1) / 2.0D;
        START_END_Z = START_Z + startSize.getZ() - 1;
        // Halls are tiled back to back from START_END_Z; with START_END_Z 8 and a hall depth of 3,
        // the end origin is 8 + 48 * 3 = 152.
        int endZ = START_END_Z + HALL_SEGMENTS * hallSize.getZ();
        END_ORIGIN = new BlockPos(endMinX, ARENA_Y, endZ);
        // The spawn lies halfway along the hall run; with those numbers, 8 + 144 / 2.0 = 80.0.
        TRIAL_SPAWN_Z = START_END_Z + HALL_SEGMENTS * hallSize.getZ() / 2.0D;

        // The heart's world position is the first aether_heart block found in the end template,
        // offset by the end origin; without one the arena is not marked built.
        List<StructureTemplate.StructureBlockInfo> heartInfo = end.filterBlocks(BlockPos.ZERO,
                new StructurePlaceSettings(), ModBlocks.AETHER_HEART.get(), false);
        if (heartInfo.isEmpty()) {
            LOGGER.error("end.nbt contains no magicalcharacters:aether_heart; arena left uninitialized.");
            return false;
        }
        BlockPos endHeart = heartInfo.get(0).pos();
        HEART = new BlockPos(endMinX + endHeart.getX(), ARENA_Y + endHeart.getY(), endZ + endHeart.getZ());
        // With the end origin at 152 and an end depth of 10, a final run ends at 152 + 10 + 4 =
        // 166.
        FINAL_RUN_END_Z = endZ + endSize.getZ() + 4.0D;

        // Marker present: the blocks already exist, so only the geometry computed above was
        // needed.
        if (level.getBlockState(ARENA_MARKER).is(Blocks.BEDROCK)) {
            BUILT_ARENAS.put(level, Boolean.TRUE);
            return true;
        }

        // The cleared box spans from 4 blocks below the floor to 4 above the tallest template, and
        // reaches 3 blocks past the widest template on each X side.
        int clearHeight = Math.max(startSize.getY(), Math.max(hallSize.getY(), endSize.getY()));
        int clearBottom = ARENA_Y - 4;
        int clearTop = ARENA_Y + clearHeight + 4;
        int clearWest = Math.min(startMinX, Math.min(hallMinX, endMinX)) - 3;
        int clearEast = Math.max(startMinX + startSize.getX() - 1,
                Math.max(hallMinX + hallSize.getX() - 1, endMinX + endSize.getX() - 1)) + 3;
        // The clear starts 12 blocks behind the start origin and reaches at least 6 blocks past
        // the end template, because the larger of the two far bounds is used.
        int clearStart = START_Z - 12;
        int clearEnd = endZ + endSize.getZ() + 6;
        clearBox(level, clearWest, clearEast, clearBottom, clearTop, clearStart, Math.max(
                START_Z + startSize.getX() + HALL_SEGMENTS * hallSize.getX() + endSize.getX() + 12,
                clearEnd));
        // Also clear a wide strip along X around the start of the arena.
        clearBox(level, -260, 260, clearBottom, clearTop, -16, 16);
        level.setBlock(new BlockPos(0, -60, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(0, -62, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(0, -63, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);

        // Any failed placement returns before the marker is written, so the next tick starts the
        // build again.
        if (!placeAlongZ(level, start, START_ORIGIN)) {
            return false;
        }
        // Each hall begins where the previous one ended, starting on the start template's last
        // row.
        int z = START_END_Z;
        for (int i = 0; i < HALL_SEGMENTS; i++) {
            if (!placeAlongZ(level, hall, new BlockPos(hallMinX, ARENA_Y, z))) {
                return false;
            }
            z += hallSize.getZ();
        }
        if (!placeAlongZ(level, end, END_ORIGIN)) {
            return false;
        }
        // The marker is written only after every piece is placed, so a partial build is never
        // taken for a finished one.
        level.setBlock(ARENA_MARKER, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
        BUILT_ARENAS.put(level, Boolean.TRUE);
        // Players who entered before the build finished are moved to the computed spawn; the loop
        // runs over a copy of the player list.
        for (ServerPlayer player : List.copyOf(level.players())) {
            player.teleportTo(level, START_CENTER_X, ARENA_Y + 1.0D, TRIAL_SPAWN_Z, Set.of(), 0.0F, 0.0F);
            player.fallDistance = 0.0F;
        }
        // Ash puffs every 8 blocks along the cleared length, at three X positions, mark the
        // finished build.
        for (int particleZ = START_Z - 12; particleZ <= clearEnd; particleZ += 8) {
            for (int particleX = -2; particleX <= 2; particleX += 2) {
                level.sendParticles(ParticleTypes.ASH, particleX + 0.5D, ARENA_Y + 2.0D,
                        particleZ + 0.5D, 3, 0.35D, 0.45D, 0.35D, 0.008D);
            }
        }
        LOGGER.info("Built Spirit Crusher arena along world Z using template depth: "
                        + "start depth={}, hall depth={} x {}, end depth={}, spawnZ={}, heart={}, portal template loaded={}",
                startSize.getZ() - 1, hallSize.getZ(), HALL_SEGMENTS, endSize.getZ() - 1,
                TRIAL_SPAWN_Z, HEART, portalTemplate.isPresent());
        return true;
    }

    /**
     * Visits every block of the inclusive box and writes air only where something is present;
     * UPDATE_CLIENTS sends the change to clients without neighbour updates.
     */
    private static void clearBox(ServerLevel level, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Template ids resolve to magicalcharacters:spirit_crusher/<name>, so "hall" gives
     * spirit_crusher/hall.
     */
    private static ResourceLocation templateId(String name) {
        return ResourceLocation.fromNamespaceAndPath("magicalcharacters", "spirit_crusher/" + name);
    }

    /**
     * Places the template unrotated with its minimum corner at origin, including the entities it
     * stores; a false result is logged and passed back.
     */
    private static boolean placeAlongZ(ServerLevel level, StructureTemplate template, BlockPos origin) {
        boolean placed = template.placeInWorld(level, origin, origin,
                new StructurePlaceSettings().setIgnoreEntities(false), level.random, Block.UPDATE_CLIENTS);
        if (!placed) {
            LOGGER.error("Could not place Spirit Crusher template at {} (template size={})", origin, template.getSize());
        }
        return placed;
    }

    /**
     * Order matters each tick: tracking, queued Aether Heart returns and exit cleanup run even
     * when the dimension is missing. The arena is then ensured. An empty dimension tears down the
     * boss and resets the state. Otherwise the howl timer spawns a boss or the live boss advances,
     * and every player inside is handled.
     */
    public static void onServerTick(MinecraftServer server) {
        trackPlayersCurrentlyInTrial(server);
        processPendingWorldReturns(server);
        cleanupPlayersWhoLeftTrial(server);
        ServerLevel level = server.getLevel(DIMENSION);
        if (level == null) {
            return;
        }
        // Called before the empty check, so construction proceeds even while nobody is inside.
        boolean arenaReady = ensureArena(level);
        List<ServerPlayer> players = level.players();
        TrialState state = STATES.computeIfAbsent(level, ignored -> new TrialState());
        long now = level.getGameTime();
        // With nobody present the trial is fully reset, so the next entrant starts cleanly.
        if (players.isEmpty()) {
            if (state.initialized || state.boss != null || state.finalRun || state.playerCaptured) {
                if (state.boss != null && !state.boss.isRemoved()) {
                    state.boss.discard();
                }
                // Also discard any other boss copies still loaded in the arena.
                discardLoadedBossCopies(level);
                resetTrialRuntime(state);
            }
            return;
        }
        if (!arenaReady) {
            return;
        }
        if (!state.initialized) {
            state.initialized = true;
            state.nextHowl = now + initialSpawnDelay(level, state);
        }
        // A killed or removed boss is forgotten so a new one can spawn when the howl comes due.
        if (state.boss != null && (!state.boss.isAlive() || state.boss.isRemoved())) {
            state.boss = null;
        }
        if (state.boss == null) {
            // finalRun stays set once a final run has begun, so no further boss spawns until an
            // empty dimension or a fresh first entrant resets the state.
            if (!state.finalRun && now >= state.nextHowl) {
                spawnBoss(level, state);
            }
        } else {
            tickBoss(level, state, now);
        }
        // Food, saturation and exhaustion are held full for everyone in the dimension.
        for (ServerPlayer player : players) {
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20.0F);
            player.getFoodData().setExhaustion(0.0F);
            // A captured player's invisibility is renewed to 400 ticks whenever 40 or fewer
            // remain, so it does not lapse during the capture.
            if (CAPTURED_PLAYERS.contains(player.getUUID())) {
                MobEffectInstance current = player.getEffect(MobEffects.INVISIBILITY);
                if (current == null || current.getDuration() <= 40) {
                    player.removeEffect(MobEffects.INVISIBILITY);
                    player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 400, 0, true, false, false));
                }
            } else {
                if (now % 5L == 0L) {
                    level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 0.12D,
                            player.getZ(), 2, 0.4D, 0.08D, 0.4D, 0.004D);
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 0.7D,
                            player.getZ(), 1, 0.28D, 0.42D, 0.28D, 0.012D);
                }
                // Counts consecutive sprinting ticks per player; a tick without sprinting drops
                // the entry, so the count starts again from zero.
                int sprintTicks = player.isSprinting() ? state.sprinting.merge(player.getUUID(), 1, Integer::sum) : resetSprint(state, player);
                // After more than 100 straight sprint ticks, every 30th game tick applies darkness
                // and raises dread by one, up to 8.
                if (sprintTicks > 100 && now % 30L == 0L) {
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, true, false, true));
                    state.dread = Math.min(MAX_DREAD, state.dread + 1);
                    if (state.boss == null) {
                        long candidateHowl = now + howlInterval(level, state);
                        // A howl that is already due is left as it is.
                        if (state.nextHowl > now) {
                            // Sprinting can only bring the pending howl earlier.
                            state.nextHowl = Math.min(state.nextHowl, candidateHowl);
                        }
                    }
                    level.playSound(null, player.blockPosition(), SoundEvents.AMBIENT_CAVE.value(),
                            SoundSource.AMBIENT, 0.95F, 0.55F);
                    // A second cave sound plays on even dread levels, louder by 0.04 per level up
                    // to six; dread 4 gives a volume of 0.45 + 0.16 = 0.61.
                    if (state.dread % 2 == 0) {
                        level.playSound(null, player.blockPosition(), SoundEvents.AMBIENT_CAVE.value(),
                                SoundSource.AMBIENT, 0.45F + Math.min(state.dread, 6) * 0.04F,
                                0.42F + level.random.nextFloat() * 0.16F);
                    }
                    level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(),
                            18, 0.7D, 0.9D, 0.7D, 0.025D);
                }
                if (now % 3L == 0L) {
                    level.sendParticles(ParticleTypes.ASH, player.getX(), player.getY() + 0.08D,
                            player.getZ(), 2, 0.25D, 0.02D, 0.25D, 0.005D);
                    if (player.isSprinting()) {
                        level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 0.10D,
                                player.getZ(), 2, 0.20D, 0.02D, 0.20D, 0.005D);
                    }
                }
            }
        }
    }

    /**
     * First-howl delay of 80 ticks plus 0 to 60 random ticks, so 80 to 140 ticks.
     */
    private static long initialSpawnDelay(ServerLevel level, TrialState state) {
        return BASE_HOWL_INTERVAL_TICKS + level.random.nextInt(61);
    }

    /** Removes any Spirit Crusher copies loaded in the arena area. */
    private static void discardLoadedBossCopies(ServerLevel level) {
        // Search box spans X -512 to 512, Y 32 to 128, and Z from -38 to 128 blocks past the
        // heart.
        AABB arena = new AABB(-512.0D, 32.0D, -38.0D, 512.0D, 128.0D, HEART.getZ() + 128.0D);
        for (SpiritCrusherEntity copy : level.getEntitiesOfClass(SpiritCrusherEntity.class, arena)) {
            copy.discard();
        }
    }

    /**
     * Used when the first player enters an empty dimension. It removes the tracked boss and any
     * loaded copies. A still-online captured player gets their invisibility back and their client
     * is told the capture ended. The state is then reset and a new first howl is armed.
     */
    private static void resetTrialForFreshEntry(ServerLevel level, TrialState state, long now) {
        if (state.boss != null && !state.boss.isRemoved()) {
            state.boss.discard();
        }
        if (state.capturedPlayer != null) {
            ServerPlayer capturedPlayer = level.getServer().getPlayerList().getPlayer(state.capturedPlayer);
            if (capturedPlayer != null) {
                restoreCapturedInvisibility(capturedPlayer);
                PacketDistributor.sendToPlayer(capturedPlayer, new SpiritCrusherCapturePacket(false));
            }
        }
        discardLoadedBossCopies(level);
        resetTrialRuntime(state);
        state.initialized = true;
        state.nextHowl = now + initialSpawnDelay(level, state);
    }

    /**
     * Clears all run data and marks the state uninitialized, also dropping the captured and
     * released players from CAPTURED_PLAYERS; it does not touch effects or send packets, and the
     * saved facing is left as it was.
     */
    private static void resetTrialRuntime(TrialState state) {
        if (state.capturedPlayer != null) {
            CAPTURED_PLAYERS.remove(state.capturedPlayer);
        }
        if (state.releasedPlayer != null) {
            CAPTURED_PLAYERS.remove(state.releasedPlayer);
        }
        state.boss = null;
        state.nextHowl = 0L;
        state.runStart = 0L;
        state.runEndZ = HEART.getZ() + 0.5D;
        state.dread = 0;
        state.roarPlayed = false;
        state.roarHeard.clear();
        state.finalRun = false;
        state.playerCaptured = false;
        state.playerMountedOnBoss = false;
        state.playerReleased = false;
        state.capturedPlayer = null;
        state.releasedPlayer = null;
        state.sprinting.clear();
        state.initialized = false;
    }

    /**
     * Returns the furthest player's fraction of the way from START_Z to the heart, clamped to
     * 0..1; with the heart at Z 146 the span is 152, so a player at Z 70 gives 76 / 152 = 0.5. The
     * floor of 1.0 keeps the divisor positive.
     */
    private static double progressToEnd(ServerLevel level) {
        double totalDistance = Math.max(1.0D, HEART.getZ() - START_Z);
        double progress = 0.0D;
        for (ServerPlayer player : level.players()) {
            progress = Math.max(progress, Math.max(0.0D, Math.min(1.0D,
                    (player.getZ() - START_Z) / totalDistance)));
        }
        return progress;
    }

    /**
     * Progress 0.5 with dread 3 gives 80 + 30 - 15 = 95 ticks; dread 8 at progress 0 gives 80 -
     * 40, raised back to the 80-tick minimum.
     */
    private static long howlInterval(ServerLevel level, TrialState state) {
        double progress = progressToEnd(level);
        int dreadReduction = Math.min(MAX_DREAD, state.dread)
                * DREAD_INTERVAL_REDUCTION_TICKS;
        return Math.max(MIN_HOWL_INTERVAL_TICKS, Math.min(MAX_HOWL_INTERVAL_TICKS,
                BASE_HOWL_INTERVAL_TICKS
                        + Math.round(progress * MAX_END_PROXIMITY_DELAY_TICKS)
                        - dreadReduction));
    }

    /**
     * Non-sprinting branch of the sprint counter: it drops the player's entry and yields zero.
     */
    private static int resetSprint(TrialState state, ServerPlayer player) {
        state.sprinting.remove(player.getUUID());
        return 0;
    }

    /**
     * Spawns the boss in the middle of the Start chamber. If the entity cannot be created, nothing
     * changes and the spawn is tried again next tick.
     */
    private static void spawnBoss(ServerLevel level, TrialState state) {
        SpiritCrusherEntity crusher = ModEntities.SPIRIT_CRUSHER.get().create(level);
        if (crusher == null) {
            return;
        }
        crusher.moveTo(START_CENTER_X, ARENA_Y + 1.0D, START_BOSS_Z, 0.0F, 0.0F);
        // Health starts at 200; while running, tickBoss refills it to maximum every tick.
        crusher.setHealth(200.0F);
        // runStart is the reference for tickBoss's elapsed-time speed calculation.
        state.runStart = level.getGameTime();
        // The next howl is scheduled only after this run's duration.
        state.nextHowl = state.runStart + RUN_TICKS + howlInterval(level, state);
        state.roarPlayed = false;
        state.roarHeard.clear();
        state.capturedPlayer = null;
        state.playerCaptured = false;
        state.playerMountedOnBoss = false;
        state.playerReleased = false;
        // The nearest player inside the Start chamber is captured and starts the final run.
        if (!state.finalRun) {
            ServerPlayer target = level.players().stream()
                    .filter(SpiritCrusherTrial::isInsideStart)
                    .min(Comparator.comparingDouble(player -> player.distanceToSqr(crusher)))
                    .orElse(null);
            // With nobody in the start chamber this is a normal run that ends half a block past
            // the heart's Z.
            if (target != null) {
                state.finalRun = true;
                state.capturedPlayer = target.getUUID();
                state.runEndZ = FINAL_RUN_END_Z;
            } else {
                state.runEndZ = HEART.getZ() + 0.5D;
            }
        }
        // The entity is told whether this is a final run before it is added to the world.
        crusher.setFinalRun(state.finalRun);
        level.addFreshEntity(crusher);
        state.boss = crusher;
        level.sendParticles(ParticleTypes.LARGE_SMOKE, crusher.getX(), crusher.getY() + 1.0D,
                crusher.getZ(), 40, 1.3D, 1.0D, 1.3D, 0.05D);
    }

    /**
     * Runs every boss tick but acts once per run: it returns when the capture is done or there is
     * no target, and keeps waiting while the target is offline, dead or in another level.
     */
    private static void capturePlayer(ServerLevel level, TrialState state, SpiritCrusherEntity crusher) {
        if (state.playerCaptured || state.capturedPlayer == null) {
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(state.capturedPlayer);
        if (player == null || player.serverLevel() != level || !player.isAlive()) {
            return;
        }
        player.stopRiding();
        // Save the exact previous state before temporarily applying the trial effect.
        MobEffectInstance previous = player.getEffect(MobEffects.INVISIBILITY);
        if (previous != null) {
            // A copy is stored; when the player has no invisibility, any old entry is removed so a
            // stale effect from an earlier capture cannot be restored.
            CAPTURED_ORIGINAL_INVISIBILITY.put(player.getUUID(), new MobEffectInstance(previous));
        } else {
            CAPTURED_ORIGINAL_INVISIBILITY.remove(player.getUUID());
        }

        player.removeEffect(MobEffects.INVISIBILITY);
        // 400 ticks of ambient invisibility with no particles or icon, renewed by onServerTick
        // while the capture lasts.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 400, 0, true, false, false));
        // The facing is saved so that release can turn the player back the way they were looking.
        state.capturedYaw = player.getYRot();
        state.capturedPitch = player.getXRot();
        player.setYRot(0.0F);
        player.setYHeadRot(0.0F);
        player.setXRot(0.0F);
        // Attempt the vanilla passenger link, but never depend on it alone. When
        // it is not mounted, tickBoss repositions the player at the crusher and
        // clears their motion until the release.
        state.playerMountedOnBoss = player.startRiding(crusher, true);
        state.playerCaptured = true;
        // Tracking the player lets cleanupPlayersWhoLeftTrial restore them if they leave the
        // dimension while captured.
        TRACKED_TRIAL_PLAYERS.add(player.getUUID());
        CAPTURED_PLAYERS.add(player.getUUID());
        PacketDistributor.sendToPlayer(player, new SpiritCrusherCapturePacket(true));
        player.displayClientMessage(Component.literal("§4The Spirit Crusher has caught you. You cannot escape its final run!"), true);
        if (state.playerMountedOnBoss) {
            crusher.positionRider(player);
        } else {
            positionLockedPlayer(crusher, player);
        }
    }

    /**
     * Fallback for a failed riding join: places the player just ahead of the
     * crusher, facing forward, with no motion.
     */
    private static void positionLockedPlayer(SpiritCrusherEntity crusher, ServerPlayer player) {
        // The player stands 2.5 blocks beyond where the two hitboxes would touch in +Z; boss width
        // 2.0 and player width 0.6 put them 1.0 + 0.3 + 2.5 = 3.8 blocks ahead.
        double riderTargetZ = crusher.getZ()
                + crusher.getBbWidth() * 0.5D
                + player.getBbWidth() * 0.5D
                + 2.5D;
        player.teleportTo(crusher.getX(), crusher.getY() + 0.2D, riderTargetZ);
        player.setYRot(0.0F);
        player.setYHeadRot(0.0F);
        player.setXRot(0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        player.setSprinting(false);
    }

    /**
     * Takes the saved effect out of the map. A player who is neither captured nor has a saved
     * effect is left untouched, so invisibility they got elsewhere stays. Otherwise the trial
     * effect is removed and the saved effect, if it had time left, is applied again as a copy.
     */
    private static void restoreCapturedInvisibility(ServerPlayer player) {
        MobEffectInstance previous = CAPTURED_ORIGINAL_INVISIBILITY.remove(player.getUUID());
        if (!CAPTURED_PLAYERS.contains(player.getUUID()) && previous == null) {
            return;
        }
        player.removeEffect(MobEffects.INVISIBILITY);
        if (previous != null && previous.getDuration() > 0) {
            player.addEffect(new MobEffectInstance(previous));
        }
    }

    /**
     * Acts only on a live capture. Even when the player is offline, the flags are reset and the id
     * becomes releasedPlayer, which the contact-damage sweep then skips for the rest of the final
     * run.
     */
    private static void releaseCapturedPlayer(ServerLevel level, TrialState state) {
        UUID id = state.capturedPlayer;
        if (id == null || !state.playerCaptured) {
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
        if (player != null) {
            player.stopRiding();
            double releaseZ = HEART.getZ() - 1.5D;
            player.teleportTo(START_CENTER_X, ARENA_Y + 1.0D, releaseZ);
            player.setYRot(state.capturedYaw);
            player.setYHeadRot(state.capturedYaw);
            player.setXRot(state.capturedPitch);
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
            restoreCapturedInvisibility(player);
            PacketDistributor.sendToPlayer(player, new SpiritCrusherCapturePacket(false));
            player.displayClientMessage(Component.literal("§7The Spirit Crusher throws you into the End chamber and runs on."), true);
        }
        CAPTURED_PLAYERS.remove(id);
        state.releasedPlayer = id;
        state.playerCaptured = false;
        state.playerMountedOnBoss = false;
        state.playerReleased = true;
        state.capturedPlayer = null;
    }

    /**
     * Each tick tries the capture, works out the step, plays the roar, moves the boss with setPos,
     * holds the captured player and damages others in its swept path. Once within 0.2 blocks of
     * runEndZ the run finishes instead.
     */
    private static void tickBoss(ServerLevel level, TrialState state, long now) {
        SpiritCrusherEntity crusher = state.boss;
        capturePlayer(level, state, crusher);
        double remainingZ = state.runEndZ - crusher.getZ();
        double configuredTicks = state.finalRun ? FINAL_RUN_TICKS : RUN_TICKS;
        // The step spreads the remaining distance over the ticks left in the intended run; 60
        // blocks left at tick 40 of 100 gives 60 / 60 = 1.0 per tick. Once time runs out the
        // divisor stays at 1. Floors of 0.25 for normal runs and 0.30 for final runs keep the boss
        // moving, and final runs are capped at 4.25.
        double speed = remainingZ / Math.max(1.0D, configuredTicks - (now - state.runStart));
        speed = Math.max(speed, state.finalRun ? 0.30D : 0.25D);
        if (state.finalRun) {
            speed = Math.min(speed, FINAL_RUN_MAX_STEP);
        }
        for (ServerPlayer player : level.players()) {
            UUID id = player.getUUID();
            // Loud roar, played once per run for each player in range.
            if (!state.roarHeard.contains(id)
                    && player.distanceToSqr(crusher) <= ROAR_DISTANCE_SQUARED) {
                player.playNotifySound(ModSounds.SPIRIT_CRUSHER_HOWL.get(), SoundSource.MASTER,
                        3.0F, 0.72F + level.random.nextFloat() * 0.1F);
                state.roarHeard.add(id);
                state.roarPlayed = true;
            }
        }
        // Within 0.2 blocks of the goal the run ends in the else branch.
        if (remainingZ > 0.2D) {
            AABB oldBox = crusher.getBoundingBox();
            crusher.setDeltaMovement(0.0D, 0.0D, speed);
            crusher.setYRot(0.0F);
            // Clamped so the boss never passes runEndZ.
            crusher.setPos(crusher.getX(), crusher.getY(), Math.min(state.runEndZ,
                    crusher.getZ() + speed));
            // Keep passengers on the crusher, and hold the captured player in
            // place when the riding link is not active.
            for (var passenger : crusher.getPassengers()) {
                crusher.positionRider(passenger);
            }
            if (state.playerCaptured && state.capturedPlayer != null) {
                ServerPlayer captured = level.getServer().getPlayerList().getPlayer(state.capturedPlayer);
                if (captured != null && captured.serverLevel() == level && captured.isAlive()) {
                    if (state.playerMountedOnBoss && captured.getVehicle() != crusher) {
                        // The passenger got detached; fall back to locking the position.
                        state.playerMountedOnBoss = false;
                    }
                    if (!state.playerMountedOnBoss) {
                        positionLockedPlayer(crusher, captured);
                    } else {
                        captured.setYRot(0.0F);
                        captured.setYHeadRot(0.0F);
                        captured.setXRot(0.0F);
                        captured.setDeltaMovement(Vec3.ZERO);
                        captured.fallDistance = 0.0F;
                    }
                }
            }
            // The damage box covers both the old and the new positions, so a long step still
            // reaches players it passed; it is widened 0.45 horizontally and 0.2 vertically.
            AABB box = oldBox.minmax(crusher.getBoundingBox()).inflate(0.45D, 0.20D, 0.45D);
            // Movement is done by setPos above; the velocity is cleared again.
            crusher.setDeltaMovement(Vec3.ZERO);
            // Refilling health every tick stops damage from building up over the run.
            crusher.setHealth(crusher.getMaxHealth());
            if (now % 6L == 0L) {
                level.playSound(null, crusher.blockPosition(), SoundEvents.HOSTILE_BIG_FALL,
                        SoundSource.HOSTILE, 1.5F, 0.38F + level.random.nextFloat() * 0.12F);
            }
            level.sendParticles(ParticleTypes.LARGE_SMOKE, crusher.getX(), crusher.getY() + 0.2D,
                    crusher.getZ() - 0.8D, 12, 1.0D, 1.0D, 1.0D, 0.025D);
            level.sendParticles(ParticleTypes.ASH, crusher.getX(), crusher.getY() + 0.1D,
                    crusher.getZ(), 16, 1.4D, 0.2D, 1.4D, 0.02D);
            // Release point is 8 blocks before the heart, but never earlier than one block before
            // the end origin; an end origin of 152 and a heart at 154 give max(151, 146) = 151.
            if (state.finalRun && state.playerCaptured) {
                double releaseZ = Math.max(END_ORIGIN.getZ() - 1.0D, HEART.getZ() - 8.0D);
                if (crusher.getZ() >= releaseZ) {
                    releaseCapturedPlayer(level, state);
                }
            }
            // Captured players and, during a final run, the player just released are spared; every
            // other player overlapping the box takes 8 damage and 30 ticks of darkness on each
            // tick they are hit.
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box)) {
                if (CAPTURED_PLAYERS.contains(player.getUUID())) {
                    continue;
                }
                if (state.finalRun && state.playerReleased && player.getUUID().equals(state.releasedPlayer)) {
                    continue;
                }
                if (player.getBoundingBox().intersects(box)) {
                    player.hurt(level.damageSources().mobAttack(crusher), 8.0F);
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 30, 0, true, false, true));
                }
            }
        } else {
            // Reaching the goal releases any player still held before the boss is discarded.
            if (state.playerCaptured) {
                releaseCapturedPlayer(level, state);
            }
            crusher.discard();
            state.boss = null;
            // After a normal run the next howl is counted from now; after a final run none is
            // scheduled, since spawning stays blocked.
            if (!state.finalRun) {
                state.nextHowl = now + howlInterval(level, state);
            }
        }
    }

    /**
     * Only queues the return and returns true for every use once a server exists. Overworld game
     * time is used so the stamps match processPendingWorldReturns.
     */
    public static boolean useAetherHeart(ServerPlayer player, BlockPos pos) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }
        UUID id = player.getUUID();
        long now = server.overworld().getGameTime();
        // Ignore repeated uses within a few ticks.
        Long lastUse = LAST_AETHER_HEART_USE.get(id);
        // Uses within 4 ticks of the last one are reported as handled but do nothing more.
        if (lastUse != null && now - lastUse < 4L) {
            return true;
        }
        LAST_AETHER_HEART_USE.put(id, now);
        // A return already in the queue is not replaced or re-timed.
        if (PENDING_WORLD_RETURNS.containsKey(id)) {
            return true;
        }
        // Do not teleport a mounted passenger while it still has a vehicle.
        player.stopRiding();
        if (player.serverLevel() instanceof ServerLevel trialLevel
                && isTrialDimension(trialLevel)) {
            // If the user is the boss's captured player, the capture flags are cleared so tickBoss
            // stops holding them; CAPTURED_PLAYERS and the saved invisibility are left for
            // finishWorldReturn.
            TrialState state = STATES.get(trialLevel);
            if (state != null && id.equals(state.capturedPlayer)) {
                state.playerCaptured = false;
                state.playerMountedOnBoss = false;
                state.playerReleased = true;
                state.releasedPlayer = id;
                state.capturedPlayer = null;
            }
        }
        // The transfer, cleanup and the Spirit Crusher grant run from the
        // server tick, starting with the next one.
        boolean grantSpiritCrusher = isTrialDimension(player.level());
        // The first attempt is due on the next tick, with no attempts counted yet.
        PENDING_WORLD_RETURNS.put(id, new PendingWorldReturn(now + 1L, 0, grantSpiritCrusher));
        LOGGER.info("Aether Heart queued a silent Overworld return for {} from {}.",
                player.getGameProfile().getName(),
                player.serverLevel().dimension().location());
        return true;
    }

    /**
     * Lets a queued Aether Heart return to the Overworld proceed even when
     * another handler has cancelled the travel event.
     */
    public static void allowAetherHeartTravel(EntityTravelToDimensionEvent event) {
        // Only Overworld-bound server players with a queued return are affected; every other event
        // keeps whatever state other handlers gave it. The static block registers this at lowest
        // priority with cancelled events included, so it runs after the others.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !Level.OVERWORLD.equals(event.getDimension())
                || !PENDING_WORLD_RETURNS.containsKey(player.getUUID())) {
            return;
        }
        if (event.isCanceled()) {
            LOGGER.warn("Aether Heart overriding a cancelled dimension-travel event for {} -> {}.",
                    player.getGameProfile().getName(), event.getDimension().location());
        }
        event.setCanceled(false);
    }

    /**
     * Each tick, debounce entries older than 20 ticks are pruned. Every queued return whose time
     * has come is teleported to its computed target and checked for arrival. Players who are
     * offline are dropped from the queue without further work.
     */
    private static void processPendingWorldReturns(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        long now = overworld.getGameTime();
        LAST_AETHER_HEART_USE.entrySet().removeIf(entry -> now - entry.getValue() > 20L);
        if (PENDING_WORLD_RETURNS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, PendingWorldReturn>> iterator =
                PENDING_WORLD_RETURNS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            UUID id = entry.getKey();
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) {
                iterator.remove();
                continue;
            }

            PendingWorldReturn pending = entry.getValue();
            if (now < pending.nextAttempt) {
                continue;
            }

            WorldReturnTarget target = getWorldReturnTarget(player, overworld);
            // Leave any vehicle before changing dimension.
            player.stopRiding();
            try {
                player.teleportTo(overworld, target.position.x, target.position.y,
                        target.position.z, target.yaw, player.getXRot());
            } catch (RuntimeException exception) {
                LOGGER.error("Aether Heart native Overworld transition threw for {}.",
                        player.getGameProfile().getName(), exception);
            }

            // If the player did not arrive in the Overworld, retry later.
            ServerPlayer relocated = server.getPlayerList().getPlayer(id);
            // The player is looked up again and arrival is judged by their level, not by whether
            // teleportTo returned normally.
            if (relocated != null && relocated.serverLevel() == overworld) {
                finishWorldReturn(relocated, overworld, target.position,
                        pending.grantSpiritCrusher);
                iterator.remove();
                LOGGER.info("Aether Heart returned {} to Overworld (attempt {}).",
                        relocated.getGameProfile().getName(), pending.attempts + 1);
            } else {
                int attempts = pending.attempts + 1;
                // Logs on the first failure and then on every tenth attempt: 1, 10, 20 and so on.
                if (attempts == 1 || attempts % 10 == 0) {
                    LOGGER.error("Aether Heart return is still blocked for {}: current dimension={}, target={}, attempt={}. No respawn/player replacement or permission rewrite was performed.",
                            player.getGameProfile().getName(), player.serverLevel().dimension().location(),
                            overworld.dimension().location(), attempts);
                }
                // Retried every 20 ticks for as long as the player stays online.
                entry.setValue(new PendingWorldReturn(now + 20L, attempts,
                        pending.grantSpiritCrusher));
            }
        }
    }

    /**
     * Prefers the player's Overworld respawn point, one block up and with its saved angle;
     * otherwise the world spawn one block up with yaw 0. Both are centred on the block in X and Z.
     */
    private static WorldReturnTarget getWorldReturnTarget(ServerPlayer player, ServerLevel overworld) {
        BlockPos respawn = player.getRespawnPosition();
        if (respawn != null
                && overworld.dimension().equals(player.getRespawnDimension())) {
            // Use the player's Overworld respawn point, moved out of spawn protection if needed.
            BlockPos clear = outsideSpawnProtection(player, overworld, respawn.above());
            return new WorldReturnTarget(
                    new Vec3(clear.getX() + 0.5D, clear.getY(), clear.getZ() + 0.5D),
                    player.getRespawnAngle());
        }

        // Otherwise use the world spawn, moved out of spawn protection if needed.
        BlockPos clear = outsideSpawnProtection(player, overworld, overworld.getSharedSpawnPos().above());
        return new WorldReturnTarget(
                new Vec3(clear.getX() + 0.5D, clear.getY(), clear.getZ() + 0.5D),
                0.0F);
    }

    /**
     * Moves a return point out of spawn protection by searching outward along
     * the four axes, starting just beyond the protection radius. Keeps the
     * requested point when nothing suitable is found.
     */
    private static BlockPos outsideSpawnProtection(ServerPlayer player, ServerLevel level, BlockPos desired) {
        MinecraftServer server = player.getServer();
        // A point outside protection, or a missing server, keeps the requested position unchanged.
        if (server == null || !server.isUnderSpawnProtection(level, desired, player)) {
            return desired;
        }
        // A radius of 16 tries distances 18, 20 up to 48, testing +X, -X, +Z and -Z in that order
        // at each distance, each snapped to the highest motion-blocking non-leaf surface.
        int protectedRadius = Math.max(0, server.getSpawnProtectionRadius());
        for (int distance = protectedRadius + 2; distance <= protectedRadius + 32; distance += 2) {
            BlockPos[] candidates = {
                    desired.offset(distance, 0, 0),
                    desired.offset(-distance, 0, 0),
                    desired.offset(0, 0, distance),
                    desired.offset(0, 0, -distance)
            };
            for (BlockPos candidate : candidates) {
                BlockPos surface = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
                if (!server.isUnderSpawnProtection(level, surface, player)) {
                    return surface;
                }
            }
        }
        LOGGER.warn("Aether Heart could not find a nearby position outside spawn protection for {}; keeping requested return point {}.",
                player.getGameProfile().getName(), desired);
        return desired;
    }

    /**
     * Called only after arrival in the Overworld is confirmed. It clears riding, motion, gravity
     * and physics overrides, sprinting, the trial invisibility, capture and tracking data and
     * skill state, then optionally assigns the character before telling the client.
     */
    private static void finishWorldReturn(ServerPlayer player, ServerLevel level,
                                          Vec3 target, boolean grantSpiritCrusher) {
        player.stopRiding();
        player.fallDistance = 0.0F;
        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(false);
        player.noPhysics = false;
        player.setSprinting(false);
        restoreCapturedInvisibility(player);
        CAPTURED_PLAYERS.remove(player.getUUID());
        TRACKED_TRIAL_PLAYERS.remove(player.getUUID());
        clearCaptureReferences(player.getUUID());
        SpiritCrusherSkillHandler.reset(player);

        if (grantSpiritCrusher) {
            // Replaces the player's character attachment with a new CharacterData of the Spirit
            // Crusher type.
            player.setData(ModAttachments.CHARACTER.get(), new CharacterData(CharacterType.SPIRIT_CRUSHER));
        }
        // Tell the client the trial has ended, after the server-side cleanup.
        PacketDistributor.sendToPlayer(player,
                new SpiritCrusherDimensionStatePacket(false, grantSpiritCrusher));
        if (grantSpiritCrusher) {
            // Sends the new character id so the client's copy matches the server's.
            PacketDistributor.sendToPlayer(
                    player, new CharacterSyncPacket(CharacterType.SPIRIT_CRUSHER.id()));
        }
        LOGGER.info("Aether Heart completed return: player={}, dimension={}, mode={}, character={}, grantSpiritCrusher={}, mayBuild={}, mayfly={}",
                player.getGameProfile().getName(), player.serverLevel().dimension().location(),
                player.gameMode.getGameModeForPlayer(),
                player.getData(ModAttachments.CHARACTER.get()).character.id(), grantSpiritCrusher,
                player.getAbilities().mayBuild, player.getAbilities().mayfly);
        // Level-up sound at the arrival point, heard by nearby players as well.
        level.playSound(null, BlockPos.containing(target.x, target.y, target.z),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.2F, 0.65F);
    }

    public static boolean protectBlocks(Level level) {
        return false;
    }

    /**
     * Adds everyone in the dimension each tick, including players who arrived without going
     * through enter.
     */
    private static void trackPlayersCurrentlyInTrial(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (isTrialDimension(player.level())) {
                TRACKED_TRIAL_PLAYERS.add(player.getUUID());
            }
        }
    }

    /**
     * Resets transient trial state for tracked players who have left the trial
     * dimension or gone offline. Aether Heart returns are already untracked by
     * finishWorldReturn.
     */
    private static void cleanupPlayersWhoLeftTrial(MinecraftServer server) {
        if (TRACKED_TRIAL_PLAYERS.isEmpty()) {
            return;
        }
        Iterator<UUID> iterator = TRACKED_TRIAL_PLAYERS.iterator();
        while (iterator.hasNext()) {
            UUID playerId = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // Offline players lose their capture data without any effect on the player, and their
            // saved invisibility is discarded.
            if (player == null) {
                CAPTURED_PLAYERS.remove(playerId);
                CAPTURED_ORIGINAL_INVISIBILITY.remove(playerId);
                clearCaptureReferences(playerId);
                iterator.remove();
                continue;
            }
            if (isTrialDimension(player.level())) {
                continue;
            }

            // A player who left by other means is untracked and cleaned up in place: invisibility
            // is restored only if they had capture data, then riding, skill state and gravity are
            // cleared and the client is told the trial ended.
            iterator.remove();
            if (CAPTURED_PLAYERS.contains(playerId) || CAPTURED_ORIGINAL_INVISIBILITY.containsKey(playerId)) {
                restoreCapturedInvisibility(player);
            }
            CAPTURED_PLAYERS.remove(playerId);
            clearCaptureReferences(playerId);
            player.stopRiding();
            SpiritCrusherSkillHandler.reset(player);
            player.setNoGravity(false);
            // Horizontal motion is zeroed while vertical motion is kept.
            player.setDeltaMovement(new Vec3(0.0D, player.getDeltaMovement().y, 0.0D));
            PacketDistributor.sendToPlayer(player, new SpiritCrusherDimensionStatePacket(false, false));
            LOGGER.info("Cleaned SC transient state after external exit: player={}, dimension={}, mode={}, mayBuild={}",
                    player.getGameProfile().getName(), player.serverLevel().dimension().location(),
                    player.gameMode.getGameModeForPlayer(), player.getAbilities().mayBuild);
        }
    }

    /**
     * Any level whose captured player is this id switches to the released state, which also spares
     * that player from boss contact damage.
     */
    private static void clearCaptureReferences(UUID playerId) {
        for (TrialState state : STATES.values()) {
            if (playerId.equals(state.capturedPlayer)) {
                state.playerCaptured = false;
                state.playerMountedOnBoss = false;
                state.playerReleased = true;
                state.releasedPlayer = playerId;
                state.capturedPlayer = null;
            }
        }
    }

    /**
     * Per-level trial state; resetTrialRuntime resets all of it except the saved capture facing.
     */
    private static final class TrialState {
        /**
         * Game time at which the next boss spawns.
         */
        long nextHowl = 0L;
        /**
         * Game time the current boss spawned; tickBoss measures elapsed run ticks from it.
         */
        long runStart = 0L;
        boolean initialized = false;
        /**
         * Z the current boss moves toward: half a block past the heart for normal runs,
         * FINAL_RUN_END_Z for final ones.
         */
        double runEndZ = HEART.getZ() + 0.5D;
        int dread = 0;
        boolean roarPlayed = false;
        /**
         * Players who heard this run's roar; cleared at each spawn.
         */
        final Set<UUID> roarHeard = new HashSet<>();
        /**
         * Set when a player is chosen for capture and kept until the state is reset.
         */
        boolean finalRun = false;
        boolean playerCaptured = false;
        boolean playerMountedOnBoss = false;
        /**
         * Marks that releasedPlayer was let go during this trial and is exempt from contact
         * damage.
         */
        boolean playerReleased = false;
        UUID capturedPlayer = null;
        UUID releasedPlayer = null;
        /**
         * Facing saved at capture and restored on release.
         */
        float capturedYaw = 0.0F;
        float capturedPitch = 0.0F;
        SpiritCrusherEntity boss = null;
        /**
         * Consecutive sprinting ticks per player id.
         */
        final Map<UUID, Integer> sprinting = new HashMap<>();
    }


    /**
     * Overworld arrival point and facing for an Aether Heart return.
     */
    private record WorldReturnTarget(Vec3 position, float yaw) {
    }

    /**
     * nextAttempt is in Overworld game time; attempts counts failed tries so far.
     */
    private record PendingWorldReturn(long nextAttempt, int attempts,
                                      boolean grantSpiritCrusher) {
    }

}
