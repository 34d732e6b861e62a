/*
 * Builds a Mod Menu settings screen with Cloth Config that edits the same three settings the
 * commands change: a volume slider and the two chat notice toggles. Each entry starts from the
 * client's current value and, on save, hands its new value to a setter on MistyradioModClient; the
 * file is then written once by the saving runnable.
 */
package io.qzz.kxvi.mistyradioMod.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Mod Menu + Cloth Config integratie voor de MistyRadio Fabric mod.
 */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // A new screen is built each time Mod Menu opens it, so the entries show current values,
        // including changes made by commands.
        return this::buildConfigScreen;
    }

    private Screen buildConfigScreen(Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.literal("§6MistyRadio Mod - Instellingen"));

        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // ── Algemeen ──────────────────────────────────────────────────────────
        ConfigCategory general = builder.getOrCreateCategory(Component.literal("Algemeen"));

        // The slider is limited to 0 to 100, matching the clamp in loadConfig and the command
        // argument. Its value goes through setVolumeFromConfig, which also adjusts a playing line
        // at once; the default of 100 equals the built-in full volume.
        general.addEntry(
            entryBuilder.startIntSlider(
                Component.literal("Volume"),
                MistyradioModClient.getVolume(),
                0, 100
            )
            .setDefaultValue(100)
            .setTooltip(Component.literal("Standaard afspeelvolume (0-100)"))
            .setSaveConsumer(MistyradioModClient::setVolumeFromConfig)
            .build()
        );

        // ── Meldingen ─────────────────────────────────────────────────────────
        ConfigCategory notifications = builder.getOrCreateCategory(Component.literal("Meldingen"));

        notifications.addEntry(
            entryBuilder.startBooleanToggle(
                Component.literal("Nummer-melding"),
                MistyradioModClient.isTrackNotify()
            )
            .setDefaultValue(true)
            .setTooltip(Component.literal("Melding in de chat als er een nieuw nummer speelt"))
            .setSaveConsumer(MistyradioModClient::setTrackNotify)
            .build()
        );

        notifications.addEntry(
            entryBuilder.startBooleanToggle(
                Component.literal("Live DJ-melding"),
                MistyradioModClient.isDjNotify()
            )
            .setDefaultValue(true)
            .setTooltip(Component.literal("Melding in de chat als een DJ live gaat of stopt"))
            .setSaveConsumer(MistyradioModClient::setDjNotify)
            .build()
        );

        // Cloth Config runs this after every entry's save consumer, so saveConfig writes the
        // values that were just set.
        builder.setSavingRunnable(MistyradioModClient::saveConfig);

        return builder.build();
    }
}
