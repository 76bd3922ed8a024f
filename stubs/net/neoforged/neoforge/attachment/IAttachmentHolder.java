// Stand-in for the game host (Minecraft/NeoForge), written from the mod's calls; not the game's code.
package net.neoforged.neoforge.attachment;

/** Something that data can be attached to; a serializer is told which one it reads into. */
public interface IAttachmentHolder {
}
