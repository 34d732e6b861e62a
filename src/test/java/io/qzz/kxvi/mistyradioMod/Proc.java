/*
 * Starts a separate JVM with the test classpath in a given working directory, with stderr merged
 * into stdout, and keeps every output line through a daemon reader thread. Tests type lines with
 * send and wait with expect, which moves a cursor forward so each wait matches only output after
 * the previous match; seen ignores that cursor. The static helpers start a client or the station
 * and wait for its ready line, pick a free port, read the saved settings file, and measure the
 * loudness of the PCM written in the game directory.
 */
package io.qzz.kxvi.mistyradioMod;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A JVM started as the README starts the client or the station: typed lines in, output lines kept.
 */
final class Proc implements AutoCloseable {
    /**
     * Surefire puts the test classpath in this property; outside Surefire the JVM's own class path
     * is used.
     */
    private static final String CLASSPATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    private final Process process;
    private final PrintStream in;
    /**
     * Copy-on-write because the reader thread appends while the test thread scans by index.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * Index of the first line expect may still match; only the test thread reads or moves it.
     */
    private int next;

    private Proc(Path dir, List<String> arguments) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", CLASSPATH));
        command.addAll(arguments);
        // Relative paths in the child, such as config/ and radio.pcm, resolve against this
        // directory.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // Made absolute here because the child's working directory differs from the test's.
        builder.environment().put("ALSA_CONFIG_PATH", Path.of("stubs/asound.conf").toAbsolutePath().toString());
        process = builder.start();
        in = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // The loop ends when the process's output closes, normally when the process exits.
                for (String line; (line = out.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a reader still blocked on output cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    static int freePort() throws IOException {
        // Port 0 lets the OS choose; the socket is closed before returning so the station can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static Proc client(Path gameDir, int stationPort) throws IOException {
        String station = "http://127.0.0.1:" + stationPort;
        Proc client = new Proc(gameDir, List.of("-Dmistyradio.stream_url=" + station + "/listen/station/minecraft.mp3",
            "-Dmistyradio.nowplaying_url=" + station + "/api/nowplaying/station", "net.minecraft.client.main.Main"));
        // Waiting here also moves the cursor past the startup lines.
        client.expect("Joined the world.");
        return client;
    }

    static Proc station(int port) throws IOException {
        // The station runs in the test's own working directory, with the port and stubs/radio as
        // its arguments.
        Proc station = new Proc(Path.of("."), List.of("radiostation.RadioStation", String.valueOf(port), "stubs/radio"));
        station.expect("Station on port");
        return station;
    }

    void send(String line) {
        in.println(line);
    }

    /**
     * Waits for a line after the last one expected that contains the text.
     */
    String expect(String text) {
        // A 40 s deadline, polling every 50 ms; each pass rescans from next, since new lines may
        // have arrived.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
        while (System.nanoTime() < end) {
            for (int i = next; i < lines.size(); i++) {
                if (lines.get(i).contains(text)) {
                    next = i + 1;
                    return lines.get(i);
                }
            }
            sleep(50);
        }
        // fail throws, so the return only satisfies the String return type.
        return fail("No line with '" + text + "' after line " + next + " of:\n" + String.join("\n", lines));
    }

    boolean seen(String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    static Properties config(Path gameDir) throws IOException {
        Properties props = new Properties();
        try (var reader = Files.newBufferedReader(gameDir.resolve("config/mistyradio-mod.properties"))) {
            props.load(reader);
        }
        return props;
    }

    /**
     * RMS of the last half second of 16-bit mono PCM the device stand-in wrote, after a wait.
     */
    static double level(Path gameDir) throws IOException {
        // The 2 s wait lets the written audio reflect the last command before it is measured.
        sleep(2000);
        byte[] pcm = Files.readAllBytes(gameDir.resolve("radio.pcm"));
        // The byte count is rounded down to even; with 30001 bytes the window starts at 7950, is
        // 22050 bytes long and skips the odd last byte, while 1000 bytes give the whole file from
        // 0.
        ByteBuffer tail = ByteBuffer.wrap(pcm, Math.max(0, pcm.length / 2 * 2 - 22050), Math.min(pcm.length / 2 * 2, 22050)).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int samples = tail.remaining() / 2;
        while (tail.remaining() >= 2) {
            short sample = tail.getShort();
            sum += sample * sample;
        }
        // An empty file gives 0 instead of dividing by zero.
        return samples == 0 ? 0 : Math.sqrt(sum / samples);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() throws InterruptedException {
        // destroy asks the process to end; the wait is capped at 10 s and nothing stronger
        // follows.
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
