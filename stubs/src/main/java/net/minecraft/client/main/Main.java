package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import io.netty.buffer.Unpooled;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's client start: loads the mods' entrypoints, registers client commands,
 * joins a world, then runs each typed line on the client thread: "/..." a client command,
 * "config" the Mod Menu config screen, "disconnect", "join", "payload ID [true|false|number]" a
 * payload from the server. End of input quits.
 */
public class Main {
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static ClientPacketListener connection;

    /**
     * The arguments are ignored here, where Minecraft's Main parses them as launch options.
     */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
            // Client commands are registered once for the whole run and kept across disconnect and
            // join, where Fabric API registers them afresh for each connection.
            ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new CommandBuildContext() {});
            handle(mc, "join");
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String typed = line.trim();
            if (!typed.isEmpty()) mc.execute(() -> handle(mc, typed));
        }
        CompletableFuture.runAsync(() -> {}, mc::execute).join();
        System.exit(0);
    }

    private static void handle(Minecraft mc, String line) {
        if (mc.screen != null) {
            mc.screen.handleLine(line);
        } else if (line.equals("config")) {
            for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                // The factory gets null as the parent screen, where Mod Menu passes its own mods
                // screen.
                mc.setScreen(api.getModConfigScreenFactory().create(null));
            }
        } else if (line.equals("join")) {
            if (mc.player != null) return;
            connection = new ClientPacketListener();
            mc.player = new LocalPlayer();
            System.out.println("Joined the world.");
        } else if (mc.player == null) {
            System.out.println("Not in a world: type join.");
        } else if (line.startsWith("/")) {
            try {
                DISPATCHER.execute(line.substring(1));
            } catch (CommandSyntaxException e) {
                // Every syntax error is shown here, where Fabric API sends a command it does not
                // know on to the server.
                mc.player.sendSystemMessage(Component.literal("§c" + e.getMessage()));
            }
        } else if (line.equals("disconnect")) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, mc);
            mc.player = null;
            System.out.println("Left the world.");
        } else if (line.startsWith("payload ")) {
            // The server writes a flag as a boolean and a number as a VarInt.
            String[] words = line.split(" +");
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            if (words.length > 2 && words[2].matches("true|false")) buf.writeBoolean(Boolean.parseBoolean(words[2]));
            else if (words.length > 2) buf.writeVarInt(Integer.parseInt(words[2]));
            ClientPlayNetworking.receive(Identifier.parse(words[1]), buf);
        } else {
            System.out.println("Unknown line: " + line);
        }
    }
}
