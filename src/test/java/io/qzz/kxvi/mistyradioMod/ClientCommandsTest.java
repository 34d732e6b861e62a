/*
 * Drives the mod's chat commands and config screen in a separate client JVM from Proc.client,
 * typing lines into its input and waiting on its output for the Dutch messages the mod prints.
 * Each test gets its own temporary game directory, so the settings file under config/ is absent
 * unless a test writes it first. Saved values are read back from that file through Proc.config
 * while the client still runs.
 */
package io.qzz.kxvi.mistyradioMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chat commands and the config screen, each run in a fresh client started from the mod's
 * fabric.mod.json. No station is needed.
 */
class ClientCommandsTest {
    @TempDir
    Path dir;

    @Test
    void loadedModListsCommandsAndNotifyTogglesAreSaved() throws Exception {
        // Proc.client returns only after "Joined the world.", so the commands below are typed into
        // a running world.
        try (Proc game = Proc.client(dir, 1)) {
            game.send("/mistyradio help");
            // With no settings file both toggles start on ("aan"), and help prints each toggle's
            // current state.
            game.expect("/mistyradio notify §7- Nummer-melding aan/uit (nu: §eaan§7)");
            game.expect("/mistyradio djnotify §7- Live DJ-melding aan/uit (nu: §eaan§7)");

            game.send("/mistyradio notify");
            game.expect("Nummer-melding §euitgeschakeld");
            game.send("/mistyradio djnotify");
            game.expect("Live DJ-melding §euitgeschakeld");
            // The file is read while the client is still running, so each toggle must have written
            // it at once rather than on exit.
            Properties saved = Proc.config(dir);
            assertEquals("false", saved.getProperty("track_notify"));
            assertEquals("false", saved.getProperty("dj_notify"));

            // expect only searches after the last matched line, so these match the new help output
            // and not the first one.
            game.send("/mistyradio help");
            game.expect("Nummer-melding aan/uit (nu: §euit§7)");
            game.expect("Live DJ-melding aan/uit (nu: §euit§7)");
            game.send("/mistyradio notify");
            game.expect("Nummer-melding §eingeschakeld");
            assertEquals("true", Proc.config(dir).getProperty("track_notify"));
        }
    }

    @Test
    void volumeShowsUsageKeepsTheSetPercentageAndRefusesOutOfRange() throws Exception {
        try (Proc game = Proc.client(dir, 1)) {
            // A bare volume prints the usage and then the current value, 100 by default.
            game.send("/mistyradio volume");
            game.expect("Gebruik: §e/mistyradio volume <0-100>");
            game.expect("Huidig volume: §e100%");

            game.send("/mistyradio volume 53");
            game.expect("Volume ingesteld op §e53%");
            game.send("/mistyradio volume");
            game.expect("Huidig volume: §e53%");
            assertEquals("53", Proc.config(dir).getProperty("volume"));

            // 150 is refused by the 0-100 argument before the command body runs, so the stored 53
            // is left as it was.
            game.send("/mistyradio volume 150");
            game.expect("Integer must not be more than 100, found 150");
            game.send("/mistyradio volume");
            game.expect("Huidig volume: §e53%");
        }
    }

    @Test
    void settingsFileIsClampedAndABadOneLeavesTheDefaults() throws Exception {
        // The client reads config/mistyradio-mod.properties under its game directory, which is the
        // process's working directory.
        Path file = Files.createDirectories(dir.resolve("config")).resolve("mistyradio-mod.properties");
        Files.writeString(file, "volume=250\ntrack_notify=false\n");
        try (Proc game = Proc.client(dir, 1)) {
            game.send("/mistyradio volume");
            // 250 shows as 100, so an out-of-range volume is clamped on load while the following
            // track_notify=false is still read.
            game.expect("Huidig volume: §e100%");
            game.send("/mistyradio help");
            game.expect("Nummer-melding aan/uit (nu: §euit§7)");
        }

        // A volume that is no number stops the reading before the notify keys.
        Files.writeString(file, "volume=hard\ntrack_notify=false\n");
        try (Proc game = Proc.client(dir, 1)) {
            // seen searches every line, including those printed before "Joined the world.", which
            // expect has already passed.
            assertTrue(game.seen("[MistyRadio] Kon config niet laden"));
            game.send("/mistyradio help");
            // track_notify=false was not applied, so the default "aan" remains.
            game.expect("Nummer-melding aan/uit (nu: §eaan§7)");
        }
    }

    @Test
    void configScreenCancelsWithoutWritingAndSavesSetAndResetValues() throws Exception {
        try (Proc game = Proc.client(dir, 1)) {
            // Typing "config" opens the screen, which lists each entry as Label=value with its
            // tooltip.
            game.send("config");
            game.expect("Volume=100  (Standaard afspeelvolume (0-100))");
            game.send("Volume=10");
            game.expect("Volume=10");
            game.send("cancel");
            game.send("/mistyradio volume");
            game.expect("Huidig volume: §e100%");
            // Cancel writes no file at all, and the volume edit to 10 is dropped.
            assertFalse(Files.exists(dir.resolve("config/mistyradio-mod.properties")));

            game.send("config");
            game.send("Volume=30");
            game.expect("Volume=30");
            game.send("Live DJ-melding=false");
            game.expect("Live DJ-melding=false");
            game.send("Nummer-melding=false");
            game.expect("Nummer-melding=false");
            // reset brings back the default true over the earlier false edit, before anything is
            // saved.
            game.send("reset Nummer-melding");
            game.expect("Nummer-melding=true");
            game.send("save");
            game.send("/mistyradio volume");
            game.expect("Huidig volume: §e30%");
            Properties saved = Proc.config(dir);
            assertEquals("30", saved.getProperty("volume"));
            // track_notify is true because the reset value, not the earlier false, is what save
            // handed on.
            assertEquals("true", saved.getProperty("track_notify"));
            assertEquals("false", saved.getProperty("dj_notify"));
        }
    }
}
