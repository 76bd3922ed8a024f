// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** Client settings: the key mappings, the hidden-GUI toggle and the camera view. */
public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { this.cameraType = type; }
}
