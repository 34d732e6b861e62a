package net.minecraft.client.gui.screens;

/**
 * Stand-in for Minecraft's Screen: drawn as lines of text, and given typed lines where the game
 * gives keys and clicks.
 */
public abstract class Screen {
    public abstract void render();

    public abstract void handleLine(String line);
}
