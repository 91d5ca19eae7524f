/*
 * Stands in for the music platforms' servers (xiami search, QQ search and its stream-key call,
 * rilds HTML search, qianqian search and its links call, SoundCloud search and its stream call),
 * which the run and the tests cannot reach. One local HTTP server answers every path in the shape
 * the app parses, from the catalogue in catalogue.json (matched by title and artist, per
 * platform), and serves the audio and cover art its answers point at: audio only for a path that
 * names a catalogue track on a platform carrying it. SoundCloud calls need a client_id, any
 * non-empty one. The app reaches it through HostNameResolver (system property
 * hostname.resolver.base).
 */
package com.selnevio.music.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class PlatformServer {
    /** One catalogue entry; platforms lists the ids of the platforms that carry it. */
    static final class Track {
        int id;
        String title;
        String artist;
        String album;
        int seconds;
        String platforms;
    }

    private static final Gson GSON = new Gson();
    private static String base;
    private final List<Track> catalogue;
    /**
     * Every track on every platform streams these same silent bytes, about 20 s long whatever
     * seconds the catalogue gives it, where a platform serves the song itself.
     */
    private final byte[] audio = silentMp3(768);

    private PlatformServer() {
        catalogue = GSON.fromJson(new InputStreamReader(PlatformServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8), new TypeToken<List<Track>>() { }.getType());
    }

    /**
     * Starts the server once (127.0.0.1, a free port) and returns its base URL, e.g.
     * http://127.0.0.1:41234; set it as the system property hostname.resolver.base.
     */
    public static synchronized String start() throws IOException {
        if (base == null) {
            final PlatformServer server = new PlatformServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                try {
                    server.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            });
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "PlatformServer");
                t.setDaemon(true);
                return t;
            }));
            base = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
            http.start();
        }
        return base;
    }

    /** Runs the server for the app's start command and prints its port. */
    public static void main(String[] args) throws Exception {
        String url = start();
        System.out.println(url.substring(url.lastIndexOf(':') + 1));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (path.startsWith("/audio/") && audioTrack(parts, query) != null) {
            sendAudio(exchange);
        } else if ((path.equals("/search") || path.startsWith("/media/")) && isEmpty(query.get("client_id"))) {
            // SoundCloud answers nothing without a client id
            send(exchange, 401, "text/plain", "no client_id".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/cover/")) {
            // A plain one-colour image stands in here for the album art a platform would serve.
            send(exchange, 200, "image/png", cover(parts[2].replace(".png", "")));
        } else if (path.equals("/web")) {
            // xiami
            List<Object> songs = new ArrayList<>();
            for (Track t : find("5", query.get("key"))) {
                songs.add(obj("song_id", String.valueOf(t.id), "song_name", t.title, "artist_name", t.artist,
                        "album_name", t.album, "artist_logo", coverUrl(t), "listen_file", audioUrl("xm", t.id + ".mp3")));
            }
            json(exchange, obj("state", 0, "data", obj("songs", songs)));
        } else if (path.equals("/soso/fcgi-bin/search_for_qq_cp")) {
            List<Object> list = new ArrayList<>();
            for (Track t : find("4", query.get("w"))) {
                list.add(obj("songmid", "003" + t.id, "songname", t.title, "songid", t.id, "albumname", t.album,
                        "singer", listOf(obj("id", t.artist.hashCode() & 0xffff, "mid", "s" + t.artist.length(), "name", t.artist)),
                        "pay", obj("payplay", 0)));
            }
            json(exchange, obj("code", 0, "data", obj("keyword", query.get("w"),
                    "song", obj("curnum", list.size(), "curpage", 1, "list", list))));
        } else if (path.equals("/cgi-bin/musicu.fcg")) {
            // QQ stream key: an empty purl for a song it does not carry
            JsonObject data = GSON.fromJson(query.get("data"), JsonObject.class);
            String mid = data.getAsJsonObject("req_0").getAsJsonObject("param").getAsJsonArray("songmid").get(0).getAsString();
            Track t = byId("4", mid.replaceFirst("^003", ""));
            String purl = t == null ? "" : "M500" + mid + ".mp3?vkey=" + Integer.toHexString(mid.hashCode()) + "&guid=7332953645";
            json(exchange, obj("code", 0, "req_0", obj("code", 0, "data",
                    obj("sip", listOf(base + "/audio/q/"), "midurlinfo", listOf(obj("songmid", mid, "purl", purl))))));
        } else if (path.equals("/api/search")) {
            // rilds: an HTML result page
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><div class=\"xblock\"><ul>\n");
            for (Track t : find("3", query.get("query"))) {
                html.append("<li><div class=\"playlist-btn\"><a data-url=\"").append(audioUrl("rd", t.id + ".mp3"))
                        .append("\"></a></div><div class=\"playlist-name\"><span class=\"playlist-name-artist\"><a>")
                        .append(escape(t.artist)).append("</a></span><span class=\"playlist-name-title\"><a href=\"/song/")
                        .append(t.id).append("\"><em>").append(escape(t.title))
                        .append("</em></a></span></div><div class=\"playlist-right\"><span class=\"playlist-duration\">")
                        .append(t.seconds / 60).append(String.format(Locale.US, ":%02d", t.seconds % 60))
                        .append("</span></div></li>\n");
            }
            send(exchange, 200, "text/html; charset=utf-8",
                    html.append("</ul></div></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/v1/restserver/ting")) {
            // qianqian search
            List<Object> songs = new ArrayList<>();
            for (Track t : find("6", query.get("query"))) {
                songs.add(obj("song_id", String.valueOf(t.id), "title", t.title, "author", t.artist, "album_title", t.album,
                        "file_duration", String.valueOf(t.seconds), "pic_small", coverUrl(t)));
            }
            json(exchange, obj("error_code", 22000, "result", obj("song_info", obj("song_list", songs))));
        } else if (path.equals("/data/music/links")) {
            // qianqian links of a song id
            Track t = byId("6", query.get("songIds"));
            List<Object> songs = t == null ? listOf() : listOf(obj("songId", t.id, "songName", t.title, "artistName", t.artist,
                    "songLink", audioUrl("qian", t.id + ".mp3"), "format", "mp3", "rate", 128, "time", t.seconds,
                    "size", audio.length, "linkCode", 22000));
            json(exchange, obj("errorCode", 22000, "data", obj("songList", songs)));
        } else if (path.equals("/search")) {
            // SoundCloud search, durations in ms
            List<Object> collection = new ArrayList<>();
            for (Track t : find("1", query.get("q"))) {
                String stream = base + "/media/" + t.id + "/stream/";
                collection.add(obj("id", t.id, "title", t.title, "artwork_url", coverUrl(t), "duration", t.seconds * 1000,
                        "user", obj("username", t.artist), "media", obj("transcodings", listOf(
                                obj("url", stream + "hls", "format", obj("protocol", "hls", "mime_type", "audio/mpeg")),
                                obj("url", stream + "progressive", "duration", t.seconds * 1000, "quality", "sq",
                                        "format", obj("protocol", "progressive", "mime_type", "audio/mpeg"))))));
            }
            json(exchange, obj("collection", collection));
        } else if (parts.length == 5 && parts[1].equals("media") && parts[4].equals("progressive")
                && byId("1", parts[2]) != null) {
            json(exchange, obj("url", audioUrl("sc", parts[2] + ".mp3")));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Tracks of the platform whose title and artist hold words starting with each keyword word. */
    private List<Track> find(String platform, String keyword) {
        List<Track> found = new ArrayList<>();
        String[] words = keyword == null ? new String[0] : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (Track t : catalogue) {
            String text = " " + (t.title + " " + t.artist).toLowerCase(Locale.ROOT);
            boolean match = t.platforms.contains(platform) && words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                match &= text.contains(" " + word);
            }
            if (match) {
                found.add(t);
            }
        }
        return found;
    }

    private Track byId(String platform, String id) {
        for (Track t : catalogue) {
            if (String.valueOf(t.id).equals(id) && t.platforms.contains(platform)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The track an audio path names, e.g. /audio/xm/1010.mp3 on the platform that carries it, or
     * for QQ /audio/q/M500&lt;songmid&gt;.mp3 with the vkey the stream-key call gave; else null.
     */
    private Track audioTrack(String[] parts, Map<String, String> query) {
        if (parts.length != 4) {
            return null;
        }
        String file = parts[3].replaceFirst("\\.mp3$", "");
        switch (parts[2]) {
            case "q":
                String mid = file.replaceFirst("^M500", "");
                return Integer.toHexString(mid.hashCode()).equals(query.get("vkey"))
                        ? byId("4", mid.replaceFirst("^003", "")) : null;
            case "sc":
                return byId("1", file);
            case "rd":
                return byId("3", file);
            case "xm":
                return byId("5", file);
            case "qian":
                return byId("6", file);
            default:
                return null;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The audio, whole or the byte range asked for (so an interrupted download can resume). */
    private void sendAudio(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = audio.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            to = r[1].trim().isEmpty() ? to : Math.min(to, Integer.parseInt(r[1].trim()));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + audio.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] body = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(audio, from, body, 0, body.length);
        send(exchange, range == null ? 200 : 206, "audio/mpeg", body);
    }

    /** MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) of silence: 768 frames are about 20 s. */
    static byte[] silentMp3(int frames) {
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            data[i * 417] = (byte) 0xFF;
            data[i * 417 + 1] = (byte) 0xFB;
            data[i * 417 + 2] = (byte) 0x90;
            data[i * 417 + 3] = (byte) 0x44;
        }
        return data;
    }

    /** A small PNG, its colour taken from the id. */
    private static byte[] cover(String id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String coverUrl(Track t) {
        return base + "/cover/" + t.id + ".png";
    }

    private static String audioUrl(String platform, String file) {
        return base + "/audio/" + platform + "/" + file;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static List<Object> listOf(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
