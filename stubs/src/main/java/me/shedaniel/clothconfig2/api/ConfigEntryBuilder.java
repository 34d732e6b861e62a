package me.shedaniel.clothconfig2.api;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Cloth Config's ConfigEntryBuilder: a slider keeps a typed value within its range,
 * a toggle takes true or false.
 */
public class ConfigEntryBuilder {
    public ConfigEntry<Integer> startIntSlider(Component label, int value, int min, int max) {
        return new ConfigEntry<>(label, value, word -> Math.max(min, Math.min(max, Integer.parseInt(word))));
    }

    public ConfigEntry<Boolean> startBooleanToggle(Component label, boolean value) {
        return new ConfigEntry<>(label, value, word -> {
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
            return Boolean.valueOf(word);
        });
    }
}
