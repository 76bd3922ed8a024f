// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

/**
 * Anything in a level: position (and last tick's), motion, rotations, a box sized by its type,
 * synced data, tags, saved data, riding and removal.
 */
public abstract class Entity extends AttachmentHolder {
    private static int nextId = 1;

    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    public double xo;
    public double yo;
    public double zo;
    /** Position at the start of the current tick, as the renderer interpolates from it. */
    public double xOld;
    public double yOld;
    public double zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public boolean noPhysics;
    public float fallDistance;
    public boolean hurtMarked;
    public boolean hasImpulse;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean glowing;
    private boolean sprinting;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = type.getDimensions().makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public int getId() {
        return this.id;
    }

    /** Public so the client mirror can reuse the server's id. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    /** Stand-in helper: the level this entity now lives in (used when it changes level). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return this.level.getServer();
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    public RandomSource getRandom() {
        return this.random;
    }

    // ---- position, motion, rotation ----

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.position.x, this.position.y, this.position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.type.getDimensions().makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity without any in-between motion: last tick's position and rotation are set too. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.xOld = x;
        this.yOld = y;
        this.zOld = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.yRot, this.xRot);
    }

    /**
     * Moves to (x, y, z) in {@code target}; another level is reached only if no listener cancels
     * EntityTravelToDimensionEvent. Coordinates named in {@code relative} are offsets.
     */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        double nx = relative.contains(RelativeMovement.X) ? this.getX() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? this.getY() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? this.getZ() + z : z;
        float nyRot = relative.contains(RelativeMovement.Y_ROT) ? this.yRot + yRot : yRot;
        float nxRot = relative.contains(RelativeMovement.X_ROT) ? this.xRot + xRot : xRot;
        // Crossing levels moves this same object here, while the game recreates a non-player
        // entity in the target level and removes the old one with CHANGED_DIMENSION.
        if (target != this.level) {
            if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.dimension())).isCanceled()) {
                return false;
            }
            this.stopRiding();
            this.ejectPassengers();
            this.level.removeEntityInternal(this);
            this.level = target;
            this.moveTo(nx, ny, nz, nyRot, nxRot);
            target.addFreshEntity(this);
            return true;
        }
        this.stopRiding();
        this.moveTo(nx, ny, nz, nyRot, nxRot);
        return true;
    }

    /** The position between last tick's and this tick's, for rendering. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(this.xo + (this.getX() - this.xo) * partialTick, this.yo + (this.getY() - this.yo) * partialTick,
                this.zo + (this.getZ() - this.zo) * partialTick);
    }

    /** Whether a camera at this point is near enough to draw the entity. */
    public boolean shouldRender(double x, double y, double z) {
        return this.shouldRenderAtSqrDistance(this.distanceToSqr(x, y, z));
    }

    /** Near enough when within 64 times the box's mean edge. */
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        AABB box = this.getBoundingBox();
        double size = ((box.maxX - box.minX) + (box.maxY - box.minY) + (box.maxZ - box.minZ)) / 3.0 * 64.0;
        return distanceSqr < size * size;
    }

    /** The box the renderer tests against the view. */
    public AABB getBoundingBoxForCulling() {
        return this.getBoundingBox();
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.add(x, y, z);
        this.hasImpulse = true;
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? this.yRot : this.yRotO + (this.yRot - this.yRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? this.xRot : this.xRotO + (this.xRot - this.xRotO) * partialTick;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /** Unit vector for a pitch and yaw in degrees; yaw 0 faces +Z, pitch 90 faces down. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public Vec3 getLookAngle() {
        return this.calculateViewVector(this.xRot, this.yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored here, so this gives the current facing, while the game
        // interpolates pitch and yaw between last tick and this one.
        return this.calculateViewVector(this.xRot, this.yRot);
    }

    public float getEyeHeight() {
        // Always 0.85 of the type's height here, while the game takes the eye height from the
        // entity's dimensions, which a type may set differently.
        return this.getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getY() + this.getEyeHeight(), this.getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = this.xo + (this.getX() - this.xo) * partialTick;
        double y = this.yo + (this.getY() - this.yo) * partialTick;
        double z = this.zo + (this.getZ() - this.zo) * partialTick;
        return new Vec3(x, y + this.getEyeHeight(), z);
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        // Width and height come from the type alone here, while the game uses the entity's current
        // dimensions, which can change with pose, age or scale.
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(this.distanceToSqr(other));
    }

    /**
     * Moves by {@code delta}, stopping each axis (y, then x, then z) at blocks that collide;
     * a stopped axis loses its motion and a stopped fall lands the entity.
     */
    public void move(MoverType type, Vec3 delta) {
        if (this.noPhysics) {
            this.setPos(this.getX() + delta.x, this.getY() + delta.y, this.getZ() + delta.z);
            return;
        }
        AABB box = this.getBoundingBox();
        double dy = this.clipAxis(box, delta.y, 1);
        box = box.move(0, dy, 0);
        // X is always resolved before z here, while the game resolves whichever horizontal axis
        // has the larger movement first.
        double dx = this.clipAxis(box, delta.x, 0);
        box = box.move(dx, 0, 0);
        double dz = this.clipAxis(box, delta.z, 2);
        this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        this.onGround = delta.y < 0 && dy != delta.y;
        Vec3 m = this.deltaMovement;
        this.deltaMovement = new Vec3(dx != delta.x ? 0 : m.x, dy != delta.y ? 0 : m.y, dz != delta.z ? 0 : m.z);
        if (this.onGround) {
            this.fallDistance = 0.0F;
        } else if (dy < 0) {
            this.fallDistance -= (float) dy;
        }
    }

    /** The longest part of d (found by bisection) that keeps the box free of blocks. */
    private double clipAxis(AABB box, double d, int axis) {
        if (d == 0 || this.isFree(box, d, axis)) {
            return d;
        }
        double free = 0;
        double blocked = d;
        for (int i = 0; i < 30; i++) {
            double mid = (free + blocked) / 2;
            if (this.isFree(box, mid, axis)) {
                free = mid;
            } else {
                blocked = mid;
            }
        }
        return free;
    }

    /** Tests the whole swept box, so a fast fall cannot pass through a thin floor. */
    private boolean isFree(AABB box, double d, int axis) {
        return this.level.noCollision(this, box.expandTowards(new Vec3(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0)));
    }

    // ---- state flags ----

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean hasGlowingTag() {
        return this.glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isInvisible() {
        // Always false here, while the game reads an invisibility flag from the entity's synced
        // data.
        return false;
    }

    public boolean isSprinting() {
        return this.sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public int getRemainingFireTicks() {
        return this.remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    /** No teams exist in the stand-in, so nothing is allied. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    /** Marks the entity removed; its level drops it on the next pass. */
    public void remove(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        // Riding is always ended here, while the game ends the entity's own ride only for removal
        // reasons that destroy it, such as KILLED or DISCARDED, and still frees its passengers.
        this.ejectPassengers();
        this.stopRiding();
    }

    // ---- tags and saved data ----

    public Set<String> getTags() {
        return this.tags;
    }

    public boolean addTag(String tag) {
        return this.tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return this.tags.remove(tag);
    }

    /** NeoForge's free-form data that is saved with the entity. */
    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    /** Writes everything but the type id. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position, motion and rotation go under separate keys here, and Tags as a compound of
        // true flags, while the game writes Pos, Motion and Rotation lists and Tags as a list of
        // strings, so saves differ in format.
        tag.putDouble("PosX", this.getX());
        tag.putDouble("PosY", this.getY());
        tag.putDouble("PosZ", this.getZ());
        tag.putDouble("MotionX", this.deltaMovement.x);
        tag.putDouble("MotionY", this.deltaMovement.y);
        tag.putDouble("MotionZ", this.deltaMovement.z);
        tag.putFloat("Yaw", this.yRot);
        tag.putFloat("Pitch", this.xRot);
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putInt("Fire", this.remainingFireTicks);
        tag.putBoolean("OnGround", this.onGround);
        tag.putBoolean("NoGravity", this.noGravity);
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putBoolean("Glowing", this.glowing);
        tag.putUUID("UUID", this.uuid);
        CompoundTag tagSet = new CompoundTag();
        this.tags.forEach(t -> tagSet.putBoolean(t, true));
        tag.put("Tags", tagSet);
        if (this.persistentData != null) {
            tag.put("NeoForgeData", this.persistentData.copy());
        }
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.moveTo(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        this.deltaMovement = new Vec3(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getInt("Fire");
        this.onGround = tag.getBoolean("OnGround");
        this.noGravity = tag.getBoolean("NoGravity");
        this.invulnerable = tag.getBoolean("Invulnerable");
        this.glowing = tag.getBoolean("Glowing");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        this.tags.clear();
        this.tags.addAll(tag.getCompound("Tags").getAllKeys());
        this.persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
        this.readAdditionalSaveData(tag);
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) {
        return this.startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // The force flag is ignored and no mount event is posted here, while in the game listeners
        // can cancel mounting and an unforced ride must also pass the rider's and vehicle's own
        // checks.
        if (vehicle == this || vehicle.isRemoved() || this.vehicle == vehicle) {
            return false;
        }
        this.stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (this.vehicle != null) {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(this.passengers)) {
            passenger.stopRiding();
        }
    }

    public Entity getVehicle() {
        return this.vehicle;
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(this.passengers);
    }

    /** Where a passenger sits: on top of this entity by default. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return this.position().add(0.0, this.getBbHeight(), 0.0);
    }

    public void positionRider(Entity passenger) {
        if (this.passengers.contains(passenger)) {
            Vec3 seat = this.getPassengerRidingPosition(passenger);
            passenger.setPos(seat.x, seat.y, seat.z);
        }
    }

    // ---- ticking ----

    public void tick() {
        this.baseTick();
    }

    /** Remembers last tick's position and rotation, counts age and fire, and carries passengers. */
    public void baseTick() {
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.xOld = this.xo;
        this.yOld = this.yo;
        this.zOld = this.zo;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
        this.tickCount++;
        if (this.vehicle != null && this.vehicle.isRemoved()) {
            this.stopRiding();
        }
        // Fire only counts down here, while the game also hurts a burning entity that is not
        // fire-immune once every 20 ticks.
        if (this.remainingFireTicks > 0) {
            this.remainingFireTicks--;
        }
        if (this.getY() < this.level.getMinBuildHeight() - 64) {
            this.onBelowWorld();
        }
        for (Entity passenger : this.getPassengers()) {
            this.positionRider(passenger);
        }
    }

    /** Far below the world: things vanish (living ones are hurt instead). */
    protected void onBelowWorld() {
        this.discard();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + this.id + ", " + this.uuid + " @ " + this.position + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
