// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * The server's copy of a player. What would be sent to its client (messages, personal sounds)
 * is recorded in public lists.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Set while the player is connected (by the player list), null otherwise. */
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    /** Messages shown to this player, by displayClientMessage and sendSystemMessage. */
    public final List<Component> messages = new ArrayList<>();
    /** Sounds played to this player alone. */
    public final List<SoundEvent> notifySounds = new ArrayList<>();
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    public boolean setGameMode(GameType type) {
        if (!this.gameMode.changeGameModeForPlayer(type)) {
            return false;
        }
        Abilities a = this.getAbilities();
        a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = a.mayfly;
        a.flying = type == GameType.SPECTATOR || a.flying && a.mayfly;
        a.mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return this.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    public BlockPos getRespawnPosition() {
        return this.respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return this.respawnDimension;
    }

    public float getRespawnAngle() {
        return this.respawnAngle;
    }

    /**
     * The forced and sendMessage flags are ignored here, so no "respawn point set" message is
     * recorded. The game keeps the forced flag and can tell the player about the change.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = pos == null ? Level.OVERWORLD : dimension;
        this.respawnPosition = pos;
        this.respawnAngle = pos == null ? 0.0F : angle;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // The message is recorded the same way whether actionBar is set or not, while the game
        // shows it in the action bar or in chat.
        this.messages.add(message);
    }

    public void sendSystemMessage(Component message) {
        this.messages.add(message);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.notifySounds.add(sound);
    }
}
