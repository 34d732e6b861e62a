package net.minecraft.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

/**
 * Stand-in for Minecraft's client: one client thread that runs tasks in order, the player while a
 * world is joined, and the open screen.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final ExecutorService clientThread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "Render thread");
        t.setDaemon(true);
        return t;
    });

    /**
     * Null while no world is joined.
     */
    public volatile LocalPlayer player;
    public volatile Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        clientThread.execute(task);
    }

    /**
     * Shows a screen, drawing it once; null returns to the game.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.render();
    }
}
