/*
 * Each test starts a station JVM on a free port, then a client pointed at that port, and closes
 * both afterwards, client first. Commands or payload lines typed into the client are checked
 * against three kinds of evidence: the client's chat lines, the station's listener-count lines,
 * and the loudness of the PCM the client writes to radio.pcm.
 */
package io.qzz.kxvi.mistyradioMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Playback against the stand-in station, through the client's commands and the server's payloads.
 */
class RadioTest {
    @TempDir
    Path dir;
    int port;
    /**
     * Reassigned by lostStationIsReconnected, so stop closes the restarted station.
     */
    Proc station;
    Proc game;

    @BeforeEach
    void start() throws Exception {
        // Kept so a restarted station can take the same port the client already points at.
        port = Proc.freePort();
        station = Proc.station(port);
        game = Proc.client(dir, port);
    }

    @AfterEach
    void stop() throws Exception {
        game.close();
        station.close();
    }

    @Test
    void startAnnouncesAndPlaysOnceAndStopEndsTheStream() throws Exception {
        game.send("/mistyradio start");
        game.expect("[MistyRadio] Nu speelt: §e");
        game.expect("Radio gestart op §e100%");
        // A second start while playing must not open another stream; the station never reporting
        // "(2 listening)" checks this.
        game.send("/mistyradio start");
        // An RMS above 5000 shows the written audio is loud, not silence.
        assertTrue(Proc.level(dir) > 5000);
        game.send("/mistyradio stop");
        game.expect("Radio gestopt.");
        // Stop closes the stream, and the station counts the listener gone.
        station.expect("Listener left (0 listening)");
        assertFalse(station.seen("(2 listening)"));
    }

    @Test
    void startRightAfterStopKeepsOneStreamPlaying() {
        game.send("/mistyradio start");
        station.expect("Listener joined (1 listening)");
        game.send("/mistyradio stop");
        game.send("/mistyradio start");
        Proc.sleep(5000);
        // The new stream may join before the old one leaves (2 listening is allowed), but the
        // count must never drop to 0 or reach 3.
        assertFalse(station.seen("(0 listening)") || station.seen("(3 listening)"));
    }

    @Test
    void bareCommandTogglesTheRadio() {
        // A bare command starts the radio when stopped and stops it when playing, as the three
        // calls trace.
        game.send("/mistyradio");
        station.expect("Listener joined (1 listening)");
        game.send("/mistyradio");
        game.expect("Radio gestopt.");
        station.expect("Listener left (0 listening)");
        game.send("/mistyradio");
        station.expect("Listener joined (1 listening)");
    }

    @Test
    void nowPlayingNamesTrackOrLiveDjAndReportsAnUnreachableStation() throws Exception {
        game.send("/mistyradio nowplaying");
        game.expect("Nu speelt: §e");
        // A line typed into the station sets a live DJ, which the station echoes before the client
        // is asked.
        station.send("live DJ Mist");
        station.expect("Live DJ: DJ Mist");
        game.send("/mistyradio nowplaying");
        game.expect("Live DJ: §eDJ Mist §cis live!");
        game.expect("Huidig nummer: §f");
        // A name with quotes and a backslash must reach chat unchanged.
        station.send("live DJ \"Mist\" \\o/");
        station.expect("Live DJ: DJ \"Mist\" \\o/");
        game.send("/mistyradio nowplaying");
        game.expect("Live DJ: §eDJ \"Mist\" \\o/ §cis live!");
        station.close();
        // With the station closed, nowplaying reports failure instead of older data.
        game.send("/mistyradio nowplaying");
        game.expect("Kon status niet ophalen.");
    }

    @Test
    void pollerAnnouncesNextTrackAndDjComingAndGoing() {
        // Both tracks last 5 s: started 2 s into one, each poll (15 s apart) falls mid-track in
        // the other.
        station.expect("On air");
        station.expect("On air");
        Proc.sleep(2000);
        game.send("/mistyradio start");
        game.expect("Radio gestart");
        // No command is sent after this; these messages come from the client's own polling.
        station.send("live DJ Mist");
        game.expect("Live DJ: §eDJ Mist §cis nu live!");
        game.expect("§eDJ Mist §ddraait: §f");
        // Going offline is announced, and the track is named again as a new one.
        station.send("offline");
        game.expect("Live DJ §eDJ Mist §7is offline gegaan.");
        game.expect("Nieuw nummer: §e");
    }

    @Test
    void lostStationIsReconnected() throws Exception {
        game.send("/mistyradio start");
        game.expect("Radio gestart");
        station.close();
        // The station is restarted only after this message, so the retry finds it on the same
        // port.
        game.expect("Verbinding verloren, opnieuw verbinden in 5 seconden...");
        station = Proc.station(port);
        game.expect("Verbinding hersteld!");
    }

    @Test
    void leavingTheWorldStopsTheRadio() {
        game.send("/mistyradio start");
        station.expect("Listener joined (1 listening)");
        // The typed disconnect leaves the world, which must end the stream.
        game.send("disconnect");
        station.expect("Listener left (0 listening)");
    }

    @Test
    void volumeSetWhilePlayingLowersTheWrittenLevel() throws Exception {
        game.send("/mistyradio start");
        game.expect("Radio gestart");
        double loud = Proc.level(dir);
        game.send("/mistyradio volume 20");
        game.expect("Volume ingesteld op §e20%");
        double quiet = Proc.level(dir);
        // Scaling samples by 0.2 gives an RMS of 0.2 times the loud level, under the 0.3 bound.
        assertTrue(quiet < loud * 0.3, quiet + " against " + loud);
    }

    @Test
    void serverPayloadsStartStopAndSetTheVolume() throws Exception {
        game.send("payload mistyradio-mod:play_radio true");
        station.expect("Listener joined (1 listening)");
        // Unlike the command, which refuses 150, the payload's 150 ends up as 100 and is saved.
        game.send("payload mistyradio-mod:volume_radio 150");
        game.expect("Volume ingesteld op §e100%");
        assertEquals("100", Proc.config(dir).getProperty("volume"));
        game.send("payload mistyradio-mod:play_radio false");
        station.expect("Listener left (0 listening)");
        game.send("payload mistyradio-mod:play_radio true");
        station.expect("Listener joined (1 listening)");
        // stop_radio carries no value and stops like play_radio false.
        game.send("payload mistyradio-mod:stop_radio");
        station.expect("Listener left (0 listening)");
    }
}
