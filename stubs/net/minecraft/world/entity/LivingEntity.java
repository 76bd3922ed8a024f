// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * An entity with health, attributes and effects. Damage runs through
 * LivingIncomingDamageEvent (cancellable), LivingDamageEvent.Pre (may change the amount),
 * absorption and health, then LivingDamageEvent.Post; at zero health it dies.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRot;
    public float yBodyRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    public int hurtTime;
    public int deathTime;
    public int invulnerableTime;
    protected float lastHurt;
    private float absorptionAmount;
    private boolean dead;
    private LivingEntity lastHurtMob;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- health and attributes ----

    public float getHealth() {
        return this.entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        this.entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, this.getMaxHealth())));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return this.absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Clamped only at zero here; the game also caps absorption at the entity's max-absorption
        // attribute.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    /** Null when this entity's type has no such attribute. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.get(attribute.value());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId() + " on " + this);
        }
        return instance.getValue();
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean isPushable() {
        return this.isAlive() && !this.isSpectator();
    }

    /** Pushes another entity this one overlaps (nothing by default in the stand-in). */
    protected void doPush(Entity entity) {
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = this.activeEffects.get(effect);
        // A new effect with a lower amplifier is dropped even if it lasts longer, unlike the game,
        // which keeps it hidden under the stronger one until that runs out; no NeoForge effect
        // events are posted here either.
        if (old != null && (old.getAmplifier() > instance.getAmplifier()
                || old.getAmplifier() == instance.getAmplifier() && old.getDuration() >= instance.getDuration())) {
            return false;
        }
        if (old != null) {
            effect.removeAttributeModifiers(this);
        }
        this.activeEffects.put(effect, new MobEffectInstance(instance));
        effect.addAttributeModifiers(this, instance.getAmplifier());
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = this.activeEffects.remove(effect.value());
        if (removed != null) {
            effect.value().removeAttributeModifiers(this);
        }
        return removed != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    @Override
    public boolean isInvisible() {
        return this.hasEffect(MobEffects.INVISIBILITY);
    }

    /** Effects act and count down on the server; run-out ones are removed. */
    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(this.activeEffects.values())) {
            MobEffect effect = instance.getEffect().value();
            if (effect.shouldApplyEffectTickThisTick(instance.getDuration(), instance.getAmplifier())) {
                effect.applyEffectTick(this, instance.getAmplifier());
            }
            if (!instance.tickDown() && this.activeEffects.get(effect) == instance) {
                this.removeEffect(instance.getEffect());
            }
        }
    }

    // ---- damage and death ----

    public boolean isInvulnerableTo(DamageSource source) {
        // The source is ignored, so an invulnerable entity takes no damage of any kind here; in
        // the game, sources that bypass invulnerability, such as falling out of the world, and
        // creative players still hurt it.
        return this.isInvulnerable() || this.isRemoved();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide || this.isInvulnerableTo(source) || this.isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) {
            return false;
        }
        amount = incoming.getAmount();
        // A hit within the first half of the last hit's cooldown only deals what exceeds that hit.
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            float full = amount;
            amount -= this.lastHurt;
            this.lastHurt = full;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.hurtTime = 10;
        }
        MobEffectInstance resistance = this.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            // Only resistance lowers damage here, unlike the game, which also applies armour,
            // toughness, protection and shield blocking and knocks the target back. Example:
            // amplifier 1 scales 10 damage by 1 - 0.2 * 2 = 0.6, giving 6.
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        amount = Math.max(0.0F, pre.getNewDamage());
        float absorbed = Math.min(this.absorptionAmount, amount);
        this.absorptionAmount -= absorbed;
        this.setHealth(this.getHealth() - (amount - absorbed));
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            attacker.lastHurtMob = this;
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        // This only marks the death and clears effects; the game's die also posts NeoForge's
        // cancellable LivingDeathEvent, drops loot and experience and announces the death.
        if (!this.dead) {
            this.dead = true;
            this.removeAllEffects();
        }
    }

    public boolean removeAllEffects() {
        boolean any = !this.activeEffects.isEmpty();
        for (MobEffectInstance instance : new ArrayList<>(this.activeEffects.values())) {
            this.removeEffect(instance.getEffect());
        }
        return any;
    }

    public LivingEntity getLastHurtMob() {
        return this.lastHurtMob;
    }

    // ---- look and hands ----

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /**
     * Always RIGHT here; in the game a player's main arm follows their settings.
     */
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.handItems[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.handItems[hand.ordinal()] = stack;
    }

    public ItemStack getMainHandItem() {
        return this.getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // ---- ticking ----

    /** Movement is simulated on the server only; clients take positions from it. */
    protected boolean canTravel() {
        return !this.level().isClientSide && !this.isPassenger() && this.isAlive();
    }

    @Override
    public void tick() {
        super.tick();
        this.yHeadRotO = this.yHeadRot;
        this.yBodyRotO = this.yBodyRot;
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.level().isClientSide) {
            return;
        }
        this.tickEffects();
        if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
        if (this.getRemainingFireTicks() > 0 && this.tickCount % 20 == 0) {
            // The game burns with the on-fire damage source; this stub uses the in-fire source,
            // which the game keeps for standing in fire blocks.
            this.hurt(this.damageSources().inFire(), 1.0F);
        }
        if (this.isDeadOrDying()) {
            this.tickDeath();
        } else if (this.canTravel()) {
            this.travel();
        }
    }

    @Override
    protected void onBelowWorld() {
        this.hurt(this.damageSources().fellOutOfWorld(), 4.0F);
    }

    /** The body stays 20 ticks after death, then is removed as killed. */
    protected void tickDeath() {
        if (++this.deathTime >= 20 && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    /** Gravity, the motion itself with block collisions, then drag and ground friction. */
    protected void travel() {
        Vec3 m = this.getDeltaMovement();
        if (!this.isNoGravity()) {
            m = m.add(0.0, -0.08, 0.0);
        }
        this.setDeltaMovement(m);
        this.move(MoverType.SELF, m);
        // The ground factor is fixed at 0.6 * 0.91 = 0.546, the game's value for ordinary blocks;
        // the game takes it from the block underfoot, so ice slows less, and also applies movement
        // input (xxa, zza) and swimming, which this stub ignores.
        double friction = this.onGround() ? 0.546 : 0.91;
        Vec3 after = this.getDeltaMovement();
        this.setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
    }

    // ---- saving ----

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.putFloat("Health", this.getHealth());
        tag.putFloat("AbsorptionAmount", this.absorptionAmount);
        // Attributes and effects are saved as compounds keyed by registry id under this stub's own
        // tag names; the game writes lists under other names, so game tags are not read back
        // correctly here.
        CompoundTag attributes = new CompoundTag();
        for (AttributeInstance instance : this.attributes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putDouble("Base", instance.getBaseValue());
            CompoundTag modifiers = new CompoundTag();
            for (AttributeModifier m : instance.getPermanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.putDouble("Amount", m.amount());
                mt.putInt("Operation", m.operation().ordinal());
                modifiers.put(m.id().toString(), mt);
            }
            entry.put("Modifiers", modifiers);
            attributes.put(BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value()).toString(), entry);
        }
        tag.put("Attributes", attributes);
        CompoundTag effects = new CompoundTag();
        for (MobEffectInstance e : this.activeEffects.values()) {
            CompoundTag et = new CompoundTag();
            et.putInt("Duration", e.getDuration());
            et.putInt("Amplifier", e.getAmplifier());
            et.putBoolean("Ambient", e.isAmbient());
            et.putBoolean("ShowParticles", e.isVisible());
            et.putBoolean("ShowIcon", e.showIcon());
            effects.put(BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value()).toString(), et);
        }
        tag.put("ActiveEffects", effects);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        CompoundTag attributes = tag.getCompound("Attributes");
        for (AttributeInstance instance : this.attributes.values()) {
            String key = BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value()).toString();
            if (!attributes.contains(key)) {
                continue;
            }
            CompoundTag entry = attributes.getCompound(key);
            instance.setBaseValue(entry.getDouble("Base"));
            CompoundTag modifiers = entry.getCompound("Modifiers");
            for (String id : modifiers.getAllKeys()) {
                CompoundTag mt = modifiers.getCompound(id);
                instance.removeModifier(ResourceLocation.parse(id));
                instance.addPermanentModifier(new AttributeModifier(ResourceLocation.parse(id), mt.getDouble("Amount"),
                        AttributeModifier.Operation.values()[mt.getInt("Operation")]));
            }
        }
        this.removeAllEffects();
        CompoundTag effects = tag.getCompound("ActiveEffects");
        for (String id : effects.getAllKeys()) {
            MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(id));
            if (effect != null) {
                CompoundTag et = effects.getCompound(id);
                this.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), et.getInt("Duration"),
                        et.getInt("Amplifier"), et.getBoolean("Ambient"), et.getBoolean("ShowParticles"), et.getBoolean("ShowIcon")));
            }
        }
        if (tag.contains("Health")) {
            this.setHealth(tag.getFloat("Health"));
        }
        this.absorptionAmount = tag.getFloat("AbsorptionAmount");
    }
}
