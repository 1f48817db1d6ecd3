/* Stand-in for the radio feed host and the stations' stream servers (neither can be had here): a
   small HTTP server on 127.0.0.1 that serves the feed files of stubs/data, answers api.php's search
   and bad-station reports from them, and streams MPEG audio frames for each station, with ICY
   metadata when the client asks for it. */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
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

public final class FeedServer {

    /** Bytes of audio between two ICY metadata blocks. */
    public static final int META_INT = 8192;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, stereo, no padding: 417 bytes a frame. */
    static final int FRAME_SIZE = 417;

    private static FeedServer running;

    private final Path data;
    private final ServerSocket server;
    private final String base;
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private volatile boolean down;

    private FeedServer(Path data) throws IOException {
        this.data = data;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort() + "/";
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Thread connection = new Thread(() -> serve(client), "feed-server");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "feed-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** One HTTP/1.0 exchange: the request line and headers, then the answer, then close. */
    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            if (request.length > 1) {
                handle(URI.create(request[1]), headers, socket.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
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

    /** A host that is down answers every request with 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The station ids reported as bad so far. */
    public List<String> reported() {
        return reported;
    }

    private void handle(URI uri, Map<String, String> headers, OutputStream out) throws IOException {
        String path = uri.getPath();
        try {
            if (down) {
                send(out, 503, "text/plain", new byte[0]);
            } else if (path.equals("/api.php")) {
                api(out, query(uri.getRawQuery()));
            } else if (path.startsWith("/stream/") && path.endsWith(".m3u")) {
                String id = path.substring("/stream/".length(), path.length() - ".m3u".length());
                String playlist = "#EXTM3U\n#EXTINF:-1," + id + "\n" + base + "stream/" + id + "\n";
                send(out, 200, "audio/x-mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/stream/")) {
                stream(out, stations().get(path.substring("/stream/".length())), "1".equals(headers.get("icy-metadata")));
            } else if (path.startsWith("/images/") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(out, 200, "image/png", Files.readAllBytes(data.resolve(path.substring(1))));
            } else if (path.endsWith(".json") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(out, 200, "application/json", feed(path.substring(1)).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(out, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(out, 500, "text/plain", new byte[0]);
        }
    }

    /** ?search=Q: the stations whose names hold Q, in any case; ?report=ID: 202 for a known station. */
    private void api(OutputStream out, Map<String, String> query) throws IOException, JSONException {
        if (query.containsKey("search")) {
            String wanted = query.get("search").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (JSONObject station : stations().values()) {
                if (station.getString("radio_name").toLowerCase(Locale.ROOT).contains(wanted)) {
                    found.put(station);
                }
            }
            send(out, 200, "application/json", new JSONObject().put("Json", found).toString().getBytes(StandardCharsets.UTF_8));
        } else if (query.containsKey("report") && stations().containsKey(query.get("report"))) {
            reported.add(query.get("report"));
            send(out, 202, "text/plain", new byte[0]);
        } else {
            send(out, 404, "text/plain", new byte[0]);
        }
    }

    /** Endless MPEG audio frames, a little faster than real time, until the client goes. */
    private void stream(OutputStream out, JSONObject station, boolean icy) throws IOException, JSONException {
        if (station == null) {
            send(out, 404, "text/plain", new byte[0]);
            return;
        }
        String head = "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + station.getString("radio_name") + "\r\n"
                + (icy ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        // Each frame repeats this one header with all-zero audio data, and the ICY title never
        // changes, unlike a live station's stream.
        byte[] frame = new byte[FRAME_SIZE];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        byte[] metadata = metadataBlock("Live on " + station.getString("radio_name"));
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

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + (status < 300 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
