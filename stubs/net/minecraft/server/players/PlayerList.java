// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players on the server, and what is saved of those who left. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Stand-in for the saved player files: the serialized attachments of each player who logged out. */
    private final Map<UUID, CompoundTag> savedAttachments = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Gives a returning player its saved attachments, connects it, adds it to its level (the one it
     * was made in) and posts PlayerLoggedInEvent.
     */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = savedAttachments.get(player.getUUID());
        if (saved != null) player.deserializeAttachments(server.registryAccess(), saved);
        players.add(player);
        player.connection = new ServerGamePacketListenerImpl(server, player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Posts PlayerLoggedOutEvent, saves the player's attachments, then takes it out of its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedAttachments.put(player.getUUID(), player.serializeAttachments(server.registryAccess()));
        player.serverLevel().removeEntityInternal(player);
        players.remove(player);
        player.connection = null;
    }

    /**
     * The dead player comes back as a new ServerPlayer of the same profile at the world spawn, with
     * only its copy-on-death attachments; the old body leaves its level and takes no more packets.
     */
    public ServerPlayer respawn(ServerPlayer dead) {
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        ServerPlayer player = new ServerPlayer(server, level, dead.getGameProfile());
        player.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        player.copyAttachmentsOnDeath(dead, server.registryAccess());
        dead.serverLevel().removeEntityInternal(dead);
        dead.connection = null;
        players.set(players.indexOf(dead), player);
        player.connection = new ServerGamePacketListenerImpl(server, player);
        level.addFreshEntity(player);
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
