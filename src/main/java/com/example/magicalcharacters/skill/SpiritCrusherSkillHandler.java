/*
 * Runs the server side of the Spirit Crusher character's three key skills and its chance-based
 * melee stun. Z starts a charge. Each tick, tick speeds it up and moves it along the flattened
 * look direction, stepping up ledges. The charge ends on contact with a non-allied living entity,
 * on being stuck against a wall, on low food or on losing the character. X grants timed buffs, and
 * C pins the player for 24 ticks before a delayed task teleports them behind a ray-picked target
 * and strikes it. Per-player State sits in a static UUID map that z, x and c create and reset
 * removes, while preTick freezes input and holds the C lock. Cooldowns are game-time stamps kept
 * in a player attachment.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.DelayedTaskManager;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.attachment.PlayerCooldownData;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.network.CooldownNotifyPacket;
import com.example.magicalcharacters.network.SpiritCrusherCLockPacket;
import com.example.magicalcharacters.network.SpiritCrusherChargeStatePacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SpiritCrusherSkillHandler {
    /**
     * Cooldowns are in game ticks; cooldownReady divides by 20 for the client, so 180 ticks is
     * shown as 9 seconds.
     */
    private static final int Z_CD = 180;
    private static final int X_CD = 160;
    private static final int C_CD = 240;

    /**
     * Speeds are in blocks per tick. With the default acceleration of 0.001, going from 0.08 to
     * the 2.50 cap takes (2.50 - 0.08) / 0.001 = 2420 ticks.
     */
    private static final double START_SPEED = 0.08;
    private static final double DEFAULT_ACCELERATION = 0.001;
    /**
     * defaultAcceleration is the value setDefaultAcceleration restores, and acceleration is the
     * live value that tick adds each tick.
     */
    private static volatile double defaultAcceleration = DEFAULT_ACCELERATION;
    private static volatile double acceleration = DEFAULT_ACCELERATION;
    private static final double MAX_SPEED = 2.50;

    /**
     * STATES is keyed by player UUID, and NO_AI_LOCKS by mob UUID for all players together. Every
     * player's tick advances the locks through tickNoAiLocks.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Map<UUID, NoAiLock> NO_AI_LOCKS = new HashMap<>();
    private SpiritCrusherSkillHandler() {}

    public static void setAcceleration(double value) { acceleration = clampAcceleration(value); }
    public static double getAcceleration() { return acceleration; }
    /**
     * Setting the default also overwrites the live acceleration, which drops any value set earlier
     * through setAcceleration.
     */
    public static void setDefaultAcceleration(double value) { defaultAcceleration = clampAcceleration(value); acceleration = defaultAcceleration; }
    public static double getDefaultAcceleration() { return defaultAcceleration; }
    /**
     * Bounds input to the range 0.0001 to 10.0; for example 0 becomes 0.0001 and 50 becomes 10.0.
     */
    private static double clampAcceleration(double value) { return Math.max(0.0001, Math.min(10.0, value)); }
    /**
     * Creates an entry on first use. Only the skill entry points call this, so preTick and tick do
     * nothing for a player who never cast a skill.
     */
    private static State state(ServerPlayer p) { return STATES.computeIfAbsent(p.getUUID(), u -> new State()); }

    public static void reset(ServerPlayer p) {
        // The entry is removed before stopCharge runs, so the charge still ends properly: the Z
        // cooldown starts and the client is told the charge stopped.
        State st = STATES.remove(p.getUUID());
        if (st != null && st.charging) stopCharge(p, st);
        p.setNoGravity(false);
        p.setSprinting(false);
        p.setDeltaMovement(new Vec3(0, p.getDeltaMovement().y, 0));
        // hurtMarked makes the server send the changed velocity to the client.
        p.hurtMarked = true;
        // Unlocks the client's C view even when no C cast is active.
        sendCLockState(p, false);
    }

    /**
     * The remaining time is cd minus the ticks elapsed since the stamp. For example, with cd 180
     * and the last use 100 ticks ago, 80 remain and the client is told ceil(80 / 20) = 4. Any key
     * other than Z or X reads the C stamp.
     */
    private static boolean cooldownReady(ServerPlayer p, char key, int cd) {
        PlayerCooldownData cds = p.getData(ModAttachments.COOLDOWNS.get());
        long last = key == 'Z' ? cds.skillZ : key == 'X' ? cds.skillX : cds.skillC;
        long remain = cd - (p.level().getGameTime() - last);
        // When the magic cooldown game rule is off, every skill counts as ready.
        if (!p.level().getGameRules().getBoolean(com.example.magicalcharacters.MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) remain = 0;
        if (remain > 0) {
            PacketDistributor.sendToPlayer(p, new CooldownNotifyPacket(String.valueOf(key), (int) Math.ceil(remain / 20.0)));
            return false;
        }
        return true;
    }

    private static void startCooldown(ServerPlayer p, char key) {
        PlayerCooldownData cds = p.getData(ModAttachments.COOLDOWNS.get());
        long now = p.level().getGameTime();
        // Keys other than Z or X write the C stamp, matching cooldownReady. setData stores the
        // changed attachment back on the player.
        if (key == 'Z') cds.skillZ = now; else if (key == 'X') cds.skillX = now; else cds.skillC = now;
        p.setData(ModAttachments.COOLDOWNS.get(), cds);
    }

    /**
     * ready checks the cooldown and starts it in one step, and X and C use it. Z only checks at
     * cast; stopCharge stamps Z when the charge ends, so Z's cooldown counts from the end of the
     * charge.
     */
    private static boolean ready(ServerPlayer p, char key, int cd) {
        if (!cooldownReady(p, key, cd)) return false;
        startCooldown(p, key);
        return true;
    }

    /**
     * Starts a charge only if sprinting is possible, no charge is running and Z is off cooldown.
     * From here tick carries the movement.
     */
    public static void z(ServerPlayer p) {
        if (!isSprintAvailable(p)) return;
        State st = state(p);
        if (st.charging) return;
        if (!cooldownReady(p, 'Z', Z_CD)) return;

        st.charging = true;
        st.shardChargeDamageBoost = false;
        st.chargeTicks = 0;
        st.blockedTicks = 0;
        st.speed = START_SPEED;
        Vec3 look = p.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves a near-zero horizontal vector, so +Z is used instead
        // of normalizing it.
        st.direction = flat.lengthSqr() > 0.000001 ? flat.normalize() : new Vec3(0, 0, 1);
        st.chargePosition = p.position();
        st.hitEntities.clear();
        // bulldozeUntil persists from an earlier X cast, so this records whether that buff is
        // still running when the charge starts.
        st.bulldozeBonus = st.bulldozeUntil > p.level().getGameTime();
        p.setNoGravity(false);
        p.setSprinting(true);
        p.setJumping(false);
        Vec3 motion = p.getDeltaMovement();
        // Horizontal velocity is cleared so that tick's own step is the only horizontal motion.
        p.setDeltaMovement(new Vec3(0, motion.y, 0));
        sendChargeState(p, true, st.speed);

        ServerLevel level = (ServerLevel) p.level();
        level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.75F, 1.0F), 1.25F), p.getX(), p.getY() + 0.8, p.getZ(), 18, 0.25, 0.35, 0.25, 0.04);
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.25f, 0.65f);
    }

    /**
     * Puts X on cooldown and opens an 8-second (160-tick) bulldoze window. In tick, that window
     * together with Aghanim's Blessing doubles both the acceleration and the speed cap.
     */
    public static void x(ServerPlayer p) {
        if (!ready(p, 'X', X_CD)) return;
        State st = state(p);
        st.bulldozeUntil = p.level().getGameTime() + 160;
        // The double impact damage applies only when X is cast during a charge while the shard
        // effect is active. stopCharge clears it, and so does the next Z.
        st.shardChargeDamageBoost = st.charging && hasAghanim(p, ModEffects.AGHANIM_SHARD.get());
        // Amplifier 1 gives Speed II and Jump Boost II; the resistance is level I.
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 1, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 0, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.JUMP, 160, 1, false, true));
        ServerLevel level = (ServerLevel) p.level();
        level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.7, p.getZ(), 28, 0.5, 0.35, 0.5, 0.06);
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.25f, 1.15f);
    }

    /**
     * The target and line-of-sight checks come before ready, so a failed search or a blocked view
     * does not use up the C cooldown.
     */
    public static void c(ServerPlayer p) {
        ServerLevel level = (ServerLevel) p.level();
        LivingEntity target = findTarget(p, 18.0);
        if (target == null) return;
        Vec3 eye = p.getEyePosition(1.0f);
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        // Casts a ray from the eye to the centre of the target's bounding box, and any block
        // outline on the way cancels the cast.
        if (level.clip(new ClipContext(eye, targetCenter, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p)).getType() == HitResult.Type.BLOCK) return;
        if (!ready(p, 'C', C_CD)) return;

        Vec3 forward = p.getLookAngle().normalize();
        // start is 1.4 blocks short of where the target stands at cast time, measured along the
        // look direction. It is used only to scale the damage.
        Vec3 start = target.position().subtract(forward.scale(1.4));
        State st = state(p);
        st.castingC = true;
        // Invulnerability depends on Blessing at cast time, and isInvulnerableDuringC reads this
        // flag.
        st.cBlessingInvulnerability = hasAghanim(p, ModEffects.AGHANIM_BLESSING.get());
        // preTick pins the player to the saved position and rotation until this game time.
        st.cLockUntil = p.level().getGameTime() + 24;
        p.setNoGravity(true);
        st.cLockPosition = p.position();
        st.cLockYaw = p.getYRot();
        st.cLockPitch = p.getXRot();
        sendCLockState(p, true);
        UUID targetUuid = target.getUUID();
        // The task clears the lock first and always, even if the player died or changed level, so
        // the player is never left without gravity.
        DelayedTaskManager.schedule(24, () -> {
            st.castingC = false;
            st.cBlessingInvulnerability = false;
            st.cLockUntil = 0;
            p.setNoGravity(false);
            sendCLockState(p, false);
            if (!p.isAlive() || p.level() != level) return;
            // Looks the target up again by UUID, because it may have died or been removed during
            // the 24 ticks.
            LivingEntity live = level.getEntity(targetUuid) instanceof LivingEntity e ? e : null;
            if (live == null || !live.isAlive()) return;
            // Uses the current target position but the look direction captured at cast, so the
            // player lands 1.4 blocks on the original side.
            Vec3 endPos = live.position().subtract(forward.scale(1.4));
            p.teleportTo(endPos.x, endPos.y, endPos.z);
            p.setDeltaMovement(Vec3.ZERO); p.fallDistance = 0f;
            // Both start and the landing point sit 1.4 blocks off the target's position, so this
            // distance equals how far the target moved during the lock. For example, 9 blocks
            // gives 10 + (9 / 18) * 4 = 12, and 18 or more blocks gives the maximum of 14.
            float damage = 10f + (float)(Math.min(1.0, start.distanceTo(p.position()) / 18.0) * 4.0);
            live.hurt(p.damageSources().playerAttack(p), damage);
            // Opens a 100-tick window in which modifyOutgoingDamage multiplies this player's
            // damage by 1.25.
            if (hasAghanim(p, ModEffects.AGHANIM_BLESSING.get())) st.postCDamageBoostUntil = p.level().getGameTime() + 100;
            // Knockback points from the player to the target, with 0.55 horizontal force and a
            // small lift.
            Vec3 push = live.position().subtract(p.position()).normalize();
            live.push(push.x * 0.55, 0.10, push.z * 0.55); live.hurtMarked = true;
            boolean shard = hasAghanim(p, ModEffects.AGHANIM_SHARD.get());
            if (shard) {
                // With the shard, the target gets 10 ticks of slowness at amplifier 255 and jump
                // boost at 250, and its velocity is zeroed.
                live.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 255, false, true));
                live.addEffect(new MobEffectInstance(MobEffects.JUMP, 10, 250, false, true));
                live.setDeltaMovement(Vec3.ZERO);
            }
            // Places 26 dust particles evenly on a ring of radius 0.9 at the target's mid-height.
            for (int i=0;i<26;i++) {
                double a = Math.PI * 2 * i / 26.0;
                level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.75F, 1.0F), shard ? 1.25F : 0.9F), live.getX() + Math.cos(a) * 0.9, live.getY() + live.getBbHeight() * 0.5, live.getZ() + Math.sin(a) * 0.9, 1, 0,0.05,0,0.02);
            }
            level.sendParticles(ParticleTypes.CRIT, live.getX(), live.getY() + live.getBbHeight() * 0.5, live.getZ(), 20, 0.25, 0.35, 0.25, 0.12);
            level.playSound(null, p.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1.4f, shard ? 0.65f : 0.85f);
        });
    }

    public static void preTick(ServerPlayer p) {
        State st = STATES.get(p.getUUID());
        if (st == null) return;
        // Zeroes strafe, vertical and forward input so that the player cannot steer while charging
        // or casting C.
        if (st.castingC || st.charging) { p.xxa = 0; p.yya = 0; p.zza = 0; }
        if (st.charging) {
            p.setJumping(false);
            // Running out of food ends the charge here, before tick moves the player.
            if (!isSprintAvailable(p)) { stopCharge(p, st); return; }
        }
        if (st.castingC && p.level().getGameTime() < st.cLockUntil) {
            if (!p.isAlive()) return;
            p.setNoGravity(true);
            // Teleports the player back to the cast position each tick and clears velocity and
            // fall distance, which undoes knockback and gravity during the lock.
            p.teleportTo(st.cLockPosition.x, st.cLockPosition.y, st.cLockPosition.z);
            p.setYRot(st.cLockYaw); p.setXRot(st.cLockPitch);
            p.setDeltaMovement(Vec3.ZERO); p.fallDistance = 0f; p.hurtMarked = true;
        }
    }

    public static void tick(ServerPlayer p) {
        // Runs before the state check, so stun locks expire even when this player has no Spirit
        // Crusher state.
        tickNoAiLocks(p);
        State st = STATES.get(p.getUUID());
        if (st == null) return;
        // A C lock pauses the charge without ending it, and the charge carries on once castingC
        // clears.
        if (st.castingC) return;
        if (!st.charging) return;
        if (!p.isAlive() || !p.hasData(ModAttachments.CHARACTER.get()) || p.getData(ModAttachments.CHARACTER.get()).character != CharacterType.SPIRIT_CRUSHER) { stopCharge(p, st); return; }
        if (!isSprintAvailable(p)) { stopCharge(p, st); return; }
        ServerLevel level = (ServerLevel) p.level();
        p.setJumping(false);
        p.setNoGravity(false);
        st.chargeTicks++;
        boolean blessing = hasAghanim(p, ModEffects.AGHANIM_BLESSING.get());
        boolean bulldoze = st.bulldozeUntil > p.level().getGameTime();
        // Blessing plus an active bulldoze doubles both the cap and the increment. For example, a
        // speed of 0.08 becomes 0.082 instead of 0.081, and the cap rises to 5.0.
        double mul = blessing && bulldoze ? 2.0 : 1.0;
        st.speed = Math.min(MAX_SPEED * mul, st.speed + acceleration * mul);
        Vec3 look = p.getLookAngle(); Vec3 flat = new Vec3(look.x, 0, look.z);
        // Steering follows the current look. When the look is vertical, the previous direction is
        // kept, falling back to +Z only if that is zero too.
        if (flat.lengthSqr() > 0.000001) st.direction = flat.normalize(); else if (st.direction.lengthSqr() <= 0.000001) st.direction = new Vec3(0, 0, 1);
        Vec3 step = st.direction.scale(st.speed);
        sendChargeState(p, true, st.speed);

        // The box covers this tick's whole step plus 0.18, so a charge moving 2.5 blocks per tick
        // still meets entities it would pass through. The nearest one by squared distance is
        // chosen.
        AABB sweep = p.getBoundingBox().expandTowards(step).inflate(0.18);
        LivingEntity hitEntity = null; double best = Double.MAX_VALUE;
        for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, sweep, e -> e != p && !e.isAlliedTo(p))) {
            double d = p.distanceToSqr(v); if (d < best) { best = d; hitEntity = v; }
        }
        // Every impact ends the charge, and stopCharge then starts the Z cooldown.
        if (hitEntity != null) { impact(p, hitEntity, st.direction, st.speed, st.shardChargeDamageBoost); stopCharge(p, st); return; }

        boolean moved = false;
        Vec3 move = step;
        // Only horizontal movement is tested, because vertical motion is left to gravity.
        if (level.noCollision(p, p.getBoundingBox().move(move.x, 0.0, move.z))) {
            st.blockedTicks = 0;
        } else {
            // When blocked, the code first tries stepping onto a ledge up to 3 blocks high, then
            // tries sliding with vanilla collision.
            Vec3 stepTarget = findChargeStepTarget(p, level, move);
            if (stepTarget != null) {
                p.teleportTo(stepTarget.x, stepTarget.y, stepTarget.z);
                p.fallDistance = 0.0f;
                p.setDeltaMovement(new Vec3(0, 0, 0));
                p.hasImpulse = true;
                st.chargePosition = p.position();
                st.blockedTicks = 0;
                moved = true;
                move = Vec3.ZERO;
            } else {
                Vec3 before = p.position();
                p.move(MoverType.SELF, move);
                Vec3 actual = p.position().subtract(before);
                // The actual displacement is projected onto the charge direction. A gain above
                // 0.015 counts as progress, for example when sliding along a wall.
                double forwardGain = actual.x * st.direction.x + actual.z * st.direction.z;
                if (forwardGain > 0.015) { st.blockedTicks = 0; moved = true; move = Vec3.ZERO; }
                else {
                    st.blockedTicks++;
                    // Blocked ticks 1 to 3 wait in place, and the 4th ends the charge.
                    if (st.blockedTicks < 4) {
                        st.chargePosition = p.position();
                        return;
                    }
                    stopCharge(p, st); return;
                }
            }
        }
        // moved is false only on the free path, where move still holds the full step; the other
        // paths have already moved and set move to zero.
        if (!moved) p.move(MoverType.SELF, move);
        Vec3 m = p.getDeltaMovement();
        // Clearing horizontal velocity stops vanilla travel from adding extra horizontal motion,
        // while the kept vertical part lets gravity act.
        p.setDeltaMovement(new Vec3(0, m.y, 0));
        p.hasImpulse = true;
        st.chargePosition = p.position();

        AABB collision = p.getBoundingBox().inflate(0.12);
        LivingEntity after = null;
        // After the move, the first non-allied entity touching the box inflated by 0.12 is taken,
        // with no distance ordering.
        for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, collision, e -> e != p && !e.isAlliedTo(p))) { after = v; break; }
        if (after != null) { impact(p, after, st.direction, st.speed, st.shardChargeDamageBoost); stopCharge(p, st); return; }

        // Trail particles are sent only on even ticks.
        if (p.tickCount % 2 == 0) {
            level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.75F, 1.0F), 1.0F), p.getX(), p.getY() + 0.65, p.getZ(), 5, 0.2, 0.2, 0.2, 0.03);
            level.sendParticles(ParticleTypes.CLOUD, p.getX() - st.direction.x * 0.75, p.getY() + 0.45, p.getZ() - st.direction.z * 0.75, 2, 0.15, 0.1, 0.15, 0.02);
        }
    }

    // Finds the lowest raised position with free space and ground just below it.
    private static Vec3 findChargeStepTarget(ServerPlayer p, ServerLevel level, Vec3 move) {
        // Tries heights from 0.05 to 3.0 in steps of 0.05, which is 60 tries. The 0.0001 slack
        // absorbs floating-point drift so that 3.0 is still tested.
        for (double up = 0.05; up <= 3.0001; up += 0.05) {
            AABB raised = p.getBoundingBox().move(move.x, up, move.z);
            if (!level.noCollision(p, raised)) continue;
            // A box 0.08 below must touch a block collision, so the player lands on a surface
            // rather than in mid-air.
            AABB support = raised.move(0.0, -0.08, 0.0);
            if (level.getBlockCollisions(p, support).iterator().hasNext()) {
                return new Vec3(p.getX() + move.x, p.getY() + up, p.getZ() + move.z);
            }
        }
        return null;
    }

    private static void impact(ServerPlayer p, LivingEntity victim, Vec3 dir, double speed, boolean shardChargeBoost) {
        // The movement-speed attribute is scaled against a base of 0.10, so speed effects raise
        // the impact damage.
        double mul = p.getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.10;
        if (!Double.isFinite(mul) || mul <= 0) mul = 1.0;
        double effSpeed = Math.max(0.0, speed) * mul;
        // For example, speed 1.0 with an attribute of 0.10 gives an effective speed of 1.0 and
        // damage of 5 + 7 + 1.2 = 13.2, or 26.4 with the shard boost.
        float damage = (float)(5.0 + effSpeed * 7.0 + effSpeed * effSpeed * 1.2);
        if (shardChargeBoost) damage *= 2.0f;
        victim.hurt(p.damageSources().playerAttack(p), damage);
        Vec3 push = dir.lengthSqr() > 0.000001 ? dir.normalize() : new Vec3(0, 0, 1);
        victim.push(push.x * 0.55, 0.10, push.z * 0.55); victim.hurtMarked = true;
        ServerLevel level = (ServerLevel) p.level();
        level.sendParticles(ParticleTypes.EXPLOSION, victim.getX(), victim.getY() + 0.7, victim.getZ(), 2, 0.15, 0.15, 0.15, 0.02);
        level.playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.5f, 0.70f);
    }

    /**
     * Returns at once when no charge is running, so repeat calls neither restart the Z cooldown
     * nor send extra packets.
     */
    private static void stopCharge(ServerPlayer p, State st) { if (!st.charging) return; st.charging = false; st.shardChargeDamageBoost = false; st.blockedTicks = 0; st.chargePosition = null; startCooldown(p, 'Z'); p.setNoGravity(false); p.setSprinting(false); Vec3 m = p.getDeltaMovement(); p.setDeltaMovement(new Vec3(0, m.y, 0)); p.hurtMarked = true; sendChargeState(p, false, 0.0); }
    /**
     * A client that is not charging always receives a speed of 0, and negative speeds are sent as
     * 0.
     */
    private static void sendChargeState(ServerPlayer p, boolean charging, double speed) { PacketDistributor.sendToPlayer(p, new SpiritCrusherChargeStatePacket(charging, charging ? Math.max(0.0, speed) : 0.0)); }
    public static boolean isInvulnerableDuringC(ServerPlayer p) { State st = STATES.get(p.getUUID()); return st != null && st.castingC && st.cBlessingInvulnerability; }

    /**
     * Applies to any damage whose source entity is a player with an open post-C window, whether or
     * not the hit came from C.
     */
    public static void modifyOutgoingDamage(LivingDamageEvent.Pre event) {
        if (event.getSource().getEntity() instanceof ServerPlayer p) {
            State st = STATES.get(p.getUUID());
            if (st != null && p.level().getGameTime() < st.postCDamageBoostUntil) event.setNewDamage(event.getNewDamage() * 1.25f);
        }
    }

    /**
     * Melee hits by a Spirit Crusher with Blessing and an empty main hand have a 30% chance to
     * disable a non-allied mob's AI for 6 ticks.
     */
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!p.hasData(ModAttachments.CHARACTER.get()) || p.getData(ModAttachments.CHARACTER.get()).character != CharacterType.SPIRIT_CRUSHER) return;
        if (!hasAghanim(p, ModEffects.AGHANIM_BLESSING.get())) return;
        if (!p.getMainHandItem().isEmpty()) return;
        if (!(event.getTarget() instanceof Mob target) || target.isAlliedTo(p)) return;
        if (p.getRandom().nextFloat() >= 0.30f) return;
        long until = p.level().getGameTime() + 6;
        UUID id = target.getUUID();
        // The mob's earlier no-AI flag is kept only by the first lock. A repeat hit extends until
        // but keeps that flag, so the mob's original setting is the one later restored.
        boolean previous = ShadowShamanSkillHandler.captureTransientOriginalNoAi(target);
        NoAiLock lock = NO_AI_LOCKS.get(id);
        if (lock == null) {
            lock = new NoAiLock(previous, until);
            NO_AI_LOCKS.put(id, lock);
        } else if (until > lock.until) {
            lock.until = until;
        }
        target.setNoAi(true);
    }

    /**
     * Sprinting needs food above 6 unless the player has the invulnerable ability.
     */
    private static boolean isSprintAvailable(ServerPlayer p) { return p.getAbilities().invulnerable || p.getFoodData().getFoodLevel() > 6; }
    /**
     * Searches a box swept 18 blocks along the look and inflated by 1.25. An entity's eye must lie
     * ahead within range and within about 1.58 blocks of the ray (a squared distance of 2.5), and
     * the nearest eye wins. Because dist starts at range squared, eyes beyond range are left out.
     */
    private static LivingEntity findTarget(ServerPlayer p, double range) { ServerLevel level = (ServerLevel) p.level(); Vec3 eye = p.getEyePosition(1.0f); Vec3 dir = p.getLookAngle().normalize(); AABB box = p.getBoundingBox().expandTowards(dir.scale(range)).inflate(1.25); LivingEntity best = null; double dist = range * range; for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != p && !e.isAlliedTo(p))) { Vec3 to = v.getEyePosition(1.0f).subtract(eye); double along = to.dot(dir); if (along < 0 || along > range) continue; Vec3 closest = dir.scale(along); if (to.subtract(closest).lengthSqr() <= 2.5) { double d = to.lengthSqr(); if (d < dist) { dist = d; best = v; } } } return best; }
    /**
     * Wraps the effect as a registry holder for hasEffect.
     */
    private static boolean hasAghanim(ServerPlayer p, net.minecraft.world.effect.MobEffect effect) { return p.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect)); }
    private static void tickNoAiLocks(ServerPlayer p) {
        if (NO_AI_LOCKS.isEmpty()) return;
        long now = p.level().getGameTime();
        var it = NO_AI_LOCKS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            var entity = p.serverLevel().getEntity(entry.getKey());
            // A lock whose mob is not in this player's level (another dimension, or an unloaded
            // chunk) is kept until it runs out, so the stun lasts its time; once dropped, the
            // mob's own tick restores its flag. A dead mob's lock is dropped at once.
            if (!(entity instanceof Mob target)) { if (now >= entry.getValue().until) it.remove(); continue; }
            // A dead mob's lock is dropped without restoring its flag.
            if (!target.isAlive()) { it.remove(); continue; }
            if (now >= entry.getValue().until) {
                it.remove();
                // On expiry the stored earlier flag is passed to the shared restore helper.
                ShadowShamanSkillHandler.restoreTransientNoAiIfFree(target, entry.getValue().previousNoAi);
            } else {
                // The flag is set again on every pass while the lock lasts.
                target.setNoAi(true);
            }
        }
    }

    /**
     * Returns true while any lock entry exists, including locks held for mobs outside this
     * player's level.
     */
    public static boolean isHandStunned(Mob target) {
        return target != null && NO_AI_LOCKS.containsKey(target.getUUID());
    }

    private static void sendCLockState(ServerPlayer p, boolean locked) { PacketDistributor.sendToPlayer(p, new SpiritCrusherCLockPacket(locked)); }

    /**
     * The time fields hold absolute game times that are compared against getGameTime. The cLock
     * fields are the pose that preTick enforces.
     */
    private static final class State { private boolean charging; private int chargeTicks; private double speed; private Vec3 direction = Vec3.ZERO; private Vec3 chargePosition; private double chargeBaseY; private long bulldozeUntil; private boolean bulldozeBonus; private boolean shardChargeDamageBoost; private int blockedTicks; private boolean castingC; private boolean cBlessingInvulnerability; private long postCDamageBoostUntil; private long cLockUntil; private Vec3 cLockPosition = Vec3.ZERO; private float cLockYaw; private float cLockPitch; private final Set<UUID> hitEntities = new HashSet<>(); }
    /**
     * Pairs the mob's earlier no-AI flag with the game time at which the stun ends.
     */
    private static final class NoAiLock { private final boolean previousNoAi; private long until; private NoAiLock(boolean previousNoAi, long until) { this.previousNoAi = previousNoAi; this.until = until; } }
}
