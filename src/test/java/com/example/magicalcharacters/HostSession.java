package com.example.magicalcharacters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * One example host per test, driven by the same typed commands as the README's session, so a
 * test plays the mod the way the host loads and runs it.
 */
public class HostSession {
    public final ExampleHost host;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    public HostSession() {
        host = new ExampleHost(new PrintStream(log, true, StandardCharsets.UTF_8));
    }

    /** A new player who picks the character whose picker button is {@code button}. */
    public static HostSession as(String button) {
        HostSession s = new HostSession();
        s.run("join Tester", "click " + button, "tick 1");
        return s;
    }

    /** Runs the commands and returns what they printed. */
    public String run(String... commands) {
        log.reset();
        for (String command : commands) host.run(command);
        return log.toString(StandardCharsets.UTF_8);
    }

    public ServerPlayer player() {
        return host.player();
    }

    public MinecraftServer server() {
        return host.server;
    }

    public Minecraft client() {
        return host.client;
    }
}
