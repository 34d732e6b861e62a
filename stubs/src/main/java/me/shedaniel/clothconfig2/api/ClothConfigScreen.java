package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Cloth Config's config screen. Lines: "Label=value" edits an entry, "reset Label"
 * sets its default, "save" hands every value to its save consumer, runs the saving runnable and
 * closes, "cancel" closes without saving.
 */
class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final Component title;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        this.parent = parent;
        this.title = title;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    /**
     * Prints the title and each entry as text lines, where Cloth Config's screen draws widgets.
     */
    @Override
    public void render() {
        System.out.println(title.getString());
        for (ConfigCategory category : categories) {
            System.out.println("[" + category.name.getString() + "]");
            category.entries.forEach(entry -> System.out.println("  " + entry));
        }
    }

    @Override
    public void handleLine(String line) {
        if (line.equals("save")) {
            categories.forEach(category -> category.entries.forEach(ConfigEntry::save));
            savingRunnable.run();
        }
        if (line.equals("save") || line.equals("cancel")) {
            Minecraft.getInstance().setScreen(parent);
            return;
        }
        boolean reset = line.startsWith("reset ");
        String label = reset ? line.substring(6).trim() : line.split("=")[0].trim();
        for (ConfigCategory category : categories) {
            for (ConfigEntry<?> entry : category.entries) {
                if (!entry.label.equals(label)) continue;
                try {
                    if (reset) entry.reset(); else entry.set(line.substring(line.indexOf('=') + 1));
                    render();
                } catch (IllegalArgumentException e) {
                    System.out.println("Invalid value: " + line);
                }
                return;
            }
        }
        System.out.println("Type Label=value, reset Label, save or cancel.");
    }
}
