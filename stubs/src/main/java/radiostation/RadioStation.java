package radiostation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.sound.sampled.AudioSystem;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the radio station: an HTTP server on a loopback port that broadcasts a folder of
 * "Artist - Title.mp3" files in a loop, each paced at its own bitrate, every listener hearing the
 * same broadcast, and answers the now-playing API with the file on air. "live NAME" and
 * "offline" on standard input set the live DJ. Usage: RadioStation PORT FOLDER
 */
public class RadioStation {
    private static final Gson GSON = new Gson();
    private static final Set<BlockingQueue<byte[]>> LISTENERS = ConcurrentHashMap.newKeySet();
    private static volatile String onAir = "";
    /**
     * Null while no DJ is live.
     */
    private static volatile String liveDj;
    private static volatile boolean offAir;

    public static void main(String[] args) throws Exception {
        List<Path> tracks;
        try (Stream<Path> files = Files.list(Path.of(args[1]))) {
            tracks = files.filter(file -> file.toString().endsWith(".mp3")).sorted().toList();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/listen/station/minecraft.mp3", RadioStation::listen);
        server.createContext("/api/nowplaying/station", RadioStation::nowPlaying);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Going off air ends every stream, and any that starts meanwhile, as a finished response.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            offAir = true;
            LISTENERS.forEach(queue -> {
                queue.clear();
                queue.offer(new byte[0]);
            });
            server.stop(1);
        }));
        new Thread(() -> broadcast(tracks), "Broadcast").start();
        System.out.println("Station on port " + args[0]);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("live ")) liveDj = line.substring(5).trim();
            else if (line.trim().equals("offline")) liveDj = null;
            System.out.println(liveDj == null ? "No DJ live" : "Live DJ: " + liveDj);
        }
    }

    /**
     * Hands each file, a tenth of a second at a time, to every listener's queue.
     */
    private static void broadcast(List<Path> tracks) {
        try {
            while (true) {
                for (Path track : tracks) {
                    String name = track.getFileName().toString();
                    onAir = name.substring(0, name.length() - 4);
                    System.out.println("On air: " + onAir);
                    byte[] data = Files.readAllBytes(track);
                    int chunk = (Integer) AudioSystem.getAudioFileFormat(track.toFile()).getFormat().getProperty("bitrate") / 80;
                    long start = System.nanoTime();
                    for (int offset = 0, n = 1; offset < data.length; offset += chunk, n++) {
                        byte[] part = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + chunk));
                        LISTENERS.forEach(queue -> queue.offer(part));
                        TimeUnit.NANOSECONDS.sleep(start + n * 100_000_000L - System.nanoTime());
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Broadcast stopped: " + e);
        }
    }

    /**
     * Streams the broadcast from now on, until an empty chunk; a listener that falls five seconds
     * behind misses chunks.
     */
    private static void listen(HttpExchange exchange) throws IOException {
        BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(50);
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        LISTENERS.add(queue);
        if (offAir) queue.offer(new byte[0]);
        System.out.println("Listener joined (" + LISTENERS.size() + " listening)");
        try (OutputStream out = exchange.getResponseBody()) {
            for (byte[] part; (part = queue.take()).length > 0; ) {
                out.write(part);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away.
        }
        LISTENERS.remove(queue);
        System.out.println("Listener left (" + LISTENERS.size() + " listening)");
    }

    private static void nowPlaying(HttpExchange exchange) throws IOException {
        String[] song = onAir.split(" - ", 2);
        String dj = liveDj;
        String json = "{\"live\":{\"is_live\":" + (dj != null) + ",\"streamer_name\":" + GSON.toJson(dj == null ? "" : dj)
            + "},\"now_playing\":{\"song\":{\"artist\":" + GSON.toJson(song[0]) + ",\"title\":" + GSON.toJson(song[song.length - 1]) + "}}}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
