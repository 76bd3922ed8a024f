package com.example.magicalcharacters.client;

import net.minecraft.client.Minecraft;

/** Client side of the Requiem cast lock: the server pins the caster while the cast charges. */
public final class RequiemClientLockState {
    private static boolean locked;

    private RequiemClientLockState() {}

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * Zeroes the movement input while locked, as SpiritCrusherClientState does, and returns
     * whether it did. With no player the session is over, so a lock the server can no longer
     * release is dropped.
     */
    public static boolean applyInputLock(Minecraft minecraft) {
        if (minecraft.player == null) {
            locked = false;
        }
        if (!locked) {
            return false;
        }
        minecraft.player.input.forwardImpulse = 0.0f;
        minecraft.player.input.leftImpulse = 0.0f;
        minecraft.player.input.up = false;
        minecraft.player.input.down = false;
        minecraft.player.input.left = false;
        minecraft.player.input.right = false;
        minecraft.player.input.jumping = false;
        minecraft.player.input.shiftKeyDown = false;
        return true;
    }
}
