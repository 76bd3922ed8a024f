// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A living entity that may think: an attack target, an aggressive flag, and a no-AI switch that freezes it. */
public abstract class Mob extends LivingEntity {
    protected int xpReward;
    private boolean noAi;
    private boolean aggressive;
    private boolean persistenceRequired;
    private LivingEntity target;
    private final PathNavigation navigation = new PathNavigation();
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes();
    }

    public boolean isNoAi() {
        return this.noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isAggressive() {
        return this.aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    /**
     * Stores the target directly; NeoForge's setTarget first posts LivingChangeTargetEvent, which
     * may cancel or replace the new target, and no event is posted here.
     */
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    /** A mob without AI neither moves nor falls. */
    @Override
    protected boolean canTravel() {
        return !this.noAi && super.canTravel();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.target != null && (!this.target.isAlive() || this.target.level() != this.level())) {
            this.target = null;
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (!this.level().isClientSide && !this.noAi && this.isAlive()) {
            this.serverAiStep();
        }
    }

    /** The stand-in's whole AI: walk straight at the target and hit it once a second when in reach. */
    protected void serverAiStep() {
        if (this.target == null) {
            return;
        }
        Vec3 to = this.target.position().subtract(this.position());
        double distance = Math.sqrt(to.x * to.x + to.z * to.z);
        float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        this.setYRot(yaw);
        this.yHeadRot = yaw;
        this.yBodyRot = yaw;
        double reach = this.getBbWidth() / 2.0 + this.target.getBbWidth() / 2.0 + 0.8;
        if (distance > reach) {
            double speed = this.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.5;
            this.setDeltaMovement(to.x / distance * speed, this.getDeltaMovement().y, to.z / distance * speed);
        } else if (this.attackCooldown == 0 && Math.abs(to.y) < 2.0 && this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.attackCooldown = 20;
            this.target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only these two flags are written; the game's Mob also saves equipment, drop chances and
        // leash state here.
        tag.putBoolean("NoAI", this.noAi);
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.noAi = tag.getBoolean("NoAI");
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
