/*
 * Reports a flag that always reads false; the setter accepts a value but stores nothing, so
 * isActive stays false whatever is passed.
 */
package com.example.magicalcharacters;

public final class SpiritCrusherClientProtection {
    private SpiritCrusherClientProtection() {
    }

    public static boolean isActive() {
        return false;
    }

    public static void setActive(boolean active) {
    }
}
