package net.minecraft.client.multiplayer;

/**
 * Stand-in for Minecraft's play connection handler; one exists while a world is joined.
 */
public class ClientPacketListener {
}
