package com.example.magicalcharacters.character;

import java.util.ArrayList;
import java.util.List;

/** A magician's current spheres (at most three, newest last) and the spell last invoked from them. */
public class MagicianData {
    public final List<SphereType> spheres = new ArrayList<>();
    public String spell = "none";
}
