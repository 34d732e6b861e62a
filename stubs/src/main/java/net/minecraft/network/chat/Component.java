package net.minecraft.network.chat;

/**
 * Stand-in for Minecraft's chat Component: literal text, § colour codes kept as they are.
 */
@FunctionalInterface
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
