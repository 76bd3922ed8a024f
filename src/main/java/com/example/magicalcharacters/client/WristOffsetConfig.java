package com.example.magicalcharacters.client;

/** Offset of the magician's sphere ring from the wrist, sent by the server; zero until then. */
public final class WristOffsetConfig {
    private static double x;
    private static double y;
    private static double z;

    private WristOffsetConfig() {}

    public static double x() {
        return x;
    }

    public static double y() {
        return y;
    }

    public static double z() {
        return z;
    }

    public static void set(double newX, double newY, double newZ) {
        x = newX;
        y = newY;
        z = newZ;
    }
}
