/*
 * Stand-in for the promotion server, which can't be had here: a small HTTP server on 127.0.0.1,
 * started in-process by the tests and the example, serving from a folder its caller fills:
 *   moregames.json            the "data" of the more-games reply ("theme" and "gameList")
 *   interstitial/KEY.json     the "data" of location KEY's interstitial; the KEYs are the special
 *                             locations that init hands out
 *   any other file            served as is under files/NAME
 * Replies are {"status": 0, "data": ...}; a non-zero status carries a message as data. init hands
 * out a fresh session token; the other routes refuse an unknown token. Analytics bodies are kept
 * in arrival order. Clients reach it at baseUrl(), http://0.0.0.0:PORT/ (0.0.0.0 isn't loopback
 * to Java, and it reaches this machine).
 */
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request is handled by handle: paths under /files/ are served without reading the body, only
 * when the resolved file sits inside the folder, and otherwise get an empty 404; every other route
 * parses the body as JSON, and any failure becomes HTTP 400 with status 1. Status codes are 2 for
 * an unknown token (HTTP 403 on analytics, HTTP 200 elsewhere), 3 for an empty or "null" gameId, 4
 * for missing data, and 404 for an unknown route. Init bodies are recorded even when init refuses
 * them, and both body accessors return copies.
 */
public class PromoServer {
    private final File folder;
    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> initBodies = Collections.synchronizedList(new ArrayList<>());
    private final List<String> analyticsBodies = Collections.synchronizedList(new ArrayList<>());

    public PromoServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://0.0.0.0:" + server.getAddress().getPort() + "/";
    }

    public String fileUrl(String name) {
        return baseUrl() + "files/" + name;
    }

    public List<String> initBodies() {
        return new ArrayList<>(initBodies);
    }

    public List<String> analyticsBodies() {
        return new ArrayList<>(analyticsBodies);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath()))
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                else
                    send(exchange, 404, new byte[0]);
                return;
            }
            String body = read(exchange.getRequestBody());
            JSONObject request = new JSONObject(body);
            switch (path) {
                case "/init":
                    initBodies.add(body);
                    init(exchange, request);
                    break;
                case "/analytics":
                    if (tokens.contains(request.optString("sessionToken"))) {
                        analyticsBodies.add(body);
                        reply(exchange, 200, 0, new JSONObject());
                    } else {
                        reply(exchange, 403, 2, "Unknown session token");
                    }
                    break;
                case "/moregames":
                    withToken(exchange, request, new File(folder, "moregames.json"));
                    break;
                case "/interstitial":
                    withToken(exchange, request, new File(folder, "interstitial/" + request.optString("locationKey") + ".json"));
                    break;
                default:
                    reply(exchange, 404, 404, "No such route: " + path);
            }
        } catch (Exception e) {
            reply(exchange, 400, 1, "Bad request: " + e.getMessage());
        }
    }

    private void init(HttpExchange exchange, JSONObject request) throws IOException {
        String gameId = request.optString("gameId");
        if (gameId.isEmpty() || gameId.equals("null")) {
            reply(exchange, 200, 3, "gameId required");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        List<String> locations = new ArrayList<>();
        String[] names = new File(folder, "interstitial").list();
        if (names != null) {
            for (String name : names)
                if (name.endsWith(".json"))
                    locations.add(name.substring(0, name.length() - ".json".length()));
        }
        Collections.sort(locations);
        JSONObject data = new JSONObject();
        try {
            data.put("sessionToken", token);
            data.put("specialLocations", new JSONArray(locations));
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, 200, 0, data);
    }

    private void withToken(HttpExchange exchange, JSONObject request, File data) throws Exception {
        if (!tokens.contains(request.optString("sessionToken")))
            reply(exchange, 200, 2, "Unknown session token");
        else if (!data.isFile())
            reply(exchange, 200, 4, "No data");
        else
            reply(exchange, 200, 0, new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
    }

    private void reply(HttpExchange exchange, int httpStatus, int status, Object data) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", status);
            reply.put("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, httpStatus, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
