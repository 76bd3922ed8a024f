package com.example.magicalcharacters.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A Shadow Shaman lightning beam, visual only (the skill handler deals the damage). The client
 * cannot look entities up by UUID, so the ends are synced as network ids, resolved when set.
 */
public class ShamanLightningBeamEntity extends Entity {
    private static final EntityDataAccessor<Integer> DATA_START_ID = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_END_ID = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_EMISSION = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Long> DATA_SEED = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> DATA_INDEX = SynchedEntityData.defineId(ShamanLightningBeamEntity.class, EntityDataSerializers.INT);

    private int life = 4;

    public ShamanLightningBeamEntity(EntityType<? extends ShamanLightningBeamEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_START_ID, -1);
        builder.define(DATA_END_ID, -1);
        builder.define(DATA_STYLE, 0);
        builder.define(DATA_EMISSION, 0.18F);
        builder.define(DATA_SEED, 0L);
        builder.define(DATA_INDEX, 0);
    }

    public void setEntityEndpoints(UUID start, UUID end) {
        entityData.set(DATA_START_ID, idOf(start));
        entityData.set(DATA_END_ID, idOf(end));
    }

    /**
     * A ground bolt: one end only; index and seed tell the bolts of one burst apart.
     */
    public void setTargetOnly(UUID target, int index, long seed) {
        entityData.set(DATA_START_ID, -1);
        entityData.set(DATA_END_ID, idOf(target));
        entityData.set(DATA_INDEX, index);
        entityData.set(DATA_SEED, seed);
    }

    /**
     * -1 when the entity is not in this server level, which the renderer treats as no end.
     */
    private int idOf(UUID uuid) {
        Entity entity = level() instanceof ServerLevel server ? server.getEntity(uuid) : null;
        return entity == null ? -1 : entity.getId();
    }

    public void setLife(int life) { this.life = life; }
    public void setStyle(int style) { entityData.set(DATA_STYLE, style); }
    public void setEmission(double emission) { entityData.set(DATA_EMISSION, (float) emission); }
    public int getStartId() { return entityData.get(DATA_START_ID); }
    public int getEndId() { return entityData.get(DATA_END_ID); }
    public int getStyle() { return entityData.get(DATA_STYLE); }
    public float getEmission() { return entityData.get(DATA_EMISSION); }
    public long getSeed() { return entityData.get(DATA_SEED); }
    public int getIndex() { return entityData.get(DATA_INDEX); }

    @Override
    public void tick() {
        super.tick();
        // The server alone counts the life down; the client copy goes when the server's does.
        if (!level().isClientSide() && --life <= 0) discard();
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) { discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
