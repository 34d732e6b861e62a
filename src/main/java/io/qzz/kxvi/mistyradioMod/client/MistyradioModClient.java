/*
 * Plays an MP3 internet stream through Java Sound on a background thread, polls a now-playing JSON
 * API to post chat notices about track and live DJ changes, and keeps the volume and two notice
 * flags in a properties file. The /mistyradio commands, the server's payloads and a disconnect all
 * lead into startRadio, stopRadio and setVolume. State is shared through static volatile fields:
 * playing and radioThread decide whether the stream thread keeps looping, volumeControl links the
 * open audio line to applyVolume, and lastTrack, lastIsLive and lastDjName hold what was last
 * seen. The stream thread starts the poller after its first successful connect, and stopRadio or
 * the thread's own exit stops it and clears those values. Every chat line goes through
 * sendMessage, which hands the work to the game's main thread.
 */
package io.qzz.kxvi.mistyradioMod.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import io.qzz.kxvi.mistyradioMod.MistyradioMod;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class MistyradioModClient implements ClientModInitializer {

    /**
     * Both URLs can be overridden with JVM system properties, which are read once when the class
     * loads.
     */
    private static final String STREAM_URL = System.getProperty("mistyradio.stream_url", "https://radio.stream.example/listen/station/minecraft.mp3");
    private static final String NOW_PLAYING_URL = System.getProperty("mistyradio.nowplaying_url", "https://radio.stream.example/api/nowplaying/station");
    /**
     * Seconds to wait before reconnecting after a stream failure; it is multiplied by 1000 for
     * Thread.sleep.
     */
    private static final int RECONNECT_DELAY = 5;

    private static final String CONFIG_FILE = "mistyradio-mod.properties";
    private static final String VOLUME_KEY = "volume";
    private static final String TRACK_NOTIFY_KEY = "track_notify";
    private static final String DJ_NOTIFY_KEY = "dj_notify";

    /**
     * The one thread allowed to play. A stream thread keeps looping only while this field names
     * it, so setting it to null or to a newer thread retires the old one.
     */
    private static volatile Thread radioThread = null;
    /**
     * Set by startRadio and cleared by stopRadio or by the stream thread's own exit; startRadio
     * does nothing while it is set.
     */
    private static volatile boolean playing = false;
    /**
     * Linear gain as level/100, so 0.0 to 1.0 for every shown caller; it is kept while no line is
     * open, so the next line starts at this value.
     */
    private static volatile float volume = 1.0f;
    /**
     * Gain control of the currently open line, or null when no line with a master gain is open;
     * applyVolume does nothing while it is null.
     */
    private static volatile FloatControl volumeControl = null;

    private static volatile boolean trackNotify = true;
    private static volatile boolean djNotify = true;

    /**
     * Last seen track as "artist - title"; empty means nothing has been seen since the last reset,
     * and in that case the poller skips the track notice.
     */
    private static volatile String lastTrack = "";
    private static volatile boolean lastIsLive = false;
    private static volatile String lastDjName = "";

    /**
     * Non-null while a poller runs; startTrackPoller checks the executor so it never creates a
     * second one.
     */
    private static ScheduledExecutorService scheduler = null;
    private static ScheduledFuture<?> pollTask = null;

    public static int getVolume() {
        // Rounds, so a percentage that was set reads back unchanged (0.53f * 100 is just under 53).
        return Math.round(volume * 100);
    }

    public static boolean isTrackNotify() {
        return trackNotify;
    }

    public static boolean isDjNotify() {
        return djNotify;
    }

    /**
     * Used as the config screen's save consumer: it sets and applies the volume without saving or
     * chatting, because the screen's saving runnable calls saveConfig once afterwards.
     */
    public static void setVolumeFromConfig(int level) {
        volume = level / 100.0f;
        applyVolume();
    }

    public static void setTrackNotify(boolean val) {
        trackNotify = val;
    }

    public static void setDjNotify(boolean val) {
        djNotify = val;
    }

    @Override
    public void onInitializeClient() {
        // Loaded before anything is registered, so the first start already uses the saved volume
        // and flags.
        loadConfig();

        // Bare /mistyradio toggles the radio, each subcommand maps to one control method, and 1 is
        // returned as the command's success count.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("mistyradio")
                .executes(ctx -> { toggle(); return 1; })
                .then(ClientCommands.literal("start")
                    .executes(ctx -> { startRadio(); return 1; })
                )
                .then(ClientCommands.literal("stop")
                    .executes(ctx -> { stopRadio(); return 1; })
                )
                .then(ClientCommands.literal("nowplaying")
                    .executes(ctx -> { showNowPlaying(); return 1; })
                )
                .then(ClientCommands.literal("volume")
                    .executes(ctx -> {
                        sendMessage("§c[MistyRadio] Gebruik: §e/mistyradio volume <0-100>");
                        sendMessage("§7Huidig volume: §e" + getVolume() + "%");
                        return 1;
                    })
                    .then(ClientCommands.argument("level", IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> {
                            // Brigadier has already rejected values outside 0 to 100, so setVolume
                            // always receives a valid percentage here.
                            setVolume(IntegerArgumentType.getInteger(ctx, "level"));
                            return 1;
                        })
                    )
                )
                .then(ClientCommands.literal("notify")
                    .executes(ctx -> { toggleTrackNotify(); return 1; })
                )
                .then(ClientCommands.literal("djnotify")
                    .executes(ctx -> { toggleDjNotify(); return 1; })
                )
                .then(ClientCommands.literal("help")
                    .executes(ctx -> {
                        sendMessage("§6[MistyRadio] Commands:");
                        sendMessage("§e/mistyradio §7- Toggle radio aan/uit");
                        sendMessage("§e/mistyradio start §7- Start de radio");
                        sendMessage("§e/mistyradio stop §7- Stop de radio");
                        sendMessage("§e/mistyradio nowplaying §7- Zie huidig nummer / DJ");
                        sendMessage("§e/mistyradio volume <0-100> §7- Pas volume aan");
                        sendMessage("§e/mistyradio volume §7- Zie huidig volume");
                        // The current notice settings are read when help runs, so the text
                        // reflects any toggles made since startup.
                        sendMessage("§e/mistyradio notify §7- Nummer-melding aan/uit (nu: §e" + (trackNotify ? "aan" : "uit") + "§7)");
                        sendMessage("§e/mistyradio djnotify §7- Live DJ-melding aan/uit (nu: §e" + (djNotify ? "aan" : "uit") + "§7)");
                        return 1;
                    })
                )
            );
        });

        // The server's payloads drive the radio as the commands do; the volume is clamped as the
        // config file's is, since the codec applies no range.
        ClientPlayNetworking.registerGlobalReceiver(MistyradioMod.PlayRadioPayload.TYPE, (payload, context) -> {
            if (payload.toggle()) startRadio(); else stopRadio();
        });
        ClientPlayNetworking.registerGlobalReceiver(MistyradioMod.StopRadioPayload.TYPE, (payload, context) -> stopRadio());
        ClientPlayNetworking.registerGlobalReceiver(MistyradioMod.VolumeRadioPayload.TYPE, (payload, context) ->
            setVolume(Math.max(0, Math.min(100, payload.level()))));

        // Leaving a world or server stops the radio however it was started.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            stopRadio();
        });
    }

    // ── Config ────────────────────────────────────────────────────────────────

    private static Path getConfigPath() {
        // The file lives in the Fabric config directory, so each game instance has its own
        // settings.
        return FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILE);
    }

    private static void loadConfig() {
        Path path = getConfigPath();
        // A missing file leaves the defaults in place: full volume and both notices on.
        if (!path.toFile().exists()) return;

        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(path.toFile())) {
            props.load(fis);
            String vol = props.getProperty(VOLUME_KEY);
            if (vol != null) {
                // Out-of-range values are clamped, so 150 loads as 100 and -5 as 0. A non-number
                // throws NumberFormatException, which is caught below, and the keys after it are
                // then not read.
                int saved = Math.max(0, Math.min(100, Integer.parseInt(vol.trim())));
                volume = saved / 100.0f;
            }
            String notify = props.getProperty(TRACK_NOTIFY_KEY);
            // parseBoolean returns true only for "true" in any letter case, so any other text
            // turns the notice off.
            if (notify != null) trackNotify = Boolean.parseBoolean(notify.trim());

            String djn = props.getProperty(DJ_NOTIFY_KEY);
            if (djn != null) djNotify = Boolean.parseBoolean(djn.trim());
        } catch (Exception e) {
            System.err.println("[MistyRadio] Kon config niet laden: " + e.getMessage());
        }
    }

    /**
     * Rewrites the whole file with all three settings after each command change and after the
     * config screen saves. A failed write is only logged, and the values in memory stay as they
     * are.
     */
    public static void saveConfig() {
        Path path = getConfigPath();
        Properties props = new Properties();
        // Stored as the percentage from getVolume.
        props.setProperty(VOLUME_KEY, String.valueOf(getVolume()));
        props.setProperty(TRACK_NOTIFY_KEY, String.valueOf(trackNotify));
        props.setProperty(DJ_NOTIFY_KEY, String.valueOf(djNotify));
        try (FileOutputStream fos = new FileOutputStream(path.toFile())) {
            props.store(fos, "MistyRadio Mod configuratie");
        } catch (Exception e) {
            System.err.println("[MistyRadio] Kon config niet opslaan: " + e.getMessage());
        }
    }

    // ── Track poller ──────────────────────────────────────────────────────────

    private static void startTrackPoller() {
        // A second call while the executor is still running returns here, so no second poller is
        // added.
        if (scheduler != null && !scheduler.isShutdown()) return;
        // A daemon thread, so the poller never keeps the JVM alive at exit.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "MistyRadio-Poller");
            t.setDaemon(true);
            return t;
        });

        // The first tick comes 15 seconds after start and then one every 15 seconds. The stream
        // thread has already fetched the startup status and seeded the last seen values.
        pollTask = scheduler.scheduleAtFixedRate(() -> {
            // Ticks do nothing while playing is false, for example between a stop and the
            // executor's shutdown.
            if (!playing) return;
            try {
                RadioStatus status = fetchStatus();
                // A failed fetch yields null and the tick is skipped, so the last seen values stay
                // for the next comparison.
                if (status == null) return;

                // A change is either the live flag flipping or the DJ name differing. For example,
                // if DJ A hands over to DJ B while the stream stays live, B is announced as live.
                boolean liveChanged = (status.isLive != lastIsLive) || !status.djName.equals(lastDjName);

                if (liveChanged) {
                    if (status.isLive) {
                        if (djNotify) {
                            sendMessage("§c[MistyRadio] 🎧 Live DJ: §e" + status.djName + " §cis nu live!");
                        }
                    } else {
                        // Going off air is announced only when the previous state was live; a name
                        // change while off air just updates the stored values.
                        if (lastIsLive && djNotify) {
                            sendMessage("§7[MistyRadio] Live DJ §e" + lastDjName + " §7is offline gegaan.");
                        }
                    }
                    lastIsLive = status.isLive;
                    lastDjName = status.djName;
                }

                String trackId = status.artist + " - " + status.title;
                // No notice while lastTrack is empty. lastTrack is updated below in every case, so
                // the next tick compares against this one.
                if (!trackId.equals(lastTrack) && !lastTrack.isEmpty() && trackNotify) {
                    if (status.isLive) {
                        sendMessage("§d[MistyRadio] 🎵 §e" + status.djName + " §ddraait: §f" + status.title);
                    } else {
                        sendMessage("§d[MistyRadio] 🎵 Nieuw nummer: §e" + status.artist + " §7- §f" + status.title);
                    }
                }
                lastTrack = trackId;

            } catch (Exception e) {
                System.err.println("[MistyRadio] Poller fout: " + e.getMessage());
            }
        }, 15, 15, TimeUnit.SECONDS);
    }

    /**
     * cancel(false) lets a running tick finish, and shutdownNow then interrupts the executor
     * thread. Clearing the last seen values means the next start begins its comparisons fresh.
     */
    private static void stopTrackPoller() {
        if (pollTask != null) {
            pollTask.cancel(false);
            pollTask = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        lastTrack = "";
        lastIsLive = false;
        lastDjName = "";
    }

    // ── Radio controls ────────────────────────────────────────────────────────

    private static void toggle() {
        if (playing) stopRadio(); else startRadio();
    }

    private static void startRadio() {
        // playing is set before the thread exists, so the thread's loop condition holds on its
        // first check and a repeated start returns early.
        if (playing) return;
        playing = true;

        radioThread = new Thread(() -> {
            boolean firstStart = true;
            // A stopped thread ends once radioThread names another, even when a newer start has set
            // playing again and the audio line's drain swallowed the interrupt.
            while (playing && radioThread == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
                SourceDataLine line = null;
                InputStream raw = null;
                try {
                    // Runs only on the first connect: it seeds the values the poller compares
                    // against and announces the current track or live DJ. Reconnects skip this so
                    // a dropped connection does not repeat the announcement.
                    if (firstStart) {
                        RadioStatus status = fetchStatus();
                        if (status != null) {
                            lastTrack = status.artist + " - " + status.title;
                            lastIsLive = status.isLive;
                            lastDjName = status.djName;
                            if (status.isLive) {
                                sendMessage("§c[MistyRadio] 🎧 Live DJ: §e" + status.djName + " §cis nu live!");
                            } else {
                                sendMessage("§b[MistyRadio] Nu speelt: §e" + status.artist + " §7- §f" + status.title);
                            }
                        }
                    }

                    // The MP3 decoder classes are loaded by name and created through reflection.
                    // If they cannot be found, the exception falls into the catch below and the
                    // loop retries after the delay like any other stream failure.
                    Class<?> mp3FileReader = Class.forName("javazoom.spi.mpeg.sampled.file.MpegAudioFileReader");
                    Class<?> mp3Converter = Class.forName("javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider");

                    AudioFileReader reader = (AudioFileReader) mp3FileReader.getDeclaredConstructor().newInstance();
                    FormatConversionProvider converter = (FormatConversionProvider) mp3Converter.getDeclaredConstructor().newInstance();

                    raw = URI.create(STREAM_URL).toURL().openStream();
                    // The network stream is wrapped in a 64 KiB BufferedInputStream, which also
                    // gives the reader mark and reset support.
                    BufferedInputStream buffered = new BufferedInputStream(raw, 65536);

                    AudioInputStream audioIn = reader.getAudioInputStream(buffered);
                    AudioFormat baseFormat = audioIn.getFormat();
                    // The target is 16-bit signed little-endian PCM at the source's sample rate
                    // and channel count. The frame size is channels times two bytes, for example 4
                    // bytes for stereo, and the frame rate equals the sample rate.
                    AudioFormat decodedFormat = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        baseFormat.getSampleRate(), 16,
                        baseFormat.getChannels(),
                        baseFormat.getChannels() * 2,
                        baseFormat.getSampleRate(), false
                    );

                    AudioInputStream decodedIn = converter.getAudioInputStream(decodedFormat, audioIn);
                    DataLine.Info info = new DataLine.Info(SourceDataLine.class, decodedFormat);
                    line = (SourceDataLine) AudioSystem.getLine(info);
                    // The line buffer is 64 KiB. At 44100 Hz, 16-bit stereo (176400 bytes per
                    // second), that is about 0.37 seconds of audio.
                    line.open(decodedFormat, 65536);

                    // Publishing the control lets setVolume change a stream that is already
                    // playing, and applyVolume runs at once so a new or reconnected line starts at
                    // the saved volume.
                    if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                        volumeControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                        applyVolume();
                    }

                    line.start();

                    // The poller starts only after the first successful open, so a stream that
                    // never connects is never polled.
                    if (firstStart) {
                        sendMessage("§a[MistyRadio] Radio gestart op §e" + getVolume() + "%§a! 🎵");
                        sendMessage("§7Gebruik §e/mistyradio help §7voor alle commands.");
                        startTrackPoller();
                        firstStart = false;
                    } else {
                        sendMessage("§a[MistyRadio] Verbinding hersteld! 🎵");
                    }

                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    // Copies 4 KiB at a time from the decoder to the line; write blocks while the
                    // line's buffer is full, which paces the loop to playback speed. The loop also
                    // ends when the radio is stopped, when the thread is retired or at end of
                    // stream.
                    while (playing && radioThread == Thread.currentThread() && !Thread.currentThread().isInterrupted()
                            && (bytesRead = decodedIn.read(buffer, 0, buffer.length)) != -1) {
                        line.write(buffer, 0, bytesRead);
                    }

                    // At end of stream the queued audio plays out and everything is closed. Since
                    // playing is still set, the outer loop reconnects at once without the delay
                    // and reports the restored connection.
                    line.drain();
                    line.close();
                    decodedIn.close();
                    audioIn.close();

                } catch (Exception e) {
                    // The line and the connection are released on every failure, also after a stop.
                    if (line != null) try { line.close(); } catch (Exception ignored) {}
                    if (raw != null) try { raw.close(); } catch (Exception ignored) {}
                    // After a stop, or once this thread is retired, the failure comes from the
                    // closed stream and is not reported; continue re-checks the loop condition,
                    // which then ends the thread.
                    if (!playing || radioThread != Thread.currentThread()) continue;
                    System.err.println("[MistyRadio] Stream fout: " + e.getMessage());
                    sendMessage("§e[MistyRadio] Verbinding verloren, opnieuw verbinden in " + RECONNECT_DELAY + " seconden...");
                    // The failed line's control is dropped so that applyVolume does not touch a
                    // closed line during the wait.
                    volumeControl = null;

                    try {
                        Thread.sleep(RECONNECT_DELAY * 1000L);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and leaves the loop; the check after the
                        // loop then decides whether this thread clears the shared state.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // A stopped thread leaves the state to stopRadio and to a newer start.
            if (radioThread != Thread.currentThread()) return;
            // Runs on every other exit, so state is cleared even when the thread ends on its own.
            playing = false;
            volumeControl = null;
            stopTrackPoller();
        }, "MistyRadio-Stream");

        // A daemon thread, so an active stream does not keep the game process alive at exit.
        radioThread.setDaemon(true);
        radioThread.start();
    }

    private static void stopRadio() {
        // Returns silently when nothing is playing and no thread is recorded, so a disconnect
        // without radio posts no message.
        if (!playing && radioThread == null) return;
        playing = false;
        volumeControl = null;
        stopTrackPoller();
        if (radioThread != null) {
            // Setting radioThread to null retires the thread even if the interrupt does not break
            // a blocking read, since the thread's loop checks compare against this field.
            radioThread.interrupt();
            radioThread = null;
        }
        sendMessage("§c[MistyRadio] Radio gestopt.");
    }

    /**
     * Shared by the command and the server payload paths: it applies the volume at once to a
     * playing line, saves the file and confirms in chat.
     */
    private static void setVolume(int level) {
        volume = level / 100.0f;
        applyVolume();
        saveConfig();
        sendMessage("§b[MistyRadio] Volume ingesteld op §e" + level + "% §7(opgeslagen)");
    }

    private static void applyVolume() {
        // Read once, as the stream thread may clear the field meanwhile.
        FloatControl control = volumeControl;
        if (control == null) return;
        // Converts linear volume to decibels as 20·log10(v), so 1.0 gives 0 dB, 0.5 about -6.02 dB
        // and 0.1 gives -20 dB. Zero would give negative infinity, so it maps to the control's
        // minimum instead.
        float dB = volume == 0 ? control.getMinimum()
                : (float) (Math.log10(volume) * 20.0);
        // The result is clamped to the line's own range; for example, 0.01 gives -40 dB, which is
        // raised to the minimum if the line's floor is higher.
        float clamped = Math.max(control.getMinimum(), Math.min(control.getMaximum(), dB));
        control.setValue(clamped);
    }

    private static void toggleTrackNotify() {
        // Command toggles save at once, unlike the config screen setters, which wait for
        // saveConfig.
        trackNotify = !trackNotify;
        saveConfig();
        sendMessage("§b[MistyRadio] Nummer-melding §e" + (trackNotify ? "ingeschakeld ✔" : "uitgeschakeld ✖") + " §7(opgeslagen)");
    }

    private static void toggleDjNotify() {
        djNotify = !djNotify;
        saveConfig();
        sendMessage("§b[MistyRadio] Live DJ-melding §e" + (djNotify ? "ingeschakeld ✔" : "uitgeschakeld ✖") + " §7(opgeslagen)");
    }

    private static void showNowPlaying() {
        // Fetches on its own daemon thread so the blocking HTTP call stays off the game thread; it
        // works whether or not the radio is playing.
        Thread t = new Thread(() -> {
            try {
                RadioStatus status = fetchStatus();
                if (status == null) {
                    sendMessage("§c[MistyRadio] Kon status niet ophalen.");
                    return;
                }
                if (status.isLive) {
                    sendMessage("§c[MistyRadio] 🎧 Live DJ: §e" + status.djName + " §cis live!");
                    if (!status.title.isEmpty()) {
                        sendMessage("§7Huidig nummer: §f" + status.title);
                    }
                } else {
                    sendMessage("§b[MistyRadio] Nu speelt: §e" + status.artist + " §7- §f" + status.title);
                }
            } catch (Exception e) {
                sendMessage("§c[MistyRadio] Fout bij ophalen: " + e.getMessage());
            }
        }, "MistyRadio-NowPlaying");
        t.setDaemon(true);
        t.start();
    }

    // ── API helpers ───────────────────────────────────────────────────────────

    private static class RadioStatus {
        /**
         * These defaults remain where the API gives no value: the placeholder artist, an empty
         * title, off air, and an empty DJ name, which is also kept when the API sends an empty
         * streamer name.
         */
        String artist = "Onbekend";
        String title = "";
        boolean isLive = false;
        String djName = "";
    }

    private static RadioStatus fetchStatus() {
        try {
            // A new client is created for each call, and send blocks the calling thread until the
            // whole body has arrived.
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(NOW_PLAYING_URL))
                .header("Accept", "application/json")
                .build();

            // The body is scanned whatever the response status; a body without the keys yields a
            // status holding only the defaults.
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            String body = response.body();

            RadioStatus status = new RadioStatus();

            // Each key's first occurrence anywhere in the body is used, so if a key appears in
            // several objects, the field order in the JSON decides which value is taken.
            String title = extractJson(body, "title");
            String artist = extractJson(body, "artist");
            String isLiveVal = extractJsonBool(body, "is_live");
            String djName = extractJson(body, "streamer_name");

            if (title != null) status.title = title;
            if (artist != null) status.artist = artist;
            // Only the bare literal true counts as live; null, false or a quoted value all mean
            // off air.
            status.isLive = "true".equals(isLiveVal);
            if (djName != null && !djName.isEmpty()) status.djName = djName;

            return status;
        } catch (Exception e) {
            // Keeps a stop's interrupt for the caller's loop.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            System.err.println("[MistyRadio] API fout: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first string value for key anywhere in the body, up to its closing double quote,
     * with JSON escapes decoded. The colon must be directly followed by the quote, as in "title":"X".
     */
    private static String extractJson(String json, String key) {
        String search = "\"" + key + "\":\"";
        int start = json.indexOf(search);
        if (start == -1) return null;
        start += search.length();
        StringBuilder value = new StringBuilder();
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') return value.toString();
            // ++i moves onto the escaped character. A backslash as the very last character leaves
            // no closing quote, so the method ends with null.
            if (c == '\\' && ++i < json.length()) {
                // b f n r t and u with four hex digits are decoded; any other escaped character,
                // such as a quote, backslash or slash, stands for itself.
                c = json.charAt(i);
                if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                } else if (c == 'u' && i + 4 < json.length()) {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            value.append(c);
        }
        return null;
    }

    private static String extractJsonBool(String json, String key) {
        // Takes the raw text after the colon up to the next comma or closing brace and trims it,
        // so "is_live": true} gives true.
        String search = "\"" + key + "\":";
        int start = json.indexOf(search);
        if (start == -1) return null;
        start += search.length();
        int end = start;
        while (end < json.length() && json.charAt(end) != ',' && json.charAt(end) != '}') end++;
        return json.substring(start, end).trim();
    }

    private static void sendMessage(String msg) {
        Minecraft mc = Minecraft.getInstance();
        // The chat line is queued on the client's main thread because the stream, poller and
        // now-playing threads all call this method. With no player in a world, the message is
        // dropped.
        mc.execute(() -> {
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal(msg));
            }
        });
    }
}
