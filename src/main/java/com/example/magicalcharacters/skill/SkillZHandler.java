/*
 * Runs the Z skill and tracks the hearts it stores. For Spirit Crusher and Shadow Shaman, activate
 * hands off to those characters' handlers. Heart Collector players, and players with no character
 * data, go through a tick cooldown and pay 2 health. They then raycast ten blocks for the nearest
 * living entity, show a particle trail to nearby players, damage the target and grow a permanent
 * max-health modifier by 2. Stored hearts are read back from that modifier's amount. While the
 * Aghanim Shard effect is active, modifyMeleeDamage adds damage based on them. The heart cap sits
 * in static fields shared by every player.
 */
package com.example.magicalcharacters.skill;

import com.example.magicalcharacters.MagicalCharactersMod;
import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.effect.ModEffects;
import com.example.magicalcharacters.network.CooldownNotifyPacket;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public class SkillZHandler {

    /**
     * Stored hearts live only in the modifier with this id, which both getStoredHearts and
     * activate read. Modifiers already on players under a different id would no longer count.
     */
    private static final ResourceLocation HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("magicalcharacters", "skillz_health");

    /**
     * At 20 ticks per second, the remaining time is sent to the client in whole seconds, rounded
     * up.
     */
    private static final int COOLDOWN_TICKS = 100; // 5 seconds
    private static final int DEFAULT_MAX_STORED_HEARTS = 256;
    /**
     * Volatile, so a cap change made on one thread is seen by the others without locking.
     */
    private static volatile int defaultMaxStoredHearts = DEFAULT_MAX_STORED_HEARTS;
    private static volatile int maxStoredHearts = DEFAULT_MAX_STORED_HEARTS;

    /**
     * Clamped to 1..256, so 0 becomes 1 and 500 becomes 256. Existing modifiers are not shrunk;
     * reads and new amounts are capped instead.
     */
    public static void setMaxStoredHearts(int value) {
        maxStoredHearts = clampMaxStoredHearts(value);
    }

    public static int getMaxStoredHearts() {
        return maxStoredHearts;
    }

    /**
     * Also resets the current cap, so any earlier setMaxStoredHearts value is discarded.
     */
    public static void setDefaultMaxStoredHearts(int value) {
        defaultMaxStoredHearts = clampMaxStoredHearts(value);
        maxStoredHearts = defaultMaxStoredHearts;
    }

    public static int getDefaultMaxStoredHearts() {
        return defaultMaxStoredHearts;
    }

    /**
     * The upper bound is the default constant, so the cap can be lowered but never raised above
     * 256.
     */
    private static int clampMaxStoredHearts(int value) {
        return Math.max(1, Math.min(DEFAULT_MAX_STORED_HEARTS, value));
    }

    /**
     * The amount is in health points, two per heart, floored: 7.0 reads as 3. The result is
     * clamped to 0..maxStoredHearts, so after the cap drops to 50 an amount of 200 reads as 50.
     */
    public static int getStoredHearts(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) {
            return 0;
        }

        AttributeModifier modifier = attr.getModifier(HEALTH_MODIFIER_ID);
        if (modifier == null) {
            return 0;
        }

        return Math.min(maxStoredHearts, Math.max(0, (int) Math.floor(modifier.amount() / 2.0)));
    }

    /**
     * Requiring the direct entity to be the player leaves out damage from projectiles the player
     * fired. With 23 stored hearts the bonus is 23 / 5 = 4; below 5 hearts it is nothing.
     */
    public static void modifyMeleeDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (event.getSource().getDirectEntity() != player) return;
        if (!player.hasData(ModAttachments.CHARACTER.get())) return;
        var charData = player.getData(ModAttachments.CHARACTER.get());
        if (charData.character != CharacterType.HEART_COLLECTOR) return;
        if (!player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.AGHANIM_SHARD.get()))) return;

        int storedHearts = getStoredHearts(player);
        int bonusDamage = storedHearts / 5;
        if (bonusDamage > 0) {
            // Adds to getNewDamage rather than the original amount, so changes made by earlier
            // listeners are kept.
            event.setNewDamage(event.getNewDamage() + bonusDamage);
        }
    }

    /**
     * Players without the character attachment skip these checks and fall through to the Heart
     * Collector path.
     */
    public static void activate(ServerPlayer player) {
        if (player.hasData(ModAttachments.CHARACTER.get())) {
            if (player.getData(ModAttachments.CHARACTER.get()).character == CharacterType.SPIRIT_CRUSHER) {
                SpiritCrusherSkillHandler.z(player);
                return;
            }
            if (player.getData(ModAttachments.CHARACTER.get()).character == CharacterType.SHADOW_SHAMAN) {
                ShadowShamanSkillHandler.z(player);
                return;
            }
            if (player.getData(ModAttachments.CHARACTER.get()).character != CharacterType.HEART_COLLECTOR) {
                return;
            }
        }

        var cooldowns = player.getData(ModAttachments.COOLDOWNS.get());
        long currentTime = player.level().getGameTime();
        // skillZ holds the tick of the last cast. Cast at 1000 and pressed at 1040: remaining is
        // 60, and the client is told 3 seconds.
        long remaining = COOLDOWN_TICKS - (currentTime - cooldowns.skillZ);
        // With the game rule off, the cooldown is ignored but the cast is still recorded below.
        if (!player.level().getGameRules().getBoolean(MagicalCharactersMod.ENABLE_MAGIC_COOLDOWN)) {
            remaining = 0;
        }

        if (remaining > 0) {
            PacketDistributor.sendToPlayer(player, new CooldownNotifyPacket("Z", (int) Math.ceil(remaining / 20.0)));
            return;
        }

        // Cost: 2 health (1 heart); the cast may not kill the caster
        if (player.getHealth() <= 2) {
            return;
        }
        // Generic damage with the player as the causing entity and no direct entity.
        player.hurt(new DamageSource(player.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(DamageTypes.GENERIC), player, null), 2.0f);

        // Recorded before the raycast, so a cast that hits nothing still costs the cooldown as
        // well as the health.
        cooldowns.skillZ = currentTime;
        player.setData(ModAttachments.COOLDOWNS.get(), cooldowns);

        // Dart firing sounds
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0f, 0.5f);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0f, 0.7f);

        // === RAYCAST ===
        Vec3 look = player.getLookAngle();
        Vec3 start = player.getEyePosition(1.0f);
        Vec3 end = start.add(look.scale(10.0)); // 10-block range
        // The axis-aligned box around the whole segment, grown by 0.5, can also take in entities
        // off the line of sight. getEntities with the player as the first argument leaves the
        // caster out.
        AABB pathBox = new AABB(start, end).inflate(0.5);

        Entity target = null;
        double closestDist = Double.MAX_VALUE;

        for (Entity entity : player.level().getEntities(player, pathBox)) {
            if (entity instanceof LivingEntity && entity.isPickable()) {
                // The squared distance is measured to the entity's feet position, and the closest
                // one wins.
                double dist = start.distanceToSqr(entity.position());
                if (dist < closestDist) {
                    closestDist = dist;
                    target = entity;
                }
            }
        }

        // === PROJECTILE PATH PARTICLES ===
        ServerLevel serverLevel = (ServerLevel) player.level();
        DustParticleOptions bloodRed = new DustParticleOptions(new Vector3f(1.0f, 0.012f, 0.025f), 1.65f);
        for (ServerPlayer viewer : serverLevel.players()) {
            // 4096 is 64 squared, which keeps the comparison on squared distances.
            if (viewer.distanceToSqr(player) > 4096) {
                continue; // Skip players more than 64 blocks away.
            }
            // 25 points spaced 0.4 apart cover 0 to 9.6 blocks of the 10-block ray. With a count
            // of 0, sendParticles treats the offsets as a motion direction scaled by the speed.
            for (int i = 0; i <= 24; i++) {
                Vec3 pos = start.add(look.scale(i * 0.4));
                double jitterX = (player.getRandom().nextDouble() - 0.5) * 0.045;
                double jitterY = (player.getRandom().nextDouble() - 0.5) * 0.045;
                double jitterZ = (player.getRandom().nextDouble() - 0.5) * 0.045;
                // Dart core: large and deep red, lightly animated but not too busy.
                serverLevel.sendParticles(viewer, bloodRed, true,
                        pos.x, pos.y, pos.z,
                        0, jitterX, jitterY, jitterZ, 1.0);
                // Even steps only, giving 13 crit particles per viewer.
                if ((i & 1) == 0) {
                    serverLevel.sendParticles(viewer, ParticleTypes.CRIT, true,
                            pos.x, pos.y, pos.z,
                            0, jitterX * 1.8, 0.015, jitterZ * 1.8, 1.0);
                }
                // Red specks run along the path so that the dart seems to move.
                if (i % 6 == 0) {
                    // Runs at steps 0, 6, 12, 18 and 24, giving five specks.
                    serverLevel.sendParticles(viewer, ParticleTypes.DAMAGE_INDICATOR, true,
                            pos.x, pos.y, pos.z,
                            0, 0, 0.04, 0, 1.0);
                }
            }
        }

        // Null on a miss, so a miss ends after the cost, the cooldown and the trail.
        if (target instanceof LivingEntity livingTarget) {
            int storedHearts = getStoredHearts(player);
            // The Z hit deals 4 damage; with the Aghanim Shard, +1 for every 10 stored hearts.
            boolean hasShard = hasEffect(player, ModEffects.AGHANIM_SHARD.get());
            // With 37 stored hearts and the shard, the bonus is 3 and the hit deals 7 damage.
            int zBonus = hasShard ? storedHearts / 10 : 0;
            float damage = 4.0f + zBonus;
            livingTarget.hurt(new DamageSource(player.level().registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(DamageTypes.MAGIC), player, player), damage);

            // Nothing is added once the read count reaches the cap. The new amount is capped again
            // at twice the cap.
            if (storedHearts < maxStoredHearts) {
            AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
            if (attr != null) {
                AttributeModifier existing = attr.getModifier(HEALTH_MODIFIER_ID);
                double currentBonus = existing != null ? existing.amount() : 0.0;
                // The old modifier is removed first, because an id that is already present cannot
                // be added again. An amount of 10 becomes 12, taking 5 hearts to 6.
                attr.removeModifier(HEALTH_MODIFIER_ID);
                attr.addPermanentModifier(new AttributeModifier(
                        HEALTH_MODIFIER_ID,
                        Math.min(maxStoredHearts * 2.0, currentBonus + 2.0),
                        AttributeModifier.Operation.ADD_VALUE
                ));
            }
            }

            // A burst of 16 particles from the target's mid-height, each with a random upward
            // motion, for players within 64 blocks of the target.
            for (ServerPlayer viewer : serverLevel.players()) {
                if (viewer.distanceToSqr(target) > 4096) {
                    continue;
                }
                for (int i = 0; i < 16; i++) {
                    serverLevel.sendParticles(viewer, ParticleTypes.DAMAGE_INDICATOR, true,
                            target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                            0,
                            (player.getRandom().nextDouble() - 0.5) * 0.25,
                            0.06 + player.getRandom().nextDouble() * 0.12,
                            (player.getRandom().nextDouble() - 0.5) * 0.25,
                            1.0);
                }
                // Small slime bits at the hit point.
                serverLevel.sendParticles(viewer, ParticleTypes.ITEM_SLIME, true,
                        target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                        0, 0.05, 0.08, 0.05, 1.0);
            }

            // Hit sound
            player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    public static void tickCooldowns(ServerPlayer player) {
    }

    /**
     * hasEffect takes a registry holder, so the raw MobEffect is wrapped first.
     */
    private static boolean hasEffect(ServerPlayer player, MobEffect effect) {
        return player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
    }
}
