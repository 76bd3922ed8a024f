/*
 * Works out which spell three spheres form, checks the target block and the cooldown, and runs
 * each spell on the server. identify turns the spheres into a spell name, cast dispatches on that
 * name, and the resolve methods turn the player's view ray into a melee target or a ground block.
 * Lasting effects live in static concurrent maps keyed by entity UUID: tornado lifts, deafening
 * blast pushes, EMP pulls, ice wall owners and cold snap generations. tickTornadoVictims,
 * tickBlastControls and tickControlledEntity advance and release these by comparing level game
 * time with the start and end ticks stored in them, and timed steps are queued on
 * DelayedTaskManager. Each movement control saves the entity's original no-gravity and no-AI
 * flags; blast and EMP releases restore them only when no other control still holds the entity,
 * and a tornado lift cancels blast and EMP control and refuses new control until it ends.
 */
package com.example.magicalcharacters.network;

import com.example.magicalcharacters.DelayedTaskManager;
import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.block.ModBlocks;
import com.example.magicalcharacters.character.MagicianData;
import com.example.magicalcharacters.character.SphereType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.entity.ModEntities;
import com.example.magicalcharacters.entity.SpellVisualEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SpellLogic {
	private static final double SPELL_RADIUS = 12.0D;
	/**
	 * Length in blocks of the view ray in resolveGroundTargetBlock; when the ray hits nothing, the
	 * column at its far end is scanned downward instead.
	 */
	private static final double GROUND_TARGET_RANGE = 5.0D;
	/**
	 * The sun strike aim is traced up to 96 blocks before resolveSunStrikeTargetBlock gives up.
	 */
	private static final double SUNSTRIKE_TARGET_RANGE = 96.0D;
	private static final double METEOR_SPEED = 1.15D;
	/**
	 * Cooldown in ticks, which is 30 seconds at 20 ticks per second. cast and remaining measure it
	 * from each spell's stored start tick.
	 */
	private static final int SPELL_COOLDOWN_TICKS = 600;

	private static final double DEFAULT_TORNADO_TIME = 2.6D;
	/**
	 * Written by setDefaultTornadoTime, which also copies it into tornadoTime. volatile makes a
	 * write from one thread visible to the next read on another.
	 */
	private static volatile double defaultTornadoTime = DEFAULT_TORNADO_TIME;
	/**
	 * Ticks spent climbing. getTornadoLiftTicks returns at least this, so a release is never
	 * scheduled before the climb ends.
	 */
	private static final int TORNADO_RISE_TICKS = 12;
	/**
	 * Current tornado lift time in seconds. clampTime keeps it between 0.1 and 60, and
	 * getTornadoLiftTicks turns it into ticks.
	 */
	private static volatile double tornadoTime = DEFAULT_TORNADO_TIME;

	private static final double DEFAULT_EMP_TIME = 4.0D;
	/**
	 * Default and current EMP durations in seconds, both clamped by clampTime. getEmpLifeTicks
	 * converts the current one, so 4.0 seconds gives 80 ticks.
	 */
	private static volatile double defaultEmpTime = DEFAULT_EMP_TIME;
	private static volatile double empTime = DEFAULT_EMP_TIME;

	private static final int BLAST_NORMAL_LIFE_TICKS = 18;
	private static final int BLAST_UPGRADED_LIFE_TICKS = 20;
	private static final int BLAST_NORMAL_CONTROL_TICKS = 40;
	private static final int BLAST_UPGRADED_CONTROL_TICKS = 110;
	private static final double BLAST_NORMAL_PUSH_SPEED = 0.055D;
	private static final double BLAST_UPGRADED_PUSH_SPEED = 0.045D;

	private static final int EMP_LIGHTNING_TICKS = 6;
	private static final double EMP_RADIUS_XZ = 12.0D;
	private static final double EMP_RADIUS_Y = 12.0D;
	private static final double EMP_PULL_SPEED = 0.12D;

	private static final double DEFAULT_METEOR_ANGLE = 55.0D;
	/**
	 * Default and current meteor descent angle in degrees above horizontal. They are clamped to 1
	 * through 89 so the tangent in launchMeteor stays finite and positive.
	 */
	private static volatile double defaultMeteorAngle = DEFAULT_METEOR_ANGLE;
	private static volatile double meteorAngle = DEFAULT_METEOR_ANGLE;

	/**
	 * Changes only the current value. A later setDefaultEmpTime overwrites it with the new
	 * default.
	 */
	public static void setEmpTime(double seconds) {
		empTime = clampTime(seconds);
	}

	public static double getEmpTime() {
		return empTime;
	}

	/**
	 * Sets the default and resets the current value to it in one step, so a time set through
	 * setEmpTime is dropped.
	 */
	public static void setDefaultEmpTime(double seconds) {
		defaultEmpTime = clampTime(seconds);
		empTime = defaultEmpTime;
	}

	public static double getDefaultEmpTime() {
		return defaultEmpTime;
	}

	public static int getEmpLifeTicks() {
		return secondsToTicks(empTime);
	}

	/**
	 * Like setEmpTime, this changes only the current value. The 0.1 to 60 second clamp keeps the
	 * lift length between 12 and 1200 ticks, the lower bound coming from getTornadoLiftTicks.
	 */
	public static void setTornadoTime(double seconds) {
		tornadoTime = clampTime(seconds);
	}

	public static double getTornadoTime() {
		return tornadoTime;
	}

	public static void setDefaultTornadoTime(double seconds) {
		defaultTornadoTime = clampTime(seconds);
		tornadoTime = defaultTornadoTime;
	}

	public static double getDefaultTornadoTime() {
		return defaultTornadoTime;
	}

	/**
	 * The default 2.6 seconds gives round(52.0) = 52 ticks. A setting of 0.3 seconds gives 6,
	 * which is raised to TORNADO_RISE_TICKS, 12. The value is read both when a lift starts and
	 * when its release is scheduled.
	 */
	public static int getTornadoLiftTicks() {
		return Math.max(TORNADO_RISE_TICKS, secondsToTicks(tornadoTime));
	}

	public static void setMeteorAngle(double angle) {
		meteorAngle = clampMeteorAngle(angle);
	}

	public static double getMeteorAngle() {
		return meteorAngle;
	}

	public static void setDefaultMeteorAngle(double angle) {
		defaultMeteorAngle = clampMeteorAngle(angle);
		meteorAngle = defaultMeteorAngle;
	}

	public static double getDefaultMeteorAngle() {
		return defaultMeteorAngle;
	}

	/**
	 * Rounds to the nearest tick at 20 ticks per second, with a floor of one tick: 0.02 seconds
	 * rounds to 0 and becomes 1.
	 */
	private static int secondsToTicks(double seconds) {
		return Math.max(1, (int) Math.round(seconds * 20.0D));
	}

	/**
	 * Clamps a duration to 0.1 through 60 seconds, so 120 becomes 60 and -5 becomes 0.1.
	 */
	private static double clampTime(double seconds) {
		return Math.max(0.1D, Math.min(60.0D, seconds));
	}

	private static double clampMeteorAngle(double angle) {
		return Math.max(1.0D, Math.min(89.0D, angle));
	}

	/**
	 * EMP pull records keyed by pulled entity. Capture uses putIfAbsent, so an entity is held by
	 * at most one EMP owner at a time.
	 */
	private static final Map<UUID, EmpControl> EMP_CONTROLS = new ConcurrentHashMap<>();
	/**
	 * Upgraded EMP fields keyed by caster UUID, one per caster. A newer upgraded cast replaces the
	 * older entry.
	 */
	private static final Map<UUID, EmpField> EMP_FIELDS = new ConcurrentHashMap<>();
	/**
	 * For each victim, the EMP owners whose pull a tornado cancelled, each mapped to that pull's
	 * end tick. Until then the same owner's field skips that victim.
	 */
	private static final Map<UUID, Map<UUID, Long>> EMP_TORNADO_SUPPRESS = new ConcurrentHashMap<>();

	private static final double TORNADO_RISE_HEIGHT = 13.0D;
	private static final double TORNADO_RISE_SPEED = TORNADO_RISE_HEIGHT / TORNADO_RISE_TICKS;
	/**
	 * Entities a tornado is lifting. Being in this map is what isTornadoLocked reports and what
	 * makes tickControlledEntity drop blast and EMP control.
	 */
	private static final Map<UUID, TornadoLift> TORNADO_VICTIMS = new ConcurrentHashMap<>();
	/**
	 * Tick until which a lifted entity refuses new blast or EMP control. It is set when the lift
	 * starts and removed on release, or when a later control attempt finds it has expired.
	 */
	private static final Map<UUID, Long> TORNADO_CONTROL_SUPPRESS_UNTIL = new ConcurrentHashMap<>();

	/**
	 * Deafening blast pushes keyed by victim. applyBlastControl uses computeIfAbsent, so the first
	 * push stays until it is released.
	 */
	private static final Map<UUID, BlastControl> BLAST_CONTROLS = new ConcurrentHashMap<>();
	/**
	 * End tick of the weakness from standing in a foreign ice wall, reset to now + 100 on each
	 * tick inside one. A tornado uses this entry to tell that an entity's weakness came from a
	 * wall.
	 */
	private static final Map<UUID, Long> ICE_WALL_WEAKNESS_UNTIL = new ConcurrentHashMap<>();
	/**
	 * Caster of each placed ice wall block, so that isInsideIceWall ignores a wall for its own
	 * caster.
	 */
	private static final Map<BlockPos, UUID> ICE_WALL_OWNERS = new ConcurrentHashMap<>();
	/**
	 * Per-entity counter raised by every cold snap and every tornado lift. A scheduled cold snap
	 * step acts only while the counter still equals the value captured when it was scheduled.
	 */
	private static final Map<UUID, Long> COLD_SNAP_GENERATIONS = new ConcurrentHashMap<>();
	/**
	 * Marks an entity whose ice wall effects a tornado cleared. While the entity stays inside a
	 * wall the effects remain off, and the mark is dropped once it is outside.
	 */
	private static final Map<UUID, Boolean> TORNADO_ICE_SUPPRESS = new ConcurrentHashMap<>();

	private SpellLogic() {}

	/**
	 * Counts each sphere kind and matches the counts, so order in the list does not matter. Every
	 * way to split three spheres among the three counted kinds meets exactly one of the ten
	 * branches. For example, WEX, EXORT, WEX gives wex 2 and exort 1, which is alacrity.
	 */
	public static String identify(List<SphereType> spheres) {
		if (spheres == null || spheres.size() != 3) {
			return "none";
		}

		int quas = 0;
		int wex = 0;
		int exort = 0;
		for (SphereType sphere : spheres) {
			switch (sphere) {
				case QUAS -> quas++;
				case WEX -> wex++;
				case EXORT -> exort++;
			}
		}

		if (quas == 3) {
			return "cold_snap";
		}
		if (quas == 2 && wex == 1) {
			return "ghost_walk";
		}
		if (quas == 2 && exort == 1) {
			return "ice_wall";
		}
		if (quas == 1 && wex == 2) {
			return "tornado";
		}
		if (wex == 3) {
			return "emp";
		}
		if (wex == 2 && exort == 1) {
			return "alacrity";
		}
		if (exort == 3) {
			return "sun_strike";
		}
		if (quas == 1 && exort == 2) {
			return "refresher";
		}
		if (wex == 1 && exort == 2) {
			return "chaos_meteor";
		}
		if (quas == 1 && wex == 1 && exort == 1) {
			return "deafening_blast";
		}
		return "none";
	}

	public static void cast(ServerPlayer player, Vec3 point) {
		cast(player, point, null);
	}

	/**
	 * Main entry for a cast. It reads the chosen spell from the MAGICIAN attachment, rejects a
	 * missing or unusable ground block, enforces the cooldown while the gamerule is on, and then
	 * dispatches by name. point is passed to the spell unchanged; pos is checked only for
	 * ground-target spells, so the one-argument overload stops those spells here.
	 */
	public static void cast(ServerPlayer player, Vec3 point, BlockPos pos) {
		if (!player.hasData(ModAttachments.MAGICIAN.get())) {
			return;
		}
		MagicianData data = player.getData(ModAttachments.MAGICIAN.get());
		String spell = data.spell;
		if (spell == null || spell.equals("none")) {
			return;
		}
		ServerLevel level = player.serverLevel();

		if (requiresGroundTarget(spell)) {
			if (pos == null) {
				return;
			}
			BlockState state = level.getBlockState(pos);
			// The block must have a collision shape. Air, or a block such as a flower, cancels the
			// cast before any cooldown is read or written.
			if (state.isAir() || state.getCollisionShape(level, pos).isEmpty()) {
				return;
			}
		}

		// When the ENABLE_MAGIC_COOLDOWN gamerule is false, no timer is read or written here.
		if (level.getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) {
			PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
			long gameTime = level.getGameTime();
			long remaining;
			// Refresher stores the absolute tick at which it is ready again; every other spell
			// stores the tick it was last cast.
			if (spell.equals("refresher")) {
				remaining = Math.max(0L, cd.refresherUntil - gameTime);
			} else {
				// For example, a tornado cast at tick 1000 and retried at tick 1300 leaves 600 -
				// 300 = 300 ticks, reported as ceil(15.0) = 15 seconds.
				remaining = Math.max(0L, SPELL_COOLDOWN_TICKS - (gameTime - getSpellCooldownStart(cd, spell)));
			}
			if (remaining > 0L) {
				int seconds = (int) Math.ceil(remaining / 20.0D);
				PacketDistributor.sendToPlayer(player,
						new CooldownNotifyPacket(cooldownLabel(spell), seconds));
				return;
			}
			// The start tick is stored before the spell runs, so the cooldown applies even when
			// the spell then finds nothing to hit. Refresher sets its own timer inside
			// refresher().
			if (!spell.equals("refresher")) {
				setSpellCooldownStart(cd, spell, gameTime);
				player.setData(ModAttachments.COOLDOWNS.get(), cd);
			}
		}

		switch (spell) {
			case "cold_snap" -> coldSnap(player, level, point);
			case "ghost_walk" -> ghostWalk(player, level);
			case "ice_wall" -> iceWall(player, level, point);
			case "tornado" -> tornado(player, level, point);
			case "emp" -> emp(player, level, point);
			case "alacrity" -> alacrity(player, level);
			case "sun_strike" -> sunStrike(player, level, point);
			case "refresher" -> refresher(player, level);
			case "chaos_meteor" -> chaosMeteor(player, level, point);
			case "deafening_blast" -> deafeningBlast(player, level, point);
			default -> {
			}
		}
	}

	/**
	 * Finds the living entity the player looks at within melee reach. It clips the view ray
	 * against each candidate's box and keeps the closest hit, and a block in the way shortens the
	 * ray. Returns null when the player has no reach attribute, when reach is zero or when nothing
	 * is hit.
	 */
	public static LivingEntity resolveMeleeTarget(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		AttributeInstance reachAttribute = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
		if (reachAttribute == null) {
			return null;
		}
		// Reach is capped at 3 blocks whatever the attribute says, so an attribute value of 4.5 is
		// used as 3.
		double reach = Math.max(0.0D, Math.min(3.0D, reachAttribute.getValue()));

		if (reach <= 0.0D) {
			return null;
		}
		Vec3 eye = player.getEyePosition(1.0F);
		Vec3 look = player.getLookAngle().normalize();
		Vec3 maxEnd = eye.add(look.scale(reach));

		BlockHitResult blockHit = level.clip(new ClipContext(
				eye,
				maxEnd,
				ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE,
				player
		));

		double maxDistanceSqr = reach * reach;
		if (blockHit.getType() == HitResult.Type.BLOCK) {
			// A block hit limits the usable distance to the hit point. The tiny extra lets an
			// entity touching that block face still count.
			maxDistanceSqr = eye.distanceToSqr(blockHit.getLocation()) + 1.0E-4D;
		}

		// This broad box only narrows the list of candidates; the ray clip below is the exact
		// test.
		AABB search = player.getBoundingBox()
				.expandTowards(look.scale(reach))
				.inflate(1.0D);

		LivingEntity nearest = null;
		double nearestDistance = maxDistanceSqr;
		for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, search)) {
			if (candidate == player || !candidate.isAlive() || !candidate.isPickable()) {
				continue;
			}
			AABB selectionBox = candidate.getBoundingBox().inflate(0.1D);
			Optional<Vec3> hit = selectionBox.clip(eye, maxEnd);
			if (hit.isEmpty()) {
				continue;
			}
			double distance = eye.distanceToSqr(hit.get());
			// Distances are compared squared. Because the test is <=, the later candidate in the
			// list wins a tie.
			if (distance <= nearestDistance) {
				nearest = candidate;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * These spells need a solid block under the aim, and cast checks for one before charging a
	 * cooldown.
	 */
	public static boolean requiresGroundTarget(String spell) {
		return "emp".equals(spell) || "chaos_meteor".equals(spell) || "tornado".equals(spell) || "ice_wall".equals(spell);
	}

	/**
	 * Traces a 5 block view ray. If it hits a block, that block is used; otherwise the column at
	 * the ray's end is scanned down for up to 32 blocks. Either way the result goes through
	 * normalizeGroundTargetBlock, and null means no usable ground.
	 */
	public static BlockPos resolveGroundTargetBlock(ServerPlayer player, boolean sunArc, BlockPos fallback) {
		ServerLevel level = player.serverLevel();
		Vec3 eye = player.getEyePosition(1.0F);
		Vec3 look = player.getLookAngle().normalize();
		Vec3 longEnd = eye.add(look.scale(GROUND_TARGET_RANGE));
		BlockHitResult hit = level.clip(new ClipContext(
				eye,
				longEnd,
				ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE,
				player
		));
		BlockPos targetBlock;
		if (hit.getType() == HitResult.Type.BLOCK) {
			targetBlock = hit.getBlockPos();
		}
		else {
			BlockPos probe = BlockPos.containing(longEnd.x, longEnd.y, longEnd.z);
			targetBlock = findSurfaceBlock(level, probe);
			if (targetBlock == null) {
				return null;
			}
		}
		return normalizeGroundTargetBlock(level, targetBlock);
	}

	/**
	 * True when the player has the AGHANIM_BLESSING effect, the same test sunStrike and
	 * chaosMeteor use to pick their upgraded form.
	 */
	public static boolean hasAghanimUpgrade(ServerPlayer player) {
		return hasEffect(player, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get()));
	}

	/**
	 * Walks the view ray up to 96 blocks, restarting just past each pass-through block such as
	 * air, grass or leaves, until a block stops it. normalizeSunStrikeTargetBlock then checks that
	 * block. After 48 restarts, null is returned.
	 */
	public static BlockPos resolveSunStrikeTargetBlock(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 eye = player.getEyePosition(1.0F);
		Vec3 look = player.getLookAngle().normalize();
		Vec3 end = eye.add(look.scale(SUNSTRIKE_TARGET_RANGE));
		Vec3 from = eye;
		for (int guard = 0; guard < 48; guard++) {
			BlockHitResult hit = level.clip(new ClipContext(
					from,
					end,
					ClipContext.Block.OUTLINE,
					ClipContext.Fluid.NONE,
					player
			));
			if (hit.getType() != HitResult.Type.BLOCK) {
				return null;
			}

			BlockPos pos = hit.getBlockPos();
			BlockState state = level.getBlockState(pos);
			if (!isSunStrikePassThrough(level, pos, state)) {
				return normalizeSunStrikeTargetBlock(level, pos);
			}

			// The restart point is 0.03 blocks beyond the hit, so the same block is not hit again.
			Vec3 next = hit.getLocation().add(look.scale(0.03D));
			// If the new start is no closer to the end than the old one, the ray cannot advance,
			// so the search returns null.
			if (next.distanceToSqr(end) >= from.distanceToSqr(end)) {
				return null;
			}
			from = next;
		}
		return null;
	}

	/**
	 * Turns a target block into the centre of its top face, after the same normalization used for
	 * aiming. A null block gives null.
	 */
	public static Vec3 positionForGroundTarget(ServerLevel level, BlockPos targetBlock) {
		if (targetBlock == null) {
			return null;
		}
		BlockPos normalized = normalizeGroundTargetBlock(level, targetBlock);
		return normalized == null ? null : surfaceForBlock(normalized);
	}

	/**
	 * A solid block is kept as it is. Vegetation, or any block without collision, is replaced by
	 * the first solid block below it, and air gives null.
	 */
	private static BlockPos normalizeGroundTargetBlock(ServerLevel level, BlockPos targetBlock) {
		if (targetBlock == null) {
			return null;
		}
		BlockState targetState = level.getBlockState(targetBlock);
		if (targetState.isAir()) {
			return null;
		}
		if (isTargetVegetation(targetState)) {
			return findSurfaceBlock(level, targetBlock.below());
		}
		if (targetState.getCollisionShape(level, targetBlock).isEmpty()) {
			return findSurfaceBlock(level, targetBlock.below());
		}
		return targetBlock;
	}

	/**
	 * A solid block is accepted only if every block above it up to the first air is pass-through,
	 * and at most 48 are checked, so a strike on a covered floor gives null. A pass-through block
	 * is moved down to the surface beneath it. A block without collision that is not pass-through
	 * gives null.
	 */
	private static BlockPos normalizeSunStrikeTargetBlock(ServerLevel level, BlockPos targetBlock) {
		if (targetBlock == null) {
			return null;
		}
		BlockState targetState = level.getBlockState(targetBlock);
		if (targetState.isAir()) {
			return null;
		}
		if (isSunStrikePassThrough(level, targetBlock, targetState)) {
			return findSurfaceBlock(level, targetBlock.below());
		}

		if (targetState.getCollisionShape(level, targetBlock).isEmpty()) {
			return null;
		}

		BlockPos surface = targetBlock.above();
		for (int guard = 0; guard < 48; guard++) {
			BlockState surfaceState = level.getBlockState(surface);
			if (surfaceState.isAir()) {
				return targetBlock;
			}
			if (!isSunStrikePassThrough(level, surface, surfaceState)) {
				return null;
			}
			surface = surface.above();
		}
		return null;
	}

	/**
	 * Blocks the sun strike ray looks through: air, plant-like blocks, vegetation, and replaceable
	 * blocks with no collision.
	 */
	private static boolean isSunStrikePassThrough(ServerLevel level, BlockPos pos, BlockState state) {
		if (state.isAir() || isPlantLike(state) || isTargetVegetation(state)) {
			return true;
		}
		return state.canBeReplaced() && state.getCollisionShape(level, pos).isEmpty();
	}

	/**
	 * Matches flower tags, common plant block classes and, failing those, the registry path. A
	 * path containing grass, flower, fern, foliage or plant counts, except grass_block and paths
	 * ending in _grass_block, so tall_grass matches and grass_block does not. Unlike isPlantLike,
	 * it has no leaves checks.
	 */
	private static boolean isTargetVegetation(BlockState state) {
		Block block = state.getBlock();
		if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.SMALL_FLOWERS) || state.is(BlockTags.TALL_FLOWERS)) {
			return true;
		}
		if (block instanceof BushBlock || block instanceof FlowerBlock || block instanceof DoublePlantBlock
			|| block instanceof SaplingBlock || block instanceof VineBlock || block instanceof CropBlock) {
			return true;
		}
		String path = BuiltInRegistries.BLOCK.getKey(block).getPath().toLowerCase(Locale.ROOT);
		return (path.contains("grass") && !path.equals("grass_block") && !path.endsWith("_grass_block")) || path.contains("flower")
			|| path.contains("fern") || path.contains("foliage") || path.contains("plant");
	}

	/**
	 * Wider than isTargetVegetation: it adds the saplings and leaves tags and LeavesBlock. As a
	 * result, leaves are skipped by findSurfaceBlock and by the ice wall scan.
	 */
	private static boolean isPlantLike(BlockState state) {
		Block block = state.getBlock();
		if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.SMALL_FLOWERS) || state.is(BlockTags.TALL_FLOWERS) || state.is(BlockTags.SAPLINGS)) {
			return true;
		}
		if (state.is(BlockTags.LEAVES)) {
			return true;
		}
		if (block instanceof BushBlock || block instanceof FlowerBlock || block instanceof DoublePlantBlock || block instanceof SaplingBlock
			|| block instanceof LeavesBlock || block instanceof VineBlock || block instanceof CropBlock) {
			return true;
		}
		String path = BuiltInRegistries.BLOCK.getKey(block).getPath().toLowerCase(Locale.ROOT);
		return (path.contains("grass") && !path.equals("grass_block") && !path.endsWith("_grass_block")) || path.contains("flower")
			|| path.contains("fern") || path.contains("foliage") || path.contains("plant");
	}

	/**
	 * Scans straight down from start, clamped to the top build height, for at most 32 blocks or
	 * until the world bottom. It returns the first non-air block with a collision shape, passing
	 * over light blocks and plant-like blocks, leaves included. Starting at y 70, it checks 70
	 * down to 39 and returns null if none of them qualify.
	 */
	private static BlockPos findSurfaceBlock(ServerLevel level, BlockPos start) {
		int minY = level.getMinBuildHeight();
		int maxY = level.getMaxBuildHeight() - 1;
		int y = Math.min(start.getY(), maxY);

		for (int scanned = 0; scanned < 32 && y >= minY; scanned++, y--) {
			BlockPos pos = new BlockPos(start.getX(), y, start.getZ());
			BlockState state = level.getBlockState(pos);
			if (state.is(Blocks.LIGHT) || isPlantLike(state)) {
				continue;
			}
			if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
				return pos;
			}
		}
		return null;
	}

	/**
	 * Maps a spell name to its stored start tick. Refresher gives its absolute ready tick instead,
	 * and an unknown name gives 0.
	 */
	private static long getSpellCooldownStart(PlayerCooldownData cd, String spell) {
		return switch (spell) {
			case "cold_snap" -> cd.coldSnap;
			case "ghost_walk" -> cd.ghostWalk;
			case "ice_wall" -> cd.iceWall;
			case "tornado" -> cd.tornado;
			case "emp" -> cd.emp;
			case "alacrity" -> cd.alacrity;
			case "sun_strike" -> cd.sunStrike;
			case "chaos_meteor" -> cd.chaosMeteor;
			case "deafening_blast" -> cd.deafeningBlast;
			case "refresher" -> cd.refresherUntil;
			default -> 0L;
		};
	}

	/**
	 * Stores the cast tick for the named spell; for refresher, it stores the tick it becomes ready
	 * again, 600 ticks later.
	 */
	private static void setSpellCooldownStart(PlayerCooldownData cd, String spell, long gameTime) {
		switch (spell) {
			case "cold_snap" -> cd.coldSnap = gameTime;
			case "ghost_walk" -> cd.ghostWalk = gameTime;
			case "ice_wall" -> cd.iceWall = gameTime;
			case "tornado" -> cd.tornado = gameTime;
			case "emp" -> cd.emp = gameTime;
			case "alacrity" -> cd.alacrity = gameTime;
			case "sun_strike" -> cd.sunStrike = gameTime;
			case "chaos_meteor" -> cd.chaosMeteor = gameTime;
			case "deafening_blast" -> cd.deafeningBlast = gameTime;
			case "refresher" -> cd.refresherUntil = gameTime + SPELL_COOLDOWN_TICKS;
			default -> {
			}
		}
	}

	/**
	 * Short label sent with the seconds in CooldownNotifyPacket. An unknown spell gets ?.
	 */
	private static String cooldownLabel(String spell) {
		return switch (spell) {
			case "cold_snap" -> "C";
			case "ghost_walk" -> "G";
			case "ice_wall" -> "I";
			case "tornado" -> "T";
			case "emp" -> "E";
			case "alacrity" -> "A";
			case "sun_strike" -> "S";
			case "refresher" -> "R";
			case "chaos_meteor" -> "M";
			case "deafening_blast" -> "B";
			default -> "?";
		};
	}

	private static boolean hasEffect(ServerPlayer player, Holder<MobEffect> effect) {
		return player.hasEffect(effect);
	}

	/**
	 * In survival, the spell hits the single melee target in reach and does nothing without one.
	 * In other game modes, it hits every living entity except the caster in a box that runs from 2
	 * below to 3 above point and 2 to each side.
	 */
	private static void coldSnap(ServerPlayer player, ServerLevel level, Vec3 point) {
		if (player.gameMode.getGameModeForPlayer() == GameType.SURVIVAL) {
			LivingEntity target = resolveMeleeTarget(player);
			if (target == null) {
				return;
			}
			applyColdSnapToTarget(level, target);
			level.sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + 1.0D, target.getZ(), 60, 0.35D, 0.45D, 0.35D, 0.05D);
			return;
		}
		AABB area = new AABB(point.x - 2.0D, point.y - 2.0D, point.z - 2.0D, point.x + 2.0D, point.y + 3.0D, point.z + 2.0D);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
			if (entity == player) {
				continue;
			}
			applyColdSnapToTarget(level, entity);
		}
		level.sendParticles(ParticleTypes.SNOWFLAKE, point.x, point.y + 1.0D, point.z, 60, 2.0D, 1.0D, 2.0D, 0.05D);
	}

	/**
	 * Deals 6 magic damage at once and schedules four 60 tick cycles. Ticks 0 to 19 of each cycle
	 * zero the entity's motion every tick, tick 20 adds slowness amplifier 255 for 40 ticks, and
	 * tick 59 zeroes motion once more, so the last step runs at tick 239. The generation captured
	 * here lets a later cold snap or a tornado lift cancel every step still pending.
	 */
	private static void applyColdSnapToTarget(ServerLevel level, LivingEntity entity) {
		UUID entityId = entity.getUUID();
		// merge starts the counter at 1, adds 1 on each later call and returns the new value.
		final long generation = COLD_SNAP_GENERATIONS.merge(entityId, 1L, Long::sum);
		for (int cycle = 0; cycle < 4; cycle++) {
			final int start = cycle * 60;
			for (int tick = 0; tick < 20; tick++) {
				DelayedTaskManager.schedule(start + tick, () -> {
					if (entity.isAlive() && COLD_SNAP_GENERATIONS.getOrDefault(entityId, 0L) == generation) {
						entity.setDeltaMovement(Vec3.ZERO);
						entity.hurtMarked = true;
					}
				});
			}

			DelayedTaskManager.schedule(start + 20, () -> {
				if (entity.isAlive() && COLD_SNAP_GENERATIONS.getOrDefault(entityId, 0L) == generation) {
					entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 255, false, false, false));
				}
			});

			DelayedTaskManager.schedule(start + 59, () -> {
				if (entity.isAlive() && COLD_SNAP_GENERATIONS.getOrDefault(entityId, 0L) == generation) {
					entity.setDeltaMovement(Vec3.ZERO);
				}
			});
		}
		entity.hurt(level.damageSources().magic(), 6.0F);
	}

	/**
	 * Gives the caster 300 ticks of invisibility. It slows every other living entity within 5
	 * blocks of the caster's box with amplifier 2 for 100 ticks.
	 */
	private static void ghostWalk(ServerPlayer player, ServerLevel level) {
		player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 300, 0, false, false, true));
		AABB slowArea = player.getBoundingBox().inflate(5.0D);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, slowArea)) {
			if (entity == player) {
				continue;
			}
			entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
		}
		level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 1.0D, player.getZ(), 50, 1.5D, 1.0D, 1.5D, 0.03D);
	}

	private static void iceWall(ServerPlayer player, ServerLevel level, Vec3 point) {
		Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		// Looking straight up or down leaves no horizontal direction, so +X is used to orient the
		// wall.
		if (look.lengthSqr() < 0.001D) {
			look = new Vec3(1.0D, 0.0D, 0.0D);
		}
		Vec3 dir = look.normalize();
		// Perpendicular to the horizontal look, so the wall runs across the caster's view.
		Vec3 side = new Vec3(-dir.z, 0.0D, dir.x);

		// Nine columns at -4 to 4 blocks along the side vector, centred on point.
		for (int i = -4; i <= 4; i++) {
			double sx = point.x + side.x * i;
			double sz = point.z + side.z * i;
			// Each column is scanned down from point's block height to the world bottom for the
			// first solid block that is neither light nor plant-like.
			int top = Math.min(level.getMaxBuildHeight() - 1, (int) Math.floor(point.y));
			BlockPos wallPos = null;
			for (int y = top; y >= level.getMinBuildHeight(); y--) {
				BlockPos check = BlockPos.containing(sx, y, sz);
				BlockState state = level.getBlockState(check);
				if (!state.is(Blocks.LIGHT) && !isPlantLike(state) && !state.isAir() && !state.getCollisionShape(level, check).isEmpty()) {
					wallPos = check;
					break;
				}
			}
			if (wallPos != null) {
				BlockPos abovePos = wallPos.above();
				BlockState aboveState = level.getBlockState(abovePos);
				// The wall block is placed on top only where the space is air, light, a plant or
				// an earlier ice wall, so other blocks are left in place. Flag 3 updates
				// neighbours and sends the change to clients.
				if (aboveState.isAir() || aboveState.is(Blocks.LIGHT) || isPlantLike(aboveState) || aboveState.is(ModBlocks.ICE_WALL.get())) {
					level.setBlock(abovePos, ModBlocks.ICE_WALL.get().defaultBlockState(), 3);
					ICE_WALL_OWNERS.put(abovePos.immutable(), player.getUUID());
				}
			}
		}

		level.sendParticles(ParticleTypes.SNOWFLAKE, point.x, point.y + 1.0D, point.z, 80, 4.0D, 1.0D, 1.0D, 0.05D);
	}

	/**
	 * True when the entity's box overlaps an ice wall block whose recorded owner is not this
	 * entity. A wall block with no recorded owner counts as foreign.
	 */
	private static boolean isInsideIceWall(LivingEntity entity) {
		if (entity == null || entity.isRemoved()) {
			return false;
		}

		// Finds the block range the box covers. Max edges are moved inward so a box ending exactly
		// on a block boundary does not count the next block; for example, maxX 3.0 gives block 2.
		BlockPos min = new BlockPos(
				(int) Math.floor(entity.getBoundingBox().minX),
				(int) Math.floor(entity.getBoundingBox().minY),
				(int) Math.floor(entity.getBoundingBox().minZ)
		);
		BlockPos max = new BlockPos(
				(int) Math.floor(entity.getBoundingBox().maxX - 0.00001D),
				(int) Math.floor(entity.getBoundingBox().maxY - 0.00001D),
				(int) Math.floor(entity.getBoundingBox().maxZ - 0.00001D)
		);

		for (int x = min.getX(); x <= max.getX(); x++) {
			for (int y = min.getY(); y <= max.getY(); y++) {
				for (int z = min.getZ(); z <= max.getZ(); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					if (entity.level().getBlockState(pos).is(ModBlocks.ICE_WALL.get())) {
						UUID owner = ICE_WALL_OWNERS.get(pos);
						if (!entity.getUUID().equals(owner)) {
							return true;
						}
					}
					else {
						// A covered position that no longer holds an ice wall has its owner entry
						// dropped.
						ICE_WALL_OWNERS.remove(pos);
					}
				}
			}
		}
		return false;
	}

	/**
	 * If another control already holds the entity, its flag is already forced on, so the original
	 * saved by that control is returned instead. Tornado is checked first, then blast, then EMP.
	 */
	private static boolean captureOriginalNoGravity(LivingEntity entity) {
		TornadoLift tornado = TORNADO_VICTIMS.get(entity.getUUID());
		if (tornado != null) {
			return tornado.originalNoGravity;
		}
		BlastControl blast = BLAST_CONTROLS.get(entity.getUUID());
		if (blast != null) {
			return blast.originalNoGravity;
		}
		EmpControl emp = EMP_CONTROLS.get(entity.getUUID());
		if (emp != null) {
			return emp.originalNoGravity;
		}
		return entity.isNoGravity();
	}

	/**
	 * Same lookup for the no-AI flag; an entity that is not a Mob counts as false.
	 */
	private static boolean captureOriginalNoAi(LivingEntity entity) {
		TornadoLift tornado = TORNADO_VICTIMS.get(entity.getUUID());
		if (tornado != null) {
			return tornado.originalNoAi;
		}
		BlastControl blast = BLAST_CONTROLS.get(entity.getUUID());
		if (blast != null) {
			return blast.originalNoAi;
		}
		EmpControl emp = EMP_CONTROLS.get(entity.getUUID());
		if (emp != null) {
			return emp.originalNoAi;
		}
		return entity instanceof Mob mob && mob.isNoAi();
	}

	/**
	 * Releases use this to decide whether the original flags may be restored; while any of the
	 * three maps still holds the entity, the flags stay forced.
	 */
	private static boolean hasOtherMovementControl(LivingEntity entity) {
		UUID id = entity.getUUID();
		return TORNADO_VICTIMS.containsKey(id) || BLAST_CONTROLS.containsKey(id) || EMP_CONTROLS.containsKey(id);
	}

	/**
	 * Per-entity tick for living entities. It drops blast and EMP control from lifted entities,
	 * applies or clears ice wall effects on the server side, and places a blast-held entity along
	 * its push line.
	 */
	public static void tickControlledEntity(Entity entity) {
		if (!(entity instanceof LivingEntity living) || entity.isRemoved()) {
			return;
		}

		if (TORNADO_VICTIMS.containsKey(living.getUUID())) {
			cancelBlastControlForTornado(living);
			cancelEmpPullForTornado(living);
		}

		// On the client side insideWall is false, so no ice wall effects are added there.
		boolean insideWall = !living.level().isClientSide() && isInsideIceWall(living);
		long now = living.level().getGameTime();
		boolean tornadoSuppressedIceWall = Boolean.TRUE.equals(TORNADO_ICE_SUPPRESS.get(living.getUUID()));
		// Tornado suppression lasts only while the entity stays inside a wall. Once it leaves, the
		// mark is cleared, and entering a wall again brings the effects back.
		if (tornadoSuppressedIceWall && !insideWall) {
			TORNADO_ICE_SUPPRESS.remove(living.getUUID());
			tornadoSuppressedIceWall = false;
		}
		// Slowness lasts 3 ticks and is re-added on every tick inside, so it ends soon after
		// leaving. Weakness lasts 100 ticks, and its end tick is recorded so a tornado can clear
		// it.
		if (insideWall && !tornadoSuppressedIceWall) {
			living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 3, 4, false, false, true));
			living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, false, true));
			ICE_WALL_WEAKNESS_UNTIL.put(living.getUUID(), now + 100L);
		}
		else {
			// The two-argument remove keeps any newer end tick written in the meantime.
			Long until = ICE_WALL_WEAKNESS_UNTIL.get(living.getUUID());
			if (until != null && now >= until) {
				ICE_WALL_WEAKNESS_UNTIL.remove(living.getUUID(), until);
			}
		}

		BlastControl blast = BLAST_CONTROLS.get(living.getUUID());
		if (blast == null) {
			return;
		}

		// The push ends at its end tick or when the victim is dying; releaseBlastControl restores
		// the flags and applies weakness.
		if (now >= blast.endTick || living.isDeadOrDying()) {
			releaseBlastControl(living.getUUID());
			return;
		}

		// Position comes from elapsed time, not from adding a step each tick. With pushSpeed 0.5,
		// ten ticks after the start the victim is 5 blocks from the contact point along the push
		// direction, at the contact point's Y.
		double traveled = Math.max(0L, now - blast.startTick) * blast.pushSpeed;
		Vec3 end = blast.contactPoint.add(blast.pushDirection.scale(traveled));
		living.setNoGravity(true);
		if (living instanceof Mob mob) {
			mob.setNoAi(true);
		}
		living.setPos(end.x, blast.contactPoint.y, end.z);
		living.setDeltaMovement(Vec3.ZERO);
		living.hurtMarked = true;
	}

	/**
	 * Handles what tickControlledEntity does not. It first releases blast controls whose entity is
	 * gone, dying, client-side or expired. It then removes each expired EMP field, or else
	 * captures entities for it and pulls them. Each loop walks a snapshot copy, so releases made
	 * during the loop do not change what it visits.
	 */
	public static void tickBlastControls() {
		for (BlastControl blast : List.copyOf(BLAST_CONTROLS.values())) {
			LivingEntity entity = blast.entity;
			if (entity == null || entity.isRemoved() || entity.level().isClientSide() || entity.level().getGameTime() >= blast.endTick || entity.isDeadOrDying()) {
				releaseBlastControl(blast.entityId);
			}
		}

		for (EmpField field : List.copyOf(EMP_FIELDS.values())) {
			ServerLevel level = field.level;
			long now = level.getGameTime();
			// An expired field releases every EMP control carrying its owner's UUID.
			if (now >= field.endTick) {
				EMP_FIELDS.remove(field.ownerUuid, field);
				for (EmpControl control : List.copyOf(EMP_CONTROLS.values())) {
					if (field.ownerUuid.equals(control.ownerUuid)) {
						releaseEmpControl(control.entityId);
					}
				}
				continue;
			}

			// The owner is excluded from capture when it is found in this level; otherwise
			// getEntity gives null and nothing is excluded by identity.
			Entity owner = level.getEntity(field.ownerUuid);
			AABB area = new AABB(
					field.center.x - EMP_RADIUS_XZ,
					field.center.y - EMP_RADIUS_Y,
					field.center.z - EMP_RADIUS_XZ,
					field.center.x + EMP_RADIUS_XZ,
					field.center.y + EMP_RADIUS_Y,
					field.center.z + EMP_RADIUS_XZ
			);
			for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
				if (entity == owner || !entity.isAlive()) {
					continue;
				}
				// A victim freed from this owner's pull by a tornado stays free until that pull's
				// original end tick.
				if (isEmpSuppressedByTornado(entity.getUUID(), field.ownerUuid, now)) {
					continue;
				}
				// A victim is not captured during a tornado suppression window, and an expired
				// mark is removed here.
				Long tornadoBlockedUntil = TORNADO_CONTROL_SUPPRESS_UNTIL.get(entity.getUUID());
				if (tornadoBlockedUntil != null) {
					if (now < tornadoBlockedUntil) {
						continue;
					}
					TORNADO_CONTROL_SUPPRESS_UNTIL.remove(entity.getUUID(), tornadoBlockedUntil);
				}
				// putIfAbsent leaves an entity already pulled by another owner with that owner.
				// Saving the flags through the capture helpers means an entity already pushed by a
				// blast keeps its true originals.
				EMP_CONTROLS.putIfAbsent(entity.getUUID(), new EmpControl(entity, field.ownerUuid, field.center, field.endTick, captureOriginalNoGravity(entity), captureOriginalNoAi(entity)));
			}

			// Pulled entities keep moving after they leave the capture box, until the control's
			// end tick.
			for (EmpControl control : List.copyOf(EMP_CONTROLS.values())) {
				if (!field.ownerUuid.equals(control.ownerUuid)) {
					continue;
				}
				if (now >= control.endTick || control.entity == null || control.entity.isRemoved()) {
					releaseEmpControl(control.entityId);
					continue;
				}
				LivingEntity entity = control.entity;
				Vec3 delta = field.center.subtract(entity.position());
				Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
				double length = horizontal.length();
				if (length > 0.0001D) {
					// Moves at most 0.12 blocks per tick horizontally and lands exactly on the
					// centre when closer than that; an entity 6 blocks away arrives after 50
					// ticks. Y is left unchanged, and gravity stays off while pulled.
					Vec3 step = horizontal.scale(Math.min(EMP_PULL_SPEED, length) / length);
					entity.setPos(entity.getX() + step.x, entity.getY(), entity.getZ() + step.z);
				}
				entity.setNoGravity(true);
				if (entity instanceof Mob mob) {
					mob.setNoAi(true);
				}
				entity.setDeltaMovement(Vec3.ZERO);
				entity.hurtMarked = true;
			}
		}
	}

	/**
	 * Short form: the push starts at the target's own position and lasts
	 * BLAST_NORMAL_CONTROL_TICKS, 40 ticks.
	 */
	public static void applyBlastControl(LivingEntity target, UUID ownerUuid, Vec3 direction) {
		applyBlastControl(target, ownerUuid, target == null ? Vec3.ZERO : target.position(), direction, BLAST_NORMAL_CONTROL_TICKS);
	}

	/**
	 * Starts a blast push unless the target is gone, inside a tornado suppression window or
	 * already being pushed. The horizontal part of direction gives both the push direction and the
	 * speed per tick, so (0.3, 0, 0.4) pushes along (0.6, 0, 0.8) at 0.5 blocks per tick. A
	 * horizontal part shorter than 0.001 pushes along +X at that tiny speed.
	 */
	public static void applyBlastControl(LivingEntity target, UUID ownerUuid, Vec3 sourceCenter, Vec3 direction, int durationTicks) {
		if (target == null || target.isRemoved()) {
			return;
		}
		long now = target.level().getGameTime();
		Long tornadoBlockedUntil = TORNADO_CONTROL_SUPPRESS_UNTIL.get(target.getUUID());
		if (tornadoBlockedUntil != null) {
			if (now < tornadoBlockedUntil) {
				return;
			}
			TORNADO_CONTROL_SUPPRESS_UNTIL.remove(target.getUUID(), tornadoBlockedUntil);
		}
		BLAST_CONTROLS.computeIfAbsent(target.getUUID(), ignored -> {
			Vec3 pushDirection = new Vec3(direction.x, 0.0D, direction.z);
			if (pushDirection.lengthSqr() < 1.0E-6D) {
				pushDirection = new Vec3(1.0D, 0.0D, 0.0D);
			} else {
				pushDirection = pushDirection.normalize();
			}
			double speed = Math.max(0.0D, direction.horizontalDistance());
			return new BlastControl(target, ownerUuid, now, now + durationTicks, sourceCenter, pushDirection, speed, captureOriginalNoGravity(target), captureOriginalNoAi(target));
		});
	}

	/**
	 * Removes a blast push when a tornado takes over. It restores the saved flags only if no other
	 * control still holds the entity and stops its motion. Unlike releaseBlastControl, it adds no
	 * weakness.
	 */
	private static void cancelBlastControlForTornado(LivingEntity entity) {
		if (entity == null) {
			return;
		}

		BlastControl blast = BLAST_CONTROLS.remove(entity.getUUID());
		if (blast == null) {
			return;
		}

		if (!hasOtherMovementControl(entity)) {
			entity.setNoGravity(blast.originalNoGravity);
			if (entity instanceof Mob mob) {
				mob.setNoAi(blast.originalNoAi);
			}
		}
		entity.setDeltaMovement(Vec3.ZERO);
		entity.hurtMarked = true;
	}

	/**
	 * True while a tornado has freed this victim from this owner's pull and that pull's end tick
	 * has not yet come. Expired entries are removed, and the inner map is removed once it is
	 * empty.
	 */
	private static boolean isEmpSuppressedByTornado(UUID victim, UUID empOwner, long now) {
		Map<UUID, Long> bySource = EMP_TORNADO_SUPPRESS.get(victim);
		if (bySource == null) {
			return false;
		}
		Long until = bySource.get(empOwner);
		if (until == null) {
			return false;
		}
		if (now >= until) {
			bySource.remove(empOwner, until);
			if (bySource.isEmpty()) {
				EMP_TORNADO_SUPPRESS.remove(victim, bySource);
			}
			return false;
		}
		return true;
	}

	/**
	 * Cancels an EMP pull when a tornado takes over and records the pull's owner and end tick.
	 * Without this record, the still-active field would capture the victim again on its next tick.
	 */
	private static void cancelEmpPullForTornado(LivingEntity entity) {
		if (entity == null) {
			return;
		}
		EmpControl control = EMP_CONTROLS.remove(entity.getUUID());
		if (control == null) {
			return;
		}

		EMP_TORNADO_SUPPRESS.computeIfAbsent(entity.getUUID(), ignored -> new ConcurrentHashMap<>())
				.put(control.ownerUuid, control.endTick);

		if (!hasOtherMovementControl(entity)) {
			entity.setNoGravity(control.originalNoGravity);
			if (entity instanceof Mob mob) {
				mob.setNoAi(control.originalNoAi);
			}
		}
		entity.setDeltaMovement(Vec3.ZERO);
		entity.hurtMarked = true;
	}

	/**
	 * Clears what would fight a tornado lift before it starts. It raises the cold snap generation,
	 * removes strong slowness, clears ice wall weakness, marks ice wall suppression, and cancels
	 * blast and EMP control.
	 */
	private static void clearTornadoConflictingEffects(LivingEntity entity, long now) {
		if (entity == null) {
			return;
		}

		COLD_SNAP_GENERATIONS.merge(entity.getUUID(), 1L, Long::sum);
		MobEffectInstance cold = entity.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
		// Amplifier 4 or more covers the ice wall slowness (4) and the cold snap slowness (255);
		// ghost walk's amplifier 2 and EMP's amplifier 1 remain.
		if (cold != null && cold.getAmplifier() >= 4) {
			entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		}

		// Weakness is removed only when an ice wall end tick is recorded for the entity.
		if (ICE_WALL_WEAKNESS_UNTIL.remove(entity.getUUID()) != null) {
			entity.removeEffect(MobEffects.WEAKNESS);
			TORNADO_ICE_SUPPRESS.put(entity.getUUID(), Boolean.TRUE);
		}
		// Also marks an entity standing in a foreign wall right now even without recorded
		// weakness, so tickControlledEntity does not reapply the wall effects while it is lifted.
		if (isInsideIceWall(entity)) {
			TORNADO_ICE_SUPPRESS.put(entity.getUUID(), Boolean.TRUE);
		}
		cancelBlastControlForTornado(entity);
		cancelEmpPullForTornado(entity);
		entity.setDeltaMovement(Vec3.ZERO);
		entity.hurtMarked = true;
	}

	/**
	 * Ends a blast push. It removes the record, restores the saved flags if no other control holds
	 * the entity, stops its motion and adds 300 ticks of weakness. A removed entity is only
	 * dropped from the map.
	 */
	private static void releaseBlastControl(UUID entityId) {
		BlastControl control = BLAST_CONTROLS.remove(entityId);
		if (control == null) {
			return;
		}

		LivingEntity entity = control.entity;
		if (entity == null || entity.isRemoved()) {
			return;
		}

		if (!hasOtherMovementControl(entity)) {
			entity.setNoGravity(control.originalNoGravity);
			if (entity instanceof Mob mob) {
				mob.setNoAi(control.originalNoAi);
			}
		}
		entity.setDeltaMovement(Vec3.ZERO);
		entity.hurtMarked = true;
		entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 0, false, true, true));
	}

	/**
	 * True while a push record exists, which includes the tick it expires on, until
	 * tickBlastControls or tickControlledEntity releases it.
	 */
	public static boolean isBlastLocked(Entity entity) {
		return entity != null && BLAST_CONTROLS.containsKey(entity.getUUID());
	}

	/**
	 * Pull area of one upgraded EMP cast: its owner, its level, its centre and the game tick at
	 * which it stops.
	 */
	private static final class EmpField {
		final UUID ownerUuid;
		final ServerLevel level;
		final Vec3 center;
		final long endTick;

		EmpField(UUID ownerUuid, ServerLevel level, Vec3 center, long endTick) {
			this.ownerUuid = ownerUuid;
			this.level = level;
			this.center = center;
			this.endTick = endTick;
		}
	}

	/**
	 * Pull record for one entity held by an EMP field, with the no-gravity and no-AI flags to
	 * restore on release.
	 */
	private static final class EmpControl {
		final UUID entityId;
		final LivingEntity entity;
		final UUID ownerUuid;
		final Vec3 center;
		final long endTick;
		final boolean originalNoGravity;
		final boolean originalNoAi;

		EmpControl(LivingEntity entity, UUID ownerUuid, Vec3 center, long endTick, boolean originalNoGravity, boolean originalNoAi) {
			this.entityId = entity.getUUID();
			this.entity = entity;
			this.ownerUuid = ownerUuid;
			this.center = center;
			this.endTick = endTick;
			this.originalNoGravity = originalNoGravity;
			this.originalNoAi = originalNoAi;
		}
	}

	/**
	 * Push record for one entity hit by deafening blast. tickControlledEntity derives its position
	 * each tick from startTick, contactPoint, pushDirection and pushSpeed.
	 */
	private static final class BlastControl {
		final UUID entityId;
		final LivingEntity entity;
		final UUID ownerUuid;
		final long startTick;
		final long endTick;
		final Vec3 contactPoint;
		final Vec3 pushDirection;
		final double pushSpeed;
		final boolean originalNoGravity;
		final boolean originalNoAi;

		BlastControl(LivingEntity entity, UUID ownerUuid, long startTick, long endTick, Vec3 contactPoint, Vec3 pushDirection, double pushSpeed, boolean originalNoGravity, boolean originalNoAi) {
			this.entityId = entity.getUUID();
			this.entity = entity;
			this.ownerUuid = ownerUuid;
			this.startTick = startTick;
			this.endTick = endTick;
			this.contactPoint = contactPoint;
			this.pushDirection = pushDirection;
			this.pushSpeed = pushSpeed;
			this.originalNoGravity = originalNoGravity;
			this.originalNoAi = originalNoAi;
		}
	}

	/**
	 * Sends a tornado forward from point along the caster's horizontal look at one third of a
	 * block per tick. A check runs every second tick from 0 to 44, so the last box is 44 / 3 ≈
	 * 14.7 blocks out. Each box is 8 blocks wide and spans 1 below to 10 above the path. Entities
	 * inside are lifted; on ticks 0, 10, 20, 30 and 40 they also take 3 magic damage, whether or
	 * not they are already lifted.
	 */
	private static void tornado(ServerPlayer player, ServerLevel level, Vec3 point) {
		Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (look.lengthSqr() < 0.001D) {
			look = new Vec3(0.0D, 0.0D, 1.0D);
		}
		Vec3 dir = look.normalize();
		Vec3 step = dir.scale(1.0D / 3.0D);

		spawnVisual(level, SpellVisualEntity.TORNADO, point, 1.0F, getTornadoLiftTicks(), step, true);

		for (int tick = 0; tick < 45; tick += 2) {
			final int t = tick;
			DelayedTaskManager.schedule(t, () -> {
				Vec3 current = point.add(dir.scale(1.0D / 3.0D * t));
				AABB area = new AABB(current.x - 4.0D, current.y - 1.0D, current.z - 4.0D, current.x + 4.0D, current.y + 10.0D, current.z + 4.0D);
				for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
					if (entity == player || entity.isDeadOrDying()) {
						continue;
					}
					startTornadoLift(entity, level.getGameTime(), current.y);
					if (t % 10 == 0) {
						entity.hurt(level.damageSources().magic(), 3.0F);
					}
				}
			});
		}
	}

	/**
	 * Locks an entity into a lift unless it is already lifted. It records the suppression window,
	 * saves the original flags, clears conflicting effects and schedules the release after the
	 * lift length. The target height is 13 blocks above the tornado's path, or the entity's
	 * current height if that is higher.
	 */
	private static void startTornadoLift(LivingEntity entity, long now, double tornadoY) {
		if (TORNADO_VICTIMS.get(entity.getUUID()) != null) {
			return;
		}
		long until = now + getTornadoLiftTicks();
		TORNADO_CONTROL_SUPPRESS_UNTIL.put(entity.getUUID(), until);
		// Flags are captured before clearTornadoConflictingEffects because that call can cancel a
		// blast or EMP control whose saved originals must be kept.
		boolean originalNoGravity = captureOriginalNoGravity(entity);
		boolean originalNoAi = captureOriginalNoAi(entity);
		clearTornadoConflictingEffects(entity, now);
		UUID entityId = entity.getUUID();
		double targetY = Math.max(entity.getY(), tornadoY + TORNADO_RISE_HEIGHT);
		TORNADO_VICTIMS.put(entityId, new TornadoLift(
				entity,
				now,
				until,
				entity.getX(),
				entity.getY(),
				entity.getZ(),
				targetY,
				entity.getYRot(),
				entity.getXRot(),
				originalNoGravity,
				originalNoAi
		));
		// Both this scheduled release and the end tick check in tickTornadoVictims call
		// releaseTornadoVictim; whichever runs second finds no record and returns.
		DelayedTaskManager.schedule(getTornadoLiftTicks(), () -> releaseTornadoVictim(entityId));

		entity.setNoGravity(true);
		if (entity instanceof Mob mob) {
			mob.setNoAi(true);
		}
		entity.setDeltaMovement(Vec3.ZERO);
		entity.hurtMarked = true;
	}

	/**
	 * Ends a lift. It cancels any blast or EMP control and restores the flags saved at lift start,
	 * then drops the entity with a small downward speed and a fall distance preset to 13.
	 */
	private static void releaseTornadoVictim(UUID entityId) {
		TornadoLift lift = TORNADO_VICTIMS.remove(entityId);
		TORNADO_CONTROL_SUPPRESS_UNTIL.remove(entityId);
		if (lift == null) {
			return;
		}
		LivingEntity entity = lift.entity;
		if (entity == null || entity.isRemoved()) {
			return;
		}
		cancelBlastControlForTornado(entity);
		cancelEmpPullForTornado(entity);
		entity.setNoGravity(lift.originalNoGravity);
		if (entity instanceof Mob mob) {
			mob.setNoAi(lift.originalNoAi);
		}
		entity.setDeltaMovement(new Vec3(0.0D, -0.08D, 0.0D));
		entity.resetFallDistance();
		entity.setOnGround(false);
		entity.fallDistance = 13.0F;
		entity.hurtMarked = true;
	}

	/**
	 * On each call, puts every lifted entity at its locked X and Z with its locked yaw and pitch.
	 * Y rises along a straight climb over TORNADO_RISE_TICKS and then holds at the top until the
	 * end tick. Entries whose entity is gone or on the client side are dropped without restoring
	 * flags.
	 */
	public static void tickTornadoVictims() {
		if (TORNADO_VICTIMS.isEmpty()) {
			return;
		}

		for (Map.Entry<UUID, TornadoLift> entry : TORNADO_VICTIMS.entrySet()) {
			TornadoLift lift = entry.getValue();
			LivingEntity entity = lift.entity;
			if (entity == null || entity.isRemoved() || entity.level().isClientSide()) {
				TORNADO_VICTIMS.remove(entry.getKey(), lift);
				continue;
			}

			long now = entity.level().getGameTime();
			if (now >= lift.endTick) {
				releaseTornadoVictim(entry.getKey());
				continue;
			}

			long elapsed = Math.max(0L, now - lift.startTick);
			double riseTotal = Math.max(0.0D, lift.targetY - lift.lockY);
			double riseSpeed = riseTotal / Math.max(1, TORNADO_RISE_TICKS);
			// For example, lockY 64 and targetY 77 give riseSpeed 13 / 12 ≈ 1.08. The entity is
			// set to about 65.08 at elapsed 0 and reaches 77 at elapsed 11, where min holds it.
			double targetNextY = lift.lockY + Math.min(riseTotal, (elapsed + 1) * riseSpeed);
			// Vertical motion equals the climb speed during the climb and is zero while the entity
			// is held at the top.
			double clientMotionY = elapsed < TORNADO_RISE_TICKS ? riseSpeed : 0.0D;
			entity.setPos(lift.lockX, targetNextY, lift.lockZ);
			entity.setDeltaMovement(0.0D, clientMotionY, 0.0D);
			entity.setOnGround(false);
			entity.hurtMarked = true;
			entity.setYRot(lift.lockYaw);
			entity.setXRot(lift.lockPitch);
			if (entity instanceof Mob mob) {
				mob.setNoAi(true);
			}
		}
	}

	/**
	 * True from the start of a lift until releaseTornadoVictim, or the cleanup in
	 * tickTornadoVictims, removes its record.
	 */
	public static boolean isTornadoLocked(Entity entity) {
		return entity != null && TORNADO_VICTIMS.containsKey(entity.getUUID());
	}

	/**
	 * Lift record for one entity: its locked position and rotation, the height it climbs to, its
	 * start and end ticks, and the flags to restore on release.
	 */
	private static final class TornadoLift {
		final LivingEntity entity;
		final long startTick;
		volatile long endTick;
		final double lockX;
		final double lockY;
		final double lockZ;
		final double targetY;
		final float lockYaw;
		final float lockPitch;
		final boolean originalNoGravity;
		final boolean originalNoAi;

		TornadoLift(LivingEntity entity, long startTick, long endTick, double lockX, double lockY, double lockZ, double targetY, float lockYaw, float lockPitch, boolean originalNoGravity, boolean originalNoAi) {
			this.entity = entity;
			this.startTick = startTick;
			this.endTick = endTick;
			this.lockX = lockX;
			this.lockY = lockY;
			this.lockZ = lockZ;
			this.targetY = targetY;
			this.lockYaw = lockYaw;
			this.lockPitch = lockPitch;
			this.originalNoGravity = originalNoGravity;
			this.originalNoAi = originalNoAi;
		}
	}

	/**
	 * Casts an EMP at point with a 24 block cube as its area. With the AGHANIM_SHARD effect, it
	 * also registers an EmpField so tickBlastControls pulls entities toward point until the end
	 * tick. Eleven scheduled stages grow the particles and break fragile blocks, and a final task
	 * at the end tick deals the damage.
	 */
	private static void emp(ServerPlayer player, ServerLevel level, Vec3 point) {
		AABB area = new AABB(point.x - EMP_RADIUS_XZ, point.y - EMP_RADIUS_Y, point.z - EMP_RADIUS_XZ, point.x + EMP_RADIUS_XZ, point.y + EMP_RADIUS_Y, point.z + EMP_RADIUS_XZ);

		boolean upgraded = hasEffect(player, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get()));
		long empEndTick = level.getGameTime() + getEmpLifeTicks();
		EmpField field = new EmpField(player.getUUID(), level, point, empEndTick);
		if (upgraded) {
			EMP_FIELDS.put(player.getUUID(), field);
		}
		SpellVisualEntity visual = spawnVisual(level, SpellVisualEntity.EMP, point, 1.0F, getEmpLifeTicks(), Vec3.ZERO, true);
		if (visual != null) {
			visual.setOwner(player.getUUID());
		}

		for (int stage = 0; stage <= 10; stage++) {
			final int currentStage = stage;
			// Stages run at ticks 0, 4, … 40, capped at two ticks before the end; with 80 life
			// ticks, no stage is capped.
			int delay = Math.min(getEmpLifeTicks() - 2, stage * 4);
			DelayedTaskManager.schedule(delay, () -> {
				double growth = 2.0D + currentStage * 0.35D;
				level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y + 0.2D, point.z, 55, growth, 0.45D, growth, 0.10D);
				level.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 0.25D, point.z, 20, growth * 0.70D, 0.30D, growth * 0.70D, 0.04D);
				// Break radius grows with the stage: 4, 4, 5, 5, 6, 6, and then 7 from stage 6 on.
				int breakRadius = Math.min(7, 4 + currentStage / 2);
				BlockPos impactPos = BlockPos.containing(point.x, point.y - 0.01D, point.z);
				destroyEmpBreakableBlocks(level, impactPos, breakRadius);
			});
		}

		// Runs at the end tick, using the area box and end tick fixed at cast time; entities that
		// entered the box later are hit too.
		DelayedTaskManager.schedule(getEmpLifeTicks(), () -> {
			// Only this cast's own field and the entities it caught are let go, so a newer
			// upgraded cast keeps pulling.
			if (upgraded) {
				EMP_FIELDS.remove(player.getUUID(), field);
			}
			for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
				if (entity == player || !entity.isAlive()) {
					continue;
				}
				// Damage is 15% of maximum health, so an entity with 20 max health loses 3.
				entity.hurt(level.damageSources().magic(), entity.getMaxHealth() * 0.15F);
				entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, true, true));
			}
			for (EmpControl control : List.copyOf(EMP_CONTROLS.values())) {
				// A pull belongs to this cast when both its owner and its end tick match.
				if (player.getUUID().equals(control.ownerUuid) && control.endTick == empEndTick) {
					releaseEmpControl(control.entityId);
				}
			}
			SpellVisualEntity burst = spawnVisual(level, SpellVisualEntity.EMP_LIGHTNING, point, 1.0F, EMP_LIGHTNING_TICKS, Vec3.ZERO, true);
			if (burst != null) {
				burst.setOwner(player.getUUID());
			}
			level.playSound(null, BlockPos.containing(point), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.5F, 1.2F);
		});
	}

	/**
	 * Ends an EMP pull. It drops the record and, if no other control holds the entity, restores
	 * the saved flags. Motion is zeroed whenever the entity still exists.
	 */
	private static void releaseEmpControl(UUID entityId) {
		EmpControl control = EMP_CONTROLS.remove(entityId);
		if (control == null) {
			return;
		}
		LivingEntity entity = control.entity;
		if (entity == null || entity.isRemoved()) {
			return;
		}
		if (!hasOtherMovementControl(entity)) {
			entity.setNoGravity(control.originalNoGravity);
			if (entity instanceof Mob mob) {
				mob.setNoAi(control.originalNoAi);
			}
		}
		entity.setDeltaMovement(Vec3.ZERO);
		entity.hurtMarked = true;
	}

	/**
	 * Gives the caster 400 ticks of strength and speed at amplifier 1 and haste at amplifier 2,
	 * with ambient and visible both false.
	 */
	private static void alacrity(ServerPlayer player, ServerLevel level) {
		player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 1, false, false));
		player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 400, 2, false, false));
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 1, false, false));
		level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 50, 0.5D, 1.0D, 0.5D, 0.08D);
	}

	/**
	 * With AGHANIM_BLESSING, the strike ignores point and hits every other living entity within 30
	 * blocks of the caster's box for 55 damage. Otherwise a single strike at point deals 35 to
	 * every entity but the caster in a 4 by 5 by 4 box. In both forms, damage lands 16 ticks after
	 * the visual appears.
	 */
	private static void sunStrike(ServerPlayer player, ServerLevel level, Vec3 point) {
		boolean upgraded = hasEffect(player, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get()));
		float damage = upgraded ? 55.0F : 35.0F;
		if (upgraded) {
			for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(30.0D))) {
				if (entity == player) {
					continue;
				}
				// Each strike sits on the ground below its target, and a target with no ground
				// within 32 blocks below is skipped.
				Vec3 strike = groundPosition(level, entity.position());
				if (strike == null) {
					continue;
				}
				spawnVisual(level, SpellVisualEntity.SUNSTRIKE, strike, 1.0F, 20, Vec3.ZERO, true);
				createSunstrikeLightBeam(level, strike, 20);
				// Two smaller strikes are placed 0.85 blocks to each side, across the line from
				// caster to target. They only add visuals and light; the damage goes to the target
				// alone.
				Vec3 scatter = entity.position().subtract(player.position()).multiply(1.0D, 0.0D, 1.0D);
				if (scatter.lengthSqr() < 0.001D) {
					scatter = new Vec3(1.0D, 0.0D, 0.0D);
				}
				Vec3 dir = scatter.normalize();
				Vec3 side = new Vec3(-dir.z, 0.0D, dir.x);
				Vec3 left = groundPosition(level, entity.position().add(side.scale(0.85D)));
				Vec3 right = groundPosition(level, entity.position().subtract(side.scale(0.85D)));
				if (left != null) {
					spawnVisual(level, SpellVisualEntity.SUNSTRIKE, left, 0.72F, 20, Vec3.ZERO, true);
					createSunstrikeLightBeam(level, left, 20);
				}
				if (right != null) {
					spawnVisual(level, SpellVisualEntity.SUNSTRIKE, right, 0.72F, 20, Vec3.ZERO, true);
					createSunstrikeLightBeam(level, right, 20);
				}
				// The target is hurt if it is still alive after the delay, wherever it has moved
				// by then.
				DelayedTaskManager.schedule(16, () -> {
					if (entity.isAlive()) {
						entity.hurt(level.damageSources().magic(), damage);
					}
					level.playSound(null, BlockPos.containing(strike), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.3F, 0.8F);
				});
			}
			return;
		}
		if (point == null) {
			return;
		}
		spawnVisual(level, SpellVisualEntity.SUNSTRIKE, point, 1.0F, 20, Vec3.ZERO, true);
		createSunstrikeLightBeam(level, point, 20);
		level.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 1.0D, point.z, 18, 0.3D, 1.0D, 0.3D, 0.02D);
		// The damage box is checked at impact time, so entities that walk in during the 16 tick
		// delay are hit and those that leave are not.
		DelayedTaskManager.schedule(16, () -> {
			for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
					new AABB(point.x - 2.0D, point.y - 1.0D, point.z - 2.0D,
							point.x + 2.0D, point.y + 4.0D, point.z + 2.0D))) {
				if (entity == player) {
					continue;
				}
				entity.hurt(level.damageSources().magic(), damage);
			}
			level.sendParticles(ParticleTypes.FLASH, point.x, point.y + 1.0D, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			level.playSound(null, BlockPos.containing(point), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.3F, 0.8F);
		});
	}

	/**
	 * Resets every tracked timer and turns the total time saved into refresher's own cooldown. If
	 * refresher is still cooling down, it only reports the remaining seconds.
	 */
	private static void refresher(ServerPlayer player, ServerLevel level) {
		PlayerCooldownData cd = player.getData(ModAttachments.COOLDOWNS.get());
		long now = level.getGameTime();
		long refresherRemaining = Math.max(0L, cd.refresherUntil - now);
		if (refresherRemaining > 0L) {
			PacketDistributor.sendToPlayer(player,
					new CooldownNotifyPacket("R", (int) Math.ceil(refresherRemaining / 20.0D)));
			return;
		}
		// Sums the ticks left on all timers. Skills Z, X and C have windows of 100, 160 and 600
		// ticks, and spells have 600. For example, 200 ticks left on tornado and 100 on EMP, with
		// everything else ready, gives 300 ticks, which is a 15 second refresher cooldown.
		long refreshedTicks = Math.max(0L, (100 - (now - cd.skillZ))) +
				Math.max(0L, (160 - (now - cd.skillX))) +
				Math.max(0L, (600 - (now - cd.skillC))) +
				remaining(cd.coldSnap, now) +
				remaining(cd.ghostWalk, now) +
				remaining(cd.iceWall, now) +
				remaining(cd.tornado, now) +
				remaining(cd.emp, now) +
				remaining(cd.alacrity, now) +
				remaining(cd.sunStrike, now) +
				remaining(cd.chaosMeteor, now) +
				remaining(cd.deafeningBlast, now);
		// Each start is set exactly one window back, so every timer reads as just finished.
		cd.skillZ = now - 100;
		cd.skillX = now - 160;
		cd.skillC = now - 600;
		cd.coldSnap = now - SPELL_COOLDOWN_TICKS;
		cd.ghostWalk = now - SPELL_COOLDOWN_TICKS;
		cd.iceWall = now - SPELL_COOLDOWN_TICKS;
		cd.tornado = now - SPELL_COOLDOWN_TICKS;
		cd.emp = now - SPELL_COOLDOWN_TICKS;
		cd.alacrity = now - SPELL_COOLDOWN_TICKS;
		cd.sunStrike = now - SPELL_COOLDOWN_TICKS;
		cd.chaosMeteor = now - SPELL_COOLDOWN_TICKS;
		cd.deafeningBlast = now - SPELL_COOLDOWN_TICKS;
		cd.refresherUntil = now + refreshedTicks;
		// Sends zero seconds under each of these labels, then refresher's new cooldown under R.
		for (String s : new String[]{"Z", "X", "C", "COLD", "G", "I", "T", "E", "A", "S", "M", "B"}) {
			PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket(s, 0));
		}
		int refreshedSeconds = (int) Math.ceil(refreshedTicks / 20.0D);
		PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("R", refreshedSeconds));
		if (refreshedSeconds > 0) {
			player.sendSystemMessage(Component.literal("Refresher: refreshed " + refreshedSeconds + "s of cooldowns"));
		}
		level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 100, 1.2D, 1.2D, 1.2D, 0.08D);
		level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.5F);
	}

	/**
	 * Launches one meteor toward point along the caster's horizontal look. With AGHANIM_BLESSING,
	 * two more land 3 blocks to either side, each heading turned 35 degrees toward the side it
	 * lands on.
	 */
	private static void chaosMeteor(ServerPlayer player, ServerLevel level, Vec3 point) {
		boolean upgraded = hasEffect(player, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_BLESSING.get()));
		Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (look.lengthSqr() < 0.01D) {
			look = new Vec3(0.0D, 0.0D, 1.0D);
		}
		Vec3 dir = look.normalize();
		launchMeteor(player, level, point, dir);
		if (upgraded) {
			Vec3 side = new Vec3(-dir.z, 0.0D, dir.x).normalize();
			Vec3 leftPoint = point.subtract(side.scale(3.0D));
			Vec3 rightPoint = point.add(side.scale(3.0D));
			Vec3 leftDir = rotateHorizontal(dir, -35.0D);
			Vec3 rightDir = rotateHorizontal(dir, 35.0D);
			launchMeteor(player, level, leftPoint, leftDir);
			launchMeteor(player, level, rightPoint, rightDir);
		}
	}

	/**
	 * Rotates a direction in the X-Z plane and drops Y. A rotation of 90 degrees gives (-z, 0, x),
	 * the side vector used by the spells above.
	 */
	private static Vec3 rotateHorizontal(Vec3 dir, double degrees) {
		double radians = Math.toRadians(degrees);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		return new Vec3(dir.x * cos - dir.z * sin, 0.0D, dir.x * sin + dir.z * cos).normalize();
	}

	/**
	 * Spawns a meteor that reaches point after 24 ticks of flight from 24 blocks up. It falls 1
	 * block per tick and moves horizontally at 1 / tan(angle) blocks per tick. At the default 55
	 * degrees that is about 0.70 blocks per tick, so it starts about 16.8 blocks back along the
	 * direction.
	 */
	private static void launchMeteor(ServerPlayer player, ServerLevel level, Vec3 point, Vec3 dir) {
		Vec3 horizontal = dir.normalize();
		double flightTicks = 24.0D;
		double startHeight = 24.0D;
		double vy = startHeight / flightTicks;
		double horizontalSpeed = vy / Math.tan(Math.toRadians(getMeteorAngle()));
		Vec3 startPos = point.subtract(horizontal.scale(horizontalSpeed * flightTicks)).add(0.0D, startHeight, 0.0D);
		Vec3 approachMotion = new Vec3(horizontal.x * horizontalSpeed, -vy, horizontal.z * horizontalSpeed);
		SpellVisualEntity meteor = spawnVisual(level, SpellVisualEntity.METEOR, startPos, 1.0F, 100, approachMotion, false);
		meteor.setOwner(player.getUUID());
		meteor.setYRot((float) Math.toDegrees(Math.atan2(-horizontal.x, horizontal.z)));
		meteor.setMeteorTarget(point.x, point.y, point.z);
	}

	/**
	 * Reference count for each light block placed by sun strike beams, so overlapping beams keep a
	 * shared light until the last of them is cleaned up.
	 */
	private static final Map<BlockPos, Integer> SUNSTRIKE_LIGHT_REFS = new ConcurrentHashMap<>();

	/**
	 * Fills air from the target block upward with level 15 light blocks, up to 4 past the top
	 * build height, counting each light placed or shared. Positions in unloaded chunks, or holding
	 * any other block, are left alone. Cleanup runs 2 ticks after the beam's lifetime.
	 */
	private static void createSunstrikeLightBeam(ServerLevel level, Vec3 target, int ticks) {
		BlockPos start = BlockPos.containing(target.x, target.y, target.z);
		List<BlockPos> placedLights = new ArrayList<>();
		int maxHeight = Math.max(1, level.getMaxBuildHeight() - start.getY() + 4);

		for (int offset = 0; offset <= maxHeight; offset++) {
			BlockPos pos = start.above(offset);
			if (!level.hasChunkAt(pos)) {
				continue;
			}
			BlockState state = level.getBlockState(pos);
			if (!state.isAir()) {
				// A light counted in the map is shared by raising its count; a light block that is
				// not in the map is left untouched.
				if (state.is(Blocks.LIGHT) && SUNSTRIKE_LIGHT_REFS.containsKey(pos)) {
					SUNSTRIKE_LIGHT_REFS.merge(pos.immutable(), 1, Integer::sum);
					placedLights.add(pos.immutable());
				}
				continue;
			}
			level.setBlock(pos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), 3);
			SUNSTRIKE_LIGHT_REFS.merge(pos.immutable(), 1, Integer::sum);
			placedLights.add(pos.immutable());
		}

		if (!placedLights.isEmpty()) {
			DelayedLightCleanup.schedule(level, placedLights, ticks + 2);
		}
	}

	/**
	 * Removes one beam's lights after the delay. A count of 1 or less drops the entry and turns
	 * the block back to air if it is still a light; a higher count is decreased by one.
	 */
	private static final class DelayedLightCleanup {
		private static void schedule(ServerLevel level, List<BlockPos> lights, int delay) {
			DelayedTaskManager.schedule(delay, () -> {
				for (BlockPos pos : lights) {
					Integer refs = SUNSTRIKE_LIGHT_REFS.get(pos);
					if (refs == null) {
						continue;
					}
					if (refs <= 1) {
						SUNSTRIKE_LIGHT_REFS.remove(pos);
						if (level.getBlockState(pos).is(Blocks.LIGHT)) {
							level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
						}
					} else {
						SUNSTRIKE_LIGHT_REFS.put(pos, refs - 1);
					}
				}
			});
		}
	}

	/**
	 * Destroys breakable blocks without drops in a disc of the given radius around center, from 2
	 * below to 3 above. With radius 4, the offset (3, 3) is skipped because 9 + 9 = 18 > 16.
	 */
	private static void destroyEmpBreakableBlocks(ServerLevel level, BlockPos center, int radius) {
		for (int x = -radius; x <= radius; x++) {
			for (int y = -2; y <= 3; y++) {
				for (int z = -radius; z <= radius; z++) {
					if (x * x + z * z > radius * radius) {
						continue;
					}

					BlockPos pos = center.offset(x, y, z);
					BlockState state = level.getBlockState(pos);
					if (!state.isAir() && isEmpBreakable(state)) {
						level.destroyBlock(pos, false);
					}
				}
			}
		}
	}

	/**
	 * Leaves, snow layers, bush and vine blocks break, and so do glass, tinted glass and stained
	 * glass, matched by registry path. white_stained_glass_pane does not end in _stained_glass, so
	 * it stays.
	 */
	private static boolean isEmpBreakable(BlockState state) {
		if (state.is(BlockTags.LEAVES)) {
			return true;
		}
		if (state.is(Blocks.SNOW)) {
			return true;
		}
		if (state.getBlock() instanceof BushBlock) {
			return true;
		}
		if (state.getBlock() instanceof VineBlock) {
			return true;
		}

		String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
		return id.equals("glass")
				|| id.equals("tinted_glass")
				|| id.endsWith("_stained_glass");
	}

	public static Vec3 surfaceForBlock(BlockPos targetBlock) {
		return new Vec3(targetBlock.getX() + 0.5D, targetBlock.getY() + 1.0D, targetBlock.getZ() + 0.5D);
	}

	/**
	 * Starts just below the position so the block under the feet is found first, then returns that
	 * block's top centre or null.
	 */
	private static Vec3 groundPosition(ServerLevel level, Vec3 point) {
		if (point == null) {
			return null;
		}
		BlockPos floor = findSurfaceBlock(level, BlockPos.containing(point.x, point.y - 0.05D, point.z));
		return floor == null ? null : surfaceForBlock(floor);
	}

	/**
	 * Creates a spell visual at pos and adds it to the level. A motion longer than 0.01 also turns
	 * it to face along that motion.
	 */
	private static SpellVisualEntity spawnVisual(ServerLevel level, int mode, Vec3 pos, float scale, int lifetime, Vec3 motion, boolean affectEnvironment) {
		SpellVisualEntity visual = new SpellVisualEntity(ModEntities.SPELL_VISUAL.get(), level);
		visual.setPos(pos.x, pos.y, pos.z);
		if (motion.lengthSqr() > 0.0001D) {
			visual.setYRot((float) Math.toDegrees(Math.atan2(-motion.x, motion.z)));
		}
		visual.setup(mode, scale, lifetime, motion, affectEnvironment);
		level.addFreshEntity(visual);
		return visual;
	}

	/**
	 * With AGHANIM_SHARD, a small BLAST_SHARD visual appears at the caster with no motion and 20
	 * ticks of life. Otherwise a BLAST visual starts at the caster with motion 0.72 along the
	 * horizontal look and 18 ticks of life. Both are tagged with the caster as owner, and no
	 * damage is dealt here.
	 */
	private static void deafeningBlast(ServerPlayer player, ServerLevel level, Vec3 point) {
		boolean upgraded = hasEffect(player, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get()));
		Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (look.lengthSqr() < 0.001D) {
			look = new Vec3(0.0D, 0.0D, 1.0D);
		}
		Vec3 dir = look.normalize();
		if (upgraded) {
			SpellVisualEntity blast = spawnVisual(level, SpellVisualEntity.BLAST_SHARD, player.position(), 0.25F, BLAST_UPGRADED_LIFE_TICKS, Vec3.ZERO, true);
			if (blast != null) {
				blast.setOwner(player.getUUID());
			}
		} else {
			Vec3 forward = dir.scale(0.72D);
			SpellVisualEntity blast = spawnVisual(level, SpellVisualEntity.BLAST, player.position(), 0.95F, BLAST_NORMAL_LIFE_TICKS, forward, true);
			if (blast != null) {
				blast.setOwner(player.getUUID());
			}
		}
	}

	/**
	 * Ticks left on a spell last cast at lastCast, never negative; a spell cast at 1000 and
	 * checked at 1450 has 150 ticks left.
	 */
	private static long remaining(long lastCast, long now) {
		return Math.max(0L, SPELL_COOLDOWN_TICKS - (now - lastCast));
	}
}
