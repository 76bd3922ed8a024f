// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** A player on either side: profile, abilities and food. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.setUUID(gameProfile.getId());
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    @Override
    public boolean isPickable() {
        return !this.isSpectator() && super.isPickable();
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || this.abilities.invulnerable;
    }

    /** A player hits an entity with its attack damage, unless an AttackEntityEvent listener cancels. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        target.hurt(this.damageSources().playerAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Shown in the action bar or chat on the client; the server copy sends it there. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** A dead player stays in the level until it respawns. */
    @Override
    protected void tickDeath() {
        this.deathTime++;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", this.foodData.getFoodLevel());
        tag.putFloat("foodSaturationLevel", this.foodData.getSaturationLevel());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.foodData.setFoodLevel(tag.getInt("foodLevel"));
        this.foodData.setSaturation(tag.getFloat("foodSaturationLevel"));
    }
}
