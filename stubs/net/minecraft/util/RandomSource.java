// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.util;

import java.util.Random;

/** The random numbers of a level or an entity. */
public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    static RandomSource create() {
        return new JavaRandom(new Random().nextLong());
    }

    /** Backed by java.util.Random, whose methods fill the interface. */
    final class JavaRandom extends Random implements RandomSource {
        JavaRandom(long seed) {
            super(seed);
        }
    }
}
