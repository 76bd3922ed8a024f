// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Stand-in loader: finds the mods in every classpath root that holds META-INF/neoforge.mods.toml, builds their
 * @Mod classes and @EventBusSubscriber classes for one side, then posts the loading events on the mod buses.
 */
public final class ModLoader {
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {}

    /** Loads once per process, as the game does; later calls (say, from several tests) do nothing. */
    public static synchronized void loadMods(Dist dist) {
        if (loaded) return;
        loaded = true;
        Bootstrap.bootStrap();
        List<Class<?>> classes = findClasses();
        // Mods for both sides are built before the side-only entry points of the same mod, as FML does.
        classes.sort(Comparator.comparingInt((Class<?> c) -> c.isAnnotationPresent(Mod.class)
                ? -c.getAnnotation(Mod.class).dist().length : 0).thenComparing(Class::getName));
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist)) {
                construct(c, container(mod.value()), dist);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && Arrays.asList(sub.value()).contains(dist)) {
                String id = sub.modid().isEmpty() ? MODS.keySet().iterator().next() : sub.modid();
                (sub.bus() == EventBusSubscriber.Bus.MOD ? container(id).getEventBus() : NeoForge.EVENT_BUS).register(c);
            }
        }
        for (Registry<?> registry : BuiltInRegistries.all()) {
            postModBusEvent(new RegisterEvent(registry));
        }
        postModBusEvent(new EntityAttributeCreationEvent());
        postModBusEvent(new RegisterPayloadHandlersEvent());
        postModBusEvent(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            postModBusEvent(new FMLClientSetupEvent());
        }
    }

    /** Stand-in: posts a loading event on every mod bus, in load order. */
    public static void postModBusEvent(Event event) {
        for (ModContainer mod : MODS.values()) {
            mod.getEventBus().post(event);
        }
    }

    private static ModContainer container(String modId) {
        ModList.get().ids.add(modId);
        return MODS.computeIfAbsent(modId, id -> new ModContainer(BusBuilder.builder().build()));
    }

    /** Calls the constructor, passing the mod bus, the container and the side for the parameters of those types. */
    private static void construct(Class<?> c, ModContainer container, Dist dist) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructors()[0];
            Object[] args = new Object[ctor.getParameterCount()];
            Class<?>[] types = ctor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = types[i] == IEventBus.class ? container.getEventBus() : types[i] == Dist.class ? dist : container;
            }
            ctor.setAccessible(true);
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to build mod class " + c.getName(), e);
        }
    }

    /** Every loadable class under each classpath root (directory or jar) that has a neoforge.mods.toml. */
    private static List<Class<?>> findClasses() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                if (url.getProtocol().equals("jar")) {
                    ((JarURLConnection) url.openConnection()).getJarFile().stream()
                            .forEach(e -> names.add(e.getName()));
                } else {
                    Path root = Path.of(url.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Failed to scan the mod classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.contains("-")) continue;
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot load carries no mod annotations this side could use.
            }
        }
        return classes;
    }
}
