package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's LocalPlayer: its chat is standard output, one line a message.
 */
public class LocalPlayer {
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
