/*
 * Holds static client state for a capture/lock/charge effect tied to the "spirit_crusher"
 * dimension, shared by every caller, and uses it each tick to override the local player's input
 * and movement. The setters flip the flags. tick checks them in priority order: captured, then
 * cLocked, then charging. Captured and cLocked only zero the inputs, while charging also pushes
 * the player along the flat look direction and updates a smoothed speed that drives runPhase and
 * animationSpeed. Having no player, or being outside that dimension with effect state left over,
 * triggers resetAfterDimensionExit unless RequiemClientLockState reports a lock.
 */
package com.example.magicalcharacters.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public final class SpiritCrusherClientState {
    private static boolean charging;
    private static boolean cLocked;
    private static boolean captured;
    /**
     * Camera mode saved when capture first begins; null means there is nothing to restore.
     */
    private static CameraType cameraBeforeCapture;
    /**
     * Baseline position for measuring movement. It only advances while charging, so without
     * beginTracking the first charged tick measures distance from a stale position.
     */
    private static double lastX;
    private static double lastZ;
    private static double visualSpeed;
    private static double chargeSpeed;
    private static float runPhase;
    private static ResourceLocation lastDimension;

    private SpiritCrusherClientState() {
    }

    /**
     * A negative speed is clamped to 0. Turning off resets the animation values but not the
     * position baseline.
     */
    public static void setCharging(boolean active, double speed) {
        charging = active;
        chargeSpeed = active ? Math.max(0.0, speed) : 0.0;
        if (!active) {
            visualSpeed = 0.0;
            runPhase = 0.0f;
        }
    }

    public static void tick(Minecraft minecraft) {
        // With no player, any active state is cleared. lastDimension is also cleared, so the next
        // level is not compared against the old one.
        if (minecraft.player == null) {
            if (captured || cLocked || charging || cameraBeforeCapture != null) {
                resetAfterDimensionExit(minecraft);
            }
            lastDimension = null;
            return;
        }
        ResourceLocation currentDimension = minecraft.level == null
                ? null
                : minecraft.level.dimension().location();
        ResourceLocation crusherDimension = ResourceLocation.fromNamespaceAndPath(
                "magicalcharacters",
                "spirit_crusher"
        );
        if (currentDimension != null) {
            // Resets only on the exact transition out of the crusher dimension, and not while the
            // Requiem lock holds. lastDimension is updated only when a level exists.
            if (lastDimension != null && !lastDimension.equals(currentDimension)
                    && lastDimension.equals(crusherDimension)
                    && !currentDimension.equals(crusherDimension)
                    && !RequiemClientLockState.isLocked()) {
                resetAfterDimensionExit(minecraft);
            }
            lastDimension = currentDimension;
        }
        // Outside the crusher dimension, a leftover capture, lock, no-gravity or noPhysics state
        // triggers a reset unless locked. If charging survives that check, the charge logic below
        // still runs here.
        if (currentDimension == null || !currentDimension.equals(crusherDimension)) {
            if (!RequiemClientLockState.isLocked()
                    && (captured || cLocked || minecraft.player.isNoGravity() || minecraft.player.noPhysics)) {
                resetAfterDimensionExit(minecraft);
            }
            if (!charging) {
                return;
            }
        }
        // Forcing the front third-person view every tick undoes any camera switch the player
        // makes. The early return skips movement and speed tracking.
        if (captured) {
            minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            minecraft.player.input.forwardImpulse = 0.0f;
            minecraft.player.input.leftImpulse = 0.0f;
            minecraft.player.input.up = false;
            minecraft.player.input.down = false;
            minecraft.player.input.left = false;
            minecraft.player.input.right = false;
            minecraft.player.input.jumping = false;
            minecraft.player.input.shiftKeyDown = false;
            return;
        }
        if (cLocked) {
            minecraft.player.input.forwardImpulse = 0.0f;
            minecraft.player.input.leftImpulse = 0.0f;
            minecraft.player.input.up = false;
            minecraft.player.input.down = false;
            minecraft.player.input.left = false;
            minecraft.player.input.right = false;
            minecraft.player.input.jumping = false;
            minecraft.player.input.shiftKeyDown = false;
            return;
        }
        // Restores gravity and decays visualSpeed by 20% per tick, e.g. 0.5 → 0.4 → 0.32.
        if (!charging) {
            minecraft.player.setNoGravity(false);
            visualSpeed *= 0.8;
            return;
        }
        minecraft.player.input.forwardImpulse = 0.0f;
        minecraft.player.input.leftImpulse = 0.0f;
        minecraft.player.input.up = false;
        minecraft.player.input.down = false;
        minecraft.player.input.left = false;
        minecraft.player.input.right = false;
        minecraft.player.input.jumping = false;
        minecraft.player.input.shiftKeyDown = false;
        // Movement uses only the horizontal part of the look vector, normalised and scaled to
        // chargeSpeed. Looking almost straight up or down makes it too short to normalise, so no
        // push is applied.
        if (chargeSpeed > 0.0) {
            Vec3 look = minecraft.player.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0.0, look.z);
            if (flat.lengthSqr() > 1.0E-6) {
                minecraft.player.move(MoverType.SELF, flat.normalize().scale(chargeSpeed));
            }
        }
        // Speed comes from the actual position change, so collisions lower it. Starting at 0 with
        // 0.4 moved per tick: 0.14, then 0.231; runPhase grows by 0.18 + 0.14*0.75 = 0.285 on the
        // first tick.
        double dx = minecraft.player.getX() - lastX;
        double dz = minecraft.player.getZ() - lastZ;
        double moved = Math.sqrt(dx * dx + dz * dz);
        visualSpeed = visualSpeed * 0.65 + moved * 0.35;
        runPhase += (float) (0.18 + visualSpeed * 0.75);
        lastX = minecraft.player.getX();
        lastZ = minecraft.player.getZ();
    }

    /**
     * Call before charging starts so the first measured step is not a jump from an old position.
     */
    public static void beginTracking(Minecraft minecraft) {
        if (minecraft.player == null) {
            return;
        }
        lastX = minecraft.player.getX();
        lastZ = minecraft.player.getZ();
        visualSpeed = 0.0;
        runPhase = 0.0f;
    }

    /**
     * Gravity is restored on unlock only when no charge is running.
     */
    public static void setCLocked(boolean locked) {
        cLocked = locked;
        if (!locked && !charging) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                minecraft.player.setNoGravity(false);
            }
        }
    }

    /**
     * The camera is saved only on the first activation, so repeat calls do not overwrite it with
     * the forced third-person view. Deactivation clears every flag, restores the camera and zeroes
     * velocity only if capture was on.
     */
    public static void setCaptured(Minecraft minecraft, boolean active) {
        if (active) {
            if (!captured && minecraft != null) {
                cameraBeforeCapture = minecraft.options.getCameraType();
            }
            captured = true;
            if (minecraft != null) {
                minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            }
        } else {
            boolean wasCaptured = captured;
            captured = false;
            cLocked = false;
            charging = false;
            chargeSpeed = 0.0;
            visualSpeed = 0.0;
            runPhase = 0.0f;
            if (minecraft != null && cameraBeforeCapture != null) {
                minecraft.options.setCameraType(cameraBeforeCapture);
            }
            cameraBeforeCapture = null;
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.setNoGravity(false);
                if (wasCaptured) {
                    minecraft.player.setDeltaMovement(Vec3.ZERO);
                }
            }
        }
    }

    /**
     * Unlike setCaptured(false), this also clears noPhysics, invulnerability and sprinting.
     * Velocity and inputs are zeroed only if an effect was active or gravity was off.
     */
    public static void resetAfterDimensionExit(Minecraft minecraft) {
        boolean wasActive = captured || cLocked || charging;
        boolean wasNoGravity = minecraft != null && minecraft.player != null && minecraft.player.isNoGravity();
        if (minecraft != null && minecraft.options != null && cameraBeforeCapture != null) {
            minecraft.options.setCameraType(cameraBeforeCapture);
        }
        cameraBeforeCapture = null;
        captured = false;
        cLocked = false;
        charging = false;
        chargeSpeed = 0.0;
        visualSpeed = 0.0;
        runPhase = 0.0f;
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.setNoGravity(false);
            minecraft.player.noPhysics = false;
            minecraft.player.setInvulnerable(false);
            minecraft.player.setSprinting(false);
            if (wasActive || wasNoGravity) {
                minecraft.player.setDeltaMovement(Vec3.ZERO);
                minecraft.player.input.forwardImpulse = 0.0f;
                minecraft.player.input.leftImpulse = 0.0f;
                minecraft.player.input.up = false;
                minecraft.player.input.down = false;
                minecraft.player.input.left = false;
                minecraft.player.input.right = false;
                minecraft.player.input.jumping = false;
                minecraft.player.input.shiftKeyDown = false;
            }
        }
    }

    public static boolean isCaptured() {
        return captured;
    }

    public static boolean isCLocked() {
        return cLocked;
    }

    public static boolean isCharging() {
        return charging;
    }

    public static float runPhase() {
        return runPhase;
    }

    /**
     * The value is 0.8 + visualSpeed*2.5, clamped to 0.8..2.8; e.g. visualSpeed 0.4 gives 1.8, and
     * 0.8 or more gives 2.8.
     */
    public static float animationSpeed() {
        return (float) Math.max(0.8, Math.min(2.8, 0.8 + visualSpeed * 2.5));
    }
}
