/*
 * Stand-in for the news API server (the app's SERVER_ADDRESS + PATH, "/api2/"): a small JDK
 * HttpServer that answers the requests NetworkHelper builds, computed from the JSON files in the
 * data dir (see NewsData), plus placeholder images, a counter and the VAST ad answers.
 * Clients reach it through an HTTP proxy setting (the app's host in the URL, this server as the
 * proxy), so contexts route by path; VAST URLs point at the server's own loopback address.
 *
 * /api2/menu, /api2/marketing
 * /api2/materials/{news|video|video_announce|photo}?rubric_id=|term_id=&page_number=&page_size=
 * /api2/node?node_id=   /api2/stream?id=   /api2/team?team_id=   /api2/player?player_id=
 * /api2/tournament?rubric_id=|tournament_id=   /api2/game?game_id=
 * /api2/games?team_id=|tournament_id=&date_min=&date_max= (yyyy-MM-dd, days included)
 * /api2/counter (1x1 hits), /api2/img/{file}, /api2/media/{file}
 * /vast/preroll.xml (wrapper) -> /vast/inline.xml, /vast/postroll.xml (empty), /vast/track?e=, /vast/ad.mp4
 * An unknown id answers 404.
 *
 * Start: java -cp <classes> newsstub.NewsServer [port [dataDir]]   (dataDir: stubs/server/data)
 */
package newsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsServer {
    public static final String API = "http://news.newsportal.example/api2/";
    private static final int PAGE_SIZE = 30;

    private final Path mDataDir;
    private final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<>();
    private volatile NewsData mData;
    private HttpServer mServer;
    private String mSelf;

    public NewsServer() {
        this(Paths.get("stubs/server/data"));
    }

    public NewsServer(Path dataDir) {
        mDataDir = dataDir;
    }

    /**
     * Starts on 127.0.0.1:port (0 picks a free port) and returns the bound port.
     */
    public synchronized int start(int port) throws IOException {
        mData = new NewsData(mDataDir, 0);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api2/", this::api);
        mServer.createContext("/vast/", this::vast);
        mServer.start();
        int bound = mServer.getAddress().getPort();
        mSelf = "http://127.0.0.1:" + bound + "/";
        return bound;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** Answers as if this many minutes had passed since the data's "now" (0 goes back to it). */
    public void setMinutesLater(long minutes) throws IOException {
        mData = new NewsData(mDataDir, minutes);
    }

    /** Hits so far of "1x1" (the counter) or "vast:<event>" (VAST impressions and tracking). */
    public int getHits(String name) {
        AtomicInteger n = mHits.get(name);
        return n == null ? 0 : n.get();
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = new NewsServer(args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/data"));
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News stand-in on 127.0.0.1:" + port);
    }

    private void hit(String name) {
        mHits.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
    }

    private static Map<String, String> params(HttpExchange ex) {
        Map<String, String> res = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    res.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return res;
    }

    private static Integer intParam(Map<String, String> p, String name) {
        try {
            return p.containsKey(name) ? Integer.valueOf(p.get(name)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A body, as real servers give: HttpURLConnection has no error stream without one. */
    private static final byte[] NOT_FOUND = "Not found".getBytes(StandardCharsets.UTF_8);

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (file.normalize().startsWith(mDataDir.normalize()) && Files.isRegularFile(file))
            send(ex, 200, type, Files.readAllBytes(file));
        else
            send(ex, 404, "text/plain", NOT_FOUND);
    }

    private void sendJson(HttpExchange ex, Object answer) throws IOException {
        if (answer == null) {
            send(ex, 404, "text/plain", NOT_FOUND);
            return;
        }
        StringBuilder out = new StringBuilder();
        Json.write(answer, out, s -> s.replace("{api}", API).replace("{self}", mSelf));
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api2/".length());
            Map<String, String> p = params(ex);
            if (path.startsWith("img/")) {
                sendFile(ex, mDataDir.resolve(path), "image/png");
                return;
            }
            if (path.startsWith("media/")) {
                sendFile(ex, mDataDir.resolve(path), "video/mp4");
                return;
            }
            if (path.startsWith("materials/")) {
                String type = path.substring("materials/".length());
                Integer page = intParam(p, "page_number"), size = intParam(p, "page_size");
                sendJson(ex, wrap("nodes", mData.materials(type, intParam(p, "rubric_id"), p.get("term_id"),
                        page == null ? 1 : page, size == null ? PAGE_SIZE : size)));
                return;
            }
            Object answer;
            switch (path) {
                case "menu": answer = mData.menu; break;
                case "marketing": answer = mData.marketing; break;
                case "node": answer = id(p, "node_id") == null ? null : mData.node(id(p, "node_id")); break;
                case "stream": answer = mData.stream(p.get("id")); break;
                case "tournament": answer = mData.tournaments(intParam(p, "rubric_id"), intParam(p, "tournament_id")); break;
                case "game": answer = id(p, "game_id") == null ? null : mData.game(id(p, "game_id")); break;
                case "games": answer = mData.games(intParam(p, "team_id"), intParam(p, "tournament_id"),
                        p.get("date_min"), p.get("date_max")); break;
                case "team": answer = id(p, "team_id") == null ? null : mData.team(id(p, "team_id")); break;
                case "player": answer = id(p, "player_id") == null ? null : mData.player(id(p, "player_id")); break;
                case "counter":
                    hit("1x1");
                    send(ex, 200, null, new byte[0]);
                    return;
                default: answer = null;
            }
            sendJson(ex, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, new byte[0]);
        }
    }

    private static Integer id(Map<String, String> p, String name) {
        return intParam(p, name);
    }

    private static Object wrap(String key, Object value) {
        return value == null ? null : Map.of(key, value);
    }

    private void vast(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/vast/".length());
        String xml;
        if (path.startsWith("preroll")) {
            xml = "<VAST version=\"2.0\"><Ad id=\"preroll-wrapper\"><Wrapper>"
                    + "<AdSystem>NewsStub</AdSystem>"
                    + "<VASTAdTagURI>" + mSelf + "vast/inline.xml</VASTAdTagURI>"
                    + "<Impression>" + mSelf + "vast/track?e=wrapper_impression</Impression>"
                    + "<Creatives><Creative><Linear><TrackingEvents>"
                    + "<Tracking event=\"start\">" + mSelf + "vast/track?e=wrapper_start</Tracking>"
                    + "</TrackingEvents></Linear></Creative></Creatives>"
                    + "<Extensions>"
                    + "<Extension type=\"startTime\">00:00:01</Extension>"
                    + "<Extension type=\"skipTime\">00:00:03</Extension>"
                    + "<Extension type=\"skipTime2\">00:00:05</Extension>"
                    + "<Extension type=\"linkTxt\">Перейти на сайт</Extension>"
                    + "<Extension type=\"isClickable\">1</Extension>"
                    + "<Extension type=\"skipAd\">" + mSelf + "vast/track?e=skip</Extension>"
                    + "<Extension type=\"addClick\">" + mSelf + "vast/track?e=add_click</Extension>"
                    + "</Extensions></Wrapper></Ad></VAST>";
        } else if (path.startsWith("inline")) {
            StringBuilder tracking = new StringBuilder();
            for (String e : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
                    "complete", "mute", "unmute", "close"})
                tracking.append("<Tracking event=\"").append(e).append("\">").append(mSelf)
                        .append("vast/track?e=").append(e).append("</Tracking>");
            xml = "<VAST version=\"2.0\"><Ad id=\"preroll-inline\"><InLine>"
                    + "<AdSystem version=\"1.0\">NewsStub</AdSystem>"
                    + "<AdTitle>Реклама</AdTitle>"
                    + "<Impression>" + mSelf + "vast/track?e=impression</Impression>"
                    + "<Creatives><Creative sequence=\"1\"><Linear>"
                    + "<Duration>00:00:10</Duration>"
                    + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                    + "<VideoClicks><ClickThrough>http://advertiser.example/</ClickThrough>"
                    + "<ClickTracking>" + mSelf + "vast/track?e=click</ClickTracking></VideoClicks>"
                    + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                    + mSelf + "vast/ad.mp4</MediaFile></MediaFiles>"
                    + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        } else if (path.startsWith("postroll")) {
            xml = "<VAST version=\"2.0\"/>";
        } else if (path.equals("track")) {
            String e = params(ex).get("e");
            hit("vast:" + e);
            send(ex, 200, null, new byte[0]);
            return;
        } else if (path.equals("ad.mp4")) {
            sendFile(ex, mDataDir.resolve("media/video.mp4"), "video/mp4");
            return;
        } else {
            send(ex, 404, "text/plain", NOT_FOUND);
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
