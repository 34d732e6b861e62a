package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Cloth Config's field builders and the entries they build (here one object): a
 * labelled value the screen edits, resets to its default and hands to the save consumer.
 */
public class ConfigEntry<T> {
    final String label;
    private final Function<String, T> parser;
    private T value;
    private T defaultValue;
    private Component[] tooltip = {};
    private Consumer<T> saveConsumer = value -> {};

    ConfigEntry(Component label, T value, Function<String, T> parser) {
        this.label = label.getString();
        this.value = value;
        this.parser = parser;
    }

    public ConfigEntry<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public ConfigEntry<T> setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public ConfigEntry<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public ConfigEntry<T> build() {
        return this;
    }

    void set(String word) {
        value = parser.apply(word.trim());
    }

    /**
     * An entry without a default keeps its value.
     */
    void reset() {
        if (defaultValue != null) value = defaultValue;
    }

    void save() {
        saveConsumer.accept(value);
    }

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder(label + "=" + value);
        for (Component text : tooltip) line.append("  (").append(text.getString()).append(")");
        return line.toString();
    }
}
