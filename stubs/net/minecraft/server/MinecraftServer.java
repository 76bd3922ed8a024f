// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The single in-process server: the overworld plus one level for each data/<ns>/dimension/*.json
 * found beside the mods' META-INF/neoforge.mods.toml. Call tickServer() once per game tick.
 */
public class MinecraftServer {
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([^/]+)/dimension/(.+)\\.json");
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private int tickCount;
    /** Stand-in for server.properties' spawn-protection radius. */
    public int spawnProtectionRadius = 16;

    public MinecraftServer() {
        Bootstrap.bootStrap();
        // Only the overworld and the dimensions found as JSON beside the mods exist here, and
        // their heights are read with regular expressions. The game's server also has the vanilla
        // nether and end, built from the dimension registry of the loaded data packs.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 384));
        try {
            for (String file : dimensionFiles()) {
                Matcher m = DIMENSION_FILE.matcher(file);
                if (!m.matches()) continue;
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)));
                int[] heights = heights(read(file));
                levels.putIfAbsent(key, new ServerLevel(this, key, heights[0], heights[1]));
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the dimensions on the classpath", e);
        }
        ServerLifecycleHooks.setCurrentServer(this);
    }

    /** The dimension JSON files under each classpath root that holds META-INF/neoforge.mods.toml. */
    private static List<String> dimensionFiles() throws IOException, java.net.URISyntaxException {
        List<String> files = new ArrayList<>();
        Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if (url.getProtocol().equals("jar")) {
                ((JarURLConnection) url.openConnection()).getJarFile().stream().forEach(e -> files.add(e.getName()));
            } else {
                Path root = Paths.get(url.toURI()).getParent().getParent();
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.forEach(p -> files.add(root.relativize(p).toString().replace('\\', '/')));
                }
            }
        }
        return files;
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * min_y and height from the dimension's type: written inline, or in
     * data/<ns>/dimension_type/<path>.json; a type not on the classpath (vanilla) gets the overworld's.
     */
    private static int[] heights(String json) throws IOException {
        Matcher type = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        if (!json.contains("\"min_y\"") && type.find()) {
            ResourceLocation id = ResourceLocation.parse(type.group(1));
            json = read("data/" + id.getNamespace() + "/dimension_type/" + id.getPath() + ".json");
        }
        Matcher minY = Pattern.compile("\"min_y\"\\s*:\\s*(-?\\d+)").matcher(json);
        Matcher height = Pattern.compile("\"height\"\\s*:\\s*(\\d+)").matcher(json);
        return minY.find() && height.find() ? new int[] {Integer.parseInt(minY.group(1)), Integer.parseInt(height.group(1))} : new int[] {-64, 384};
    }

    /** One game tick: ServerTickEvent.Pre, every level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public int getTickCount() { return tickCount; }
    public StructureTemplateManager getStructureManager() { return structureManager; }
    public int getSpawnProtectionRadius() { return spawnProtectionRadius; }

    public RegistryAccess registryAccess() {
        return overworld().registryAccess();
    }

    /** Inside the square of the protection radius around the overworld spawn. */
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        // The player argument is ignored here. In the game the base server never protects spawn,
        // and a dedicated server exempts operators and turns protection off while no operators are
        // listed.
        if (level.dimension() != Level.OVERWORLD || spawnProtectionRadius <= 0) return false;
        BlockPos spawn = level.getSharedSpawnPos();
        return Math.max(Math.abs(pos.getX() - spawn.getX()), Math.abs(pos.getZ() - spawn.getZ())) <= spawnProtectionRadius;
    }
}
