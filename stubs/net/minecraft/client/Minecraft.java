// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.CountingVertexConsumer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The client, living in the same JVM as the server. Stand-in entry points: {@link #start()} after
 * the mods are loaded, {@link #joinWorld(ServerPlayer)}, then {@link #tick()} after each server
 * tick and {@link #renderFrame(float)} whenever a frame is wanted.
 */
public class Minecraft {
    /** The block reach used to aim, as a survival player's. */
    private static final double PICK_RANGE = 4.5D;
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public Screen screen;
    public HitResult hitResult;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ClientPacketListener connection;
    /** Position, rotation and motion of the player as last agreed with the server. */
    private double[] syncedPlayer;

    /** Stand-in record of the last frame: vertices drawn per renderer class, "hands", "particles" and "after_level". */
    public final Map<String, Integer> frameVertices = new LinkedHashMap<>();
    /** Stand-in record of the last frame's GUI (HUD and screen). */
    public GuiGraphics lastGui;

    public static Minecraft getInstance() {
        return instance;
    }

    /** Stand-in: creates the client and posts the client registration events on the mod buses. */
    public static Minecraft start() {
        Minecraft mc = new Minecraft();
        instance = mc;
        ModLoader.postModBusEvent(new RegisterKeyMappingsEvent(mc.options));
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();
        ModLoader.postModBusEvent(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
        ModLoader.postModBusEvent(new EntityRenderersEvent.RegisterRenderers(renderers));
        ModLoader.postModBusEvent(new RegisterParticleProvidersEvent(mc.particleEngine));
        mc.entityRenderDispatcher.createRenderers(renderers, new EntityRendererProvider.Context(layers));
        return mc;
    }

    /**
     * Stand-in: connects as the given server player, in a client copy of its level. Like a login,
     * it then places the player on the server if it is not there yet, so the login packets reach
     * this client.
     */
    public void joinWorld(ServerPlayer serverPlayer) {
        setLevel(new ClientLevel(serverPlayer.level()));
        player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.setId(serverPlayer.getId());
        copyState(serverPlayer, player);
        syncedPlayer = state(player);
        level.addFreshEntity(player);
        connection = new ClientPacketListener();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server.getPlayerList().getPlayer(player.getUUID()) == null) server.getPlayerList().placeNewPlayer(serverPlayer);
        mirror();
    }

    /** Stand-in: the death screen's Respawn button; the client then plays the server's new player. */
    public void respawn() {
        PlayerList players = ServerLifecycleHooks.getCurrentServer().getPlayerList();
        joinWorld(players.respawn(players.getPlayer(player.getUUID())));
    }

    /** Stand-in: leaves the world; the server logs the player out, and the client has no player or level. */
    public void disconnect() {
        PlayerList players = ServerLifecycleHooks.getCurrentServer().getPlayerList();
        players.remove(players.getPlayer(player.getUUID()));
        player = null;
        setLevel(null);
        connection = null;
    }

    private void setLevel(ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
    }

    public ClientPacketListener getConnection() { return connection; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Stand-in: one client tick. The level copy is brought up to the server's state, client entities
     * and particles tick, the aim is picked, and the player's own movement goes back to the server.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            mirror();
            for (Entity entity : new ArrayList<>(toList(level.getAllEntities()))) tickEntity(entity);
            pick();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (player != null) sendPlayerState();
    }

    private void tickEntity(Entity entity) {
        if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) return;
        if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        entity.tick();
        if (entity instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    /**
     * Aims along the player's view: the nearest pickable non-player entity whose box the ray
     * crosses before any block in reach, else the block ray's result.
     */
    private void pick() {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 reach = player.getLookAngle().scale(PICK_RANGE);
        Vec3 end = eye.add(reach);
        hitResult = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double nearest = hitResult.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceToSqr(hitResult.getLocation());
        AABB sweep = player.getBoundingBox().expandTowards(reach).inflate(1.0D);
        for (Entity e : level.getEntities(player, sweep, e -> e.isPickable() && !e.isSpectator() && !(e instanceof Player))) {
            Optional<Vec3> at = e.getBoundingBox().clip(eye, end);
            if (at.isPresent() && eye.distanceToSqr(at.get()) < nearest) {
                nearest = eye.distanceToSqr(at.get());
                hitResult = new EntityHitResult(e, at.get());
            }
        }
    }

    /**
     * Copies the server level of the player's dimension into the client level: new entities are
     * created through their type, gone ones are dropped, and every copy takes the server's position,
     * rotation, motion and synced data. The player's own state is taken only when the server changed it.
     */
    private void mirror() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer == null) return;
        ServerLevel serverLevel = (ServerLevel) serverPlayer.level();
        if (!serverLevel.dimension().equals(level.dimension())) {
            level.removeEntityInternal(player);
            setLevel(new ClientLevel(serverLevel));
            player.setLevel(level);
            level.addFreshEntity(player);
        }
        level.setGameTime(serverLevel.getGameTime());
        if (!Arrays.equals(state(serverPlayer), syncedPlayer)) {
            copyState(serverPlayer, player);
            syncedPlayer = state(player);
        }
        player.getEntityData().copyFrom(serverPlayer.getEntityData());
        for (InteractionHand hand : InteractionHand.values()) player.setItemInHand(hand, serverPlayer.getItemInHand(hand));
        Set<Integer> present = new HashSet<>();
        for (Entity source : toList(serverLevel.getAllEntities())) {
            present.add(source.getId());
            if (source == serverPlayer) continue;
            Entity copy = level.getEntity(source.getId());
            if (copy != null && copy.isRemoved()) {
                level.removeEntityInternal(copy);
                copy = null;
            }
            if (copy == null) {
                // Other players have no client body in the stand-in.
                if (source instanceof Player) continue;
                copy = source.getType().create(level);
                if (copy == null) continue;
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                level.addFreshEntity(copy);
            }
            copyState(source, copy);
            copy.getEntityData().copyFrom(source.getEntityData());
        }
        for (Entity copy : toList(level.getAllEntities())) {
            if (!present.contains(copy.getId())) level.removeEntityInternal(copy);
        }
    }

    /** What a movement packet would carry: the client's moves and turns reach the server player. */
    private void sendPlayerState() {
        double[] now = state(player);
        if (Arrays.equals(now, syncedPlayer)) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer != null) copyState(player, serverPlayer);
        syncedPlayer = now;
    }

    private static double[] state(Entity e) {
        Vec3 m = e.getDeltaMovement();
        return new double[]{e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), m.x, m.y, m.z};
    }

    private static void copyState(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            b.yBodyRot = a.yBodyRot;
            b.yBodyRotO = a.yBodyRotO;
            b.yHeadRot = a.yHeadRot;
            b.yHeadRotO = a.yHeadRotO;
        }
    }

    private static List<Entity> toList(Iterable<Entity> entities) {
        List<Entity> list = new ArrayList<>();
        entities.forEach(list::add);
        return list;
    }

    /**
     * Stand-in: one frame. Entities in view are drawn through their renderers into counting
     * buffers, then the first-person hands, particles and the AFTER_LEVEL stage; then the HUD
     * (RenderGuiEvent.Post) and the open screen are drawn into a recording GuiGraphics.
     */
    public void renderFrame(float partialTick) {
        frameVertices.clear();
        gameRenderer.beginFrame();
        if (player != null) {
            CameraType view = options.getCameraType();
            Camera camera = gameRenderer.getMainCamera();
            camera.setup(player, !view.isFirstPerson(), view.isMirrored(), partialTick);
            entityRenderDispatcher.prepare(camera);
            Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0D),
                    (float) window.getGuiScaledWidth() / window.getGuiScaledHeight(), 0.05F, 512.0F);
            Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
            Frustum frustum = new Frustum(modelView, projection);
            Vec3 cam = camera.getPosition();
            frustum.prepare(cam.x, cam.y, cam.z);
            MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
            PoseStack pose = new PoseStack();
            for (Entity e : toList(level.entitiesForRendering())) {
                if (e == player && view.isFirstPerson()) continue;
                EntityRenderer<? super Entity> renderer = entityRenderDispatcher.getRenderer(e);
                if (renderer == null || !renderer.shouldRender(e, frustum, cam.x, cam.y, cam.z)) continue;
                int before = buffers.vertexCount();
                entityRenderDispatcher.render(e, e.xo + (e.getX() - e.xo) * partialTick - cam.x,
                        e.yo + (e.getY() - e.yo) * partialTick - cam.y, e.zo + (e.getZ() - e.zo) * partialTick - cam.z,
                        e.yRotO + (e.getYRot() - e.yRotO) * partialTick, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
                frameVertices.merge(renderer.getClass().getSimpleName(), buffers.vertexCount() - before, Integer::sum);
            }
            int before = buffers.vertexCount();
            if (view.isFirstPerson()) {
                for (InteractionHand hand : InteractionHand.values()) {
                    NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), buffers, LightTexture.FULL_BRIGHT, partialTick));
                }
            }
            frameVertices.put("hands", buffers.vertexCount() - before);
            CountingVertexConsumer particles = new CountingVertexConsumer();
            particleEngine.render(particles, camera, partialTick);
            frameVertices.put("particles", particles.vertices);
            before = buffers.vertexCount();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new PoseStack(),
                    modelView, camera));
            frameVertices.put("after_level", buffers.vertexCount() - before);
            buffers.endBatch();
        }
        GuiGraphics gui = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (level != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        if (screen != null) screen.render(gui, -1, -1, partialTick);
        lastGui = gui;
    }
}
