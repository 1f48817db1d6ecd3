/* Stand-in for the radio feed host and the stations' stream servers (neither can be had here): a
   small HTTP server on 127.0.0.1 that serves the feed files of stubs/data, answers api.php's search
   and bad-station reports from them, and streams MPEG audio frames for each station, with ICY
   metadata when the client asks for it. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class FeedServer {

    /** Bytes of audio between two ICY metadata blocks. */
    public static final int META_INT = 8192;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, stereo, no padding: 417 bytes a frame. */
    static final int FRAME_SIZE = 417;

    private static FeedServer running;

    private final Path data;
    private final HttpServer server;
    private final String base;
    private final List<String> reported = new CopyOnWriteArrayList<>();

    private FeedServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "feed-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /**
     * The one server of this process, started on first use; the app's settings
     * recordradiotune.host_url and recordradiotune.api_url point at it.
     */
    public static synchronized FeedServer get() throws IOException {
        if (running == null) {
            String dir = System.getProperty("stubs.dir", "stubs");
            running = new FeedServer(Paths.get(dir, "data"));
            System.setProperty("recordradiotune.host_url", running.base);
            System.setProperty("recordradiotune.api_url", running.base + "api.php");
        }
        return running;
    }

    public String base() {
        return base;
    }

    /** The station ids reported as bad so far. */
    public List<String> reported() {
        return reported;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api.php")) {
                api(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/stream/") && path.endsWith(".m3u")) {
                String id = path.substring("/stream/".length(), path.length() - ".m3u".length());
                String playlist = "#EXTM3U\n#EXTINF:-1," + id + "\n" + base + "stream/" + id + "\n";
                send(exchange, 200, "audio/x-mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/stream/")) {
                stream(exchange, stations().get(path.substring("/stream/".length())));
            } else if (path.startsWith("/images/") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(data.resolve(path.substring(1))));
            } else if (path.endsWith(".json") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(exchange, 200, "application/json", feed(path.substring(1)).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /** ?search=Q: the stations whose names hold Q, in any case; ?report=ID: 202 for a known station. */
    private void api(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        if (query.containsKey("search")) {
            String wanted = query.get("search").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (JSONObject station : stations().values()) {
                if (station.getString("radio_name").toLowerCase(Locale.ROOT).contains(wanted)) {
                    found.put(station);
                }
            }
            send(exchange, 200, "application/json", new JSONObject().put("Json", found).toString().getBytes(StandardCharsets.UTF_8));
        } else if (query.containsKey("report") && stations().containsKey(query.get("report"))) {
            reported.add(query.get("report"));
            send(exchange, 202, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Endless MPEG audio frames, a little faster than real time, until the client goes. */
    private void stream(HttpExchange exchange, JSONObject station) throws IOException, JSONException {
        if (station == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station.getString("radio_name"));
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        exchange.sendResponseHeaders(200, 0);
        byte[] frame = new byte[FRAME_SIZE];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        byte[] metadata = metadataBlock("Live on " + station.getString("radio_name"));
        OutputStream out = exchange.getResponseBody();
        int untilMetadata = META_INT;
        try {
            while (true) {
                for (int i = 0; i < 4; i++) {
                    int offset = 0;
                    while (offset < frame.length) {
                        int n = icy ? Math.min(untilMetadata, frame.length - offset) : frame.length - offset;
                        out.write(frame, offset, n);
                        offset += n;
                        untilMetadata -= n;
                        if (icy && untilMetadata == 0) {
                            out.write(metadata);
                            untilMetadata = META_INT;
                        }
                    }
                }
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException gone) {
            // the client closed the stream
        }
    }

    /** One length byte (in 16-byte blocks), then StreamTitle='...'; padded with zeros. */
    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** A feed file with {host} made this server's address. */
    private JSONObject feed(String name) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{host}", base));
    }

    /** Every station of every station feed, by id. */
    private Map<String, JSONObject> stations() throws IOException, JSONException {
        Map<String, JSONObject> stations = new LinkedHashMap<>();
        List<Path> files = new ArrayList<>();
        try (java.util.stream.Stream<Path> list = Files.list(data)) {
            list.filter(p -> p.toString().endsWith(".json") && !p.endsWith("allcountries.json")).sorted().forEach(files::add);
        }
        for (Path file : files) {
            JSONArray array = feed(file.getFileName().toString()).getJSONArray("Json");
            for (int i = 0; i < array.length(); i++) {
                stations.putIfAbsent(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
            }
        }
        return stations;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
