package com.example.magicalcharacters.character;

/** The three spheres; the ordinal is the index SpherePacket carries (Z, X, C keys). */
public enum SphereType {
    QUAS, WEX, EXORT
}
