// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/** The player this client controls. After its tick it walks by its input's impulses. */
public class LocalPlayer extends AbstractClientPlayer {
    /** Walking distance per tick at full impulse. */
    private static final double WALK_SPEED = 0.2D;
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void tick() {
        super.tick();
        if (input.forwardImpulse == 0.0F && input.leftImpulse == 0.0F) return;
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        // Yaw 0 faces +Z; "left" is +X at that yaw.
        double dx = -sin * input.forwardImpulse + cos * input.leftImpulse;
        double dz = cos * input.forwardImpulse + sin * input.leftImpulse;
        move(MoverType.SELF, new Vec3(dx, 0.0D, dz).scale(WALK_SPEED));
    }
}
