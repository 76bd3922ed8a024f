// Stand-in for the game host (Minecraft/NeoForge): the example host that does the game's part. Not the game's code.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import com.example.magicalcharacters.attachment.ModAttachments;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.RequiemClientLockState;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The game's part, and no more: loads the mods as FML does, creates the server and the single
 * client, then runs typed commands (one a line) as a player or the game would, printing what each did.
 */
public final class ExampleHost {
    public final MinecraftServer server;
    public final Minecraft client;
    private final PrintStream out;
    /** The profile of each name that has joined, so a name that comes back is the same player. */
    private final Map<String, GameProfile> profiles = new HashMap<>();

    public ExampleHost(PrintStream out) {
        this.out = out;
        ModLoader.loadMods(Dist.CLIENT);
        server = new MinecraftServer();
        client = Minecraft.start();
        // A flat stone floor around the spawn stands in for the overworld's terrain.
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        for (int x = -48; x <= 48; x++) {
            for (int z = -48; z <= 48; z++) {
                overworld.setBlock(spawn.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            host.run(line);
        }
    }

    /** Runs one command; a bad command prints why and changes nothing else. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> join(a[1]);
                case "respawn" -> respawn();
                case "leave" -> {
                    String name = player().getGameProfile().getName();
                    client.disconnect();
                    out.println(name + " left");
                }
                case "screen" -> screen();
                case "click" -> click(line.trim().substring(6));
                case "esc" -> {
                    if (client.screen != null) client.screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
                    out.println("screen: " + (client.screen == null ? "none" : client.screen.getTitle().getString()));
                }
                case "key" -> key(a[1]);
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "tp" -> {
                    ServerPlayer p = player();
                    // As in the game's tp, yaw and then pitch may follow the coordinates, but here
                    // both must be given (six words) or the current rotation is kept; the player
                    // always stays in their own level.
                    p.teleportTo(p.serverLevel(), d(a[1]), d(a[2]), d(a[3]), a.length > 5 ? (float) d(a[4]) : p.getYRot(), a.length > 5 ? (float) d(a[5]) : p.getXRot());
                    out.println("at " + p.position());
                }
                case "look" -> look(new Vec3(d(a[1]), d(a[2]), d(a[3])));
                case "spawn" -> spawn(a[1], d(a[2]), d(a[3]), d(a[4]));
                case "block" -> block(pos(a, 1), a[4]);
                case "use" -> use(pos(a, 1));
                case "attack" -> {
                    Entity target = player().level().getEntity(Integer.parseInt(a[1]));
                    float before = target instanceof LivingEntity l ? l.getHealth() : 0;
                    player().attack(target);
                    out.println("attacked " + describe(target) + (target instanceof LivingEntity l ? " (health " + before + " -> " + l.getHealth() + ")" : ""));
                }
                case "effect" -> effect(a);
                // Unlike the game's gamerule command, which reports the current value when none is
                // given, a value is required here; the boolean from setByName chooses between
                // echoing the new value and reporting an unknown rule.
                case "gamerule" -> out.println(server.getGameRules().setByName(a[1], a[2], server) ? a[1] + " = " + a[2] : "unknown game rule " + a[1]);
                case "status" -> status();
                case "render" -> render();
                default -> out.println("unknown command: " + a[0]);
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
    }

    /** n game ticks: the server first, then the client, as packets would arrive. */
    public void tick(int n) {
        // Unlike the running game, which paces ticks at 20 a second, each loop step runs one
        // server tick and then one client tick at once, so "tick 60" advances 60 game ticks with
        // no waiting.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            client.tick();
        }
        out.println("ticked " + n + " (game time " + server.overworld().getGameTime() + ")");
    }

    /** The client's player on the server; the first to join. */
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(client.player.getUUID());
    }

    private void join(String name) {
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        ServerPlayer p = new ServerPlayer(server, level, profiles.computeIfAbsent(name, n -> new GameProfile(UUID.randomUUID(), n)));
        p.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        if (client.player == null) {
            client.joinWorld(p);
        } else {
            server.getPlayerList().placeNewPlayer(p);
        }
        out.println(name + " joined at " + p.blockPosition() + (client.player.getUUID().equals(p.getUUID()) ? " (client player)" : ""));
        if (client.screen != null) screen();
    }

    /** The client's player dies, as out of the world, and presses Respawn. */
    private void respawn() {
        ServerPlayer p = player();
        p.hurt(p.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        if (!p.isDeadOrDying()) {
            out.println(p.getGameProfile().getName() + " did not die");
            return;
        }
        client.respawn();
        out.println(p.getGameProfile().getName() + " respawned at " + player().blockPosition() + " as #" + player().getId());
    }

    private void screen() {
        if (client.screen == null) {
            out.println("screen: none");
            return;
        }
        out.println("screen: " + client.screen.getTitle().getString());
        for (Button b : buttons()) out.println("  [" + b.getMessage().getString() + "]");
    }

    private List<Button> buttons() {
        List<Button> list = new ArrayList<>();
        if (client.screen != null) client.screen.renderables.forEach(r -> { if (r instanceof Button b) list.add(b); });
        return list;
    }

    private void click(String label) {
        for (Button b : buttons()) {
            if (b.getMessage().getString().equalsIgnoreCase(label)) {
                b.onPress();
                out.println("pressed [" + b.getMessage().getString() + "]; screen: " + (client.screen == null ? "none" : client.screen.getTitle().getString()));
                return;
            }
        }
        out.println("no button " + label);
    }

    /** Queues one press of the mapping bound to that key; the next client tick turns it into packets. */
    private void key(String key) {
        InputConstants.Type type = key.equals("cast") ? InputConstants.Type.MOUSE : InputConstants.Type.KEYSYM;
        int code = switch (key) {
            case "z" -> InputConstants.KEY_Z;
            case "x" -> InputConstants.KEY_X;
            case "c" -> InputConstants.KEY_C;
            case "v" -> InputConstants.KEY_V;
            case "cast" -> 3;
            default -> throw new IllegalArgumentException("no key " + key);
        };
        for (KeyMapping mapping : client.options.keyMappings) {
            if (mapping.isBoundTo(type, code)) {
                mapping.click();
                out.println("pressed " + mapping.getName());
            }
        }
    }

    /** Turns the player's eyes toward the point; the client's pick follows on its next tick. */
    private void look(Vec3 target) {
        ServerPlayer p = player();
        Vec3 d = target.subtract(p.getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        p.setYRot(yaw);
        p.setXRot(pitch);
        p.setYHeadRot(yaw);
        client.tick();
        out.println("looking at " + target + "; hit " + client.hitResult.getType() + " at " + client.hitResult.getLocation());
    }

    private void spawn(String id, double x, double y, double z) {
        ServerLevel level = player().serverLevel();
        Entity e = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id)).create(level);
        e.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(e);
        out.println("spawned " + describe(e));
    }

    /** "id" or "id[name=value,...]", as the game's block argument. */
    private void block(BlockPos pos, String text) {
        int open = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(open < 0 ? text : text.substring(0, open)));
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                state = with(state, block.getStateDefinition().getProperty(kv[0]), kv[1]);
            }
        }
        player().serverLevel().setBlock(pos, state, 3);
        out.println("set " + pos + " to " + player().serverLevel().getBlockState(pos));
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }

    /** A right click on the block's top face, through the game's interaction event. */
    private void use(BlockPos pos) {
        ServerPlayer p = player();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        boolean consumed = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit)).isCanceled();
        out.println("used " + p.level().getBlockState(pos) + (consumed ? " (consumed)" : "") + "; now in " + p.level().dimension().location() + " at " + p.blockPosition());
    }

    private void effect(String[] a) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(a[1]);
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(a[2]));
        // Unlike the game's effect command, there is no give word and the seconds are required:
        // the player's name comes first, then the effect id, whole seconds (multiplied by 20 into
        // ticks) and an optional amplifier defaulting to 0, so "effect Other minecraft:resistance
        // 30 3" gives Resistance IV for 600 ticks.
        p.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), Integer.parseInt(a[3]) * 20, a.length > 4 ? Integer.parseInt(a[4]) : 0));
        out.println("gave " + a[2] + " to " + a[1]);
    }

    private void status() {
        ServerPlayer p = player();
        out.println("player " + p.getGameProfile().getName() + ": character " + (p.hasData(ModAttachments.CHARACTER.get()) ? p.getData(ModAttachments.CHARACTER.get()).character : "none")
                + ", health " + p.getHealth() + "/" + p.getMaxHealth() + ", at " + p.position() + " in " + p.level().dimension().location()
                + ", effects " + effects(p));
        for (int i = 0; i < p.messages.size(); i++) out.println("  message: " + p.messages.get(i).getString());
        AABB near = p.getBoundingBox().inflate(48.0D);
        for (Entity e : p.level().getEntitiesOfClass(Entity.class, near, e -> e != p)) out.println("  " + describe(e));
        out.println("client: screen " + (client.screen == null ? "none" : client.screen.getTitle().getString()) + ", character " + CharacterClientData.get()
                + ", spell " + CharacterClientData.spell() + ", spheres " + CharacterClientData.spheres() + ", requiem lock " + RequiemClientLockState.isLocked()
                + ", level " + client.level.dimension().location());
    }

    private void render() {
        client.renderFrame(0.5F);
        for (String text : client.lastGui.texts) out.println("  hud: " + text);
        client.frameVertices.forEach((renderer, vertices) -> out.println("  " + renderer + ": " + vertices + " vertices"));
    }

    private String describe(Entity e) {
        String text = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " #" + e.getId() + " at "
                + String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", e.getX(), e.getY(), e.getZ());
        if (e instanceof LivingEntity l) text += ", health " + l.getHealth() + "/" + l.getMaxHealth() + ", effects " + effects(l);
        if (e instanceof Mob m && m.isNoAi()) text += ", no AI";
        return text;
    }

    private static String effects(LivingEntity e) {
        return e.getActiveEffects().stream().map(i -> BuiltInRegistries.MOB_EFFECT.getKey(i.getEffect().value()).getPath() + " " + i.getDuration())
                .collect(Collectors.joining(", ", "[", "]"));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static BlockPos pos(String[] a, int from) {
        return BlockPos.containing(d(a[from]), d(a[from + 1]), d(a[from + 2]));
    }
}
