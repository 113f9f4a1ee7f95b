/*
 * Stand-in for the app's own deck server, which can't be had. It serves the routes the app calls,
 * over http on port 80 (decks-api.example) and https on port 443 (api.decks.example), on this
 * machine: the JVM's hosts file (stubs/hosts) points both names here and the trust store
 * (stubs/truststore.p12) trusts its self-signed key (stubs/server.p12). It keeps its data in memory,
 * starts empty, computes every answer from what it was sent, and answers "-1" for what it can't find.
 * Start it alone from the project folder with: mvn -q test-compile exec:java (see README).
 */
package deckserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DeckServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final int TRENDING = 3;
    private static DeckServer running;

    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> decks = new LinkedHashMap<>();
    private final Map<Integer, String> descriptions = new HashMap<>();
    private final Map<Integer, Set<Integer>> crowns = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private int lastUserId, lastDeckId;
    private HttpServer http, https;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Deck server stand-in: http://decks-api.example:80 and https://api.decks.example:443 (Ctrl-C stops it)");
    }

    /** Starts the server once; when another process already serves the ports, that one is used. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        DeckServer server = new DeckServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            if (server.http != null) {
                server.http.stop(0);
            }
            System.out.println("Deck server stand-in: ports taken, using the server already running");
            running = server;
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        ((HttpsServer) server.https).setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{server.http, server.https}) {
            s.createContext("/", server::handle);
            s.start();
        }
        running = server;
    }

    /** Stops serving, for a test that needs the server down; start() serves again, empty. */
    public static synchronized void stop() {
        if (running != null && running.http != null) {
            running.http.stop(0);
            running.https.stop(0);
        }
        running = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        byte[] answer = answer(exchange.getRequestURI().getPath(), query == null ? "" : query, body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private synchronized String answer(String path, String query, String body) {
        if (path.equals("/auth/token")) {
            if (!param(query, "grant_type").equals("authorization_code") || param(query, "code").isEmpty()) {
                return "-1";
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 3600);
            return answer.toString();
        }
        if (path.equals("/udcr")) {
            return tokens.contains(param(query, "token")) ? "OK" : "Security Violation";
        }
        String[] p = path.split("/");
        try {
            switch (p[2] + "/" + p[3]) {
                case "users/save":
                    return saveUser(JsonParser.parseString(body).getAsJsonObject());
                case "users/facebook":
                    return findUser("fbuid", p[4]);
                case "users/google":
                    return findUser("googleuid", p[4]);
                case "users/id":
                    return findUser("id", p[4]);
                case "deck/save":
                    return saveDeck(JsonParser.parseString(body).getAsJsonObject());
                case "deck/filter":
                    return filter(Integer.parseInt(p[4]), Integer.parseInt(p[5]), Boolean.parseBoolean(p[6]), Boolean.parseBoolean(p[7]));
                case "deck/findid":
                    return found(decks.get(Integer.parseInt(p[4])));
                case "deck/delete":
                    int deleted = Integer.parseInt(p[4]);
                    descriptions.remove(deleted);
                    crowns.remove(deleted);
                    return found(decks.remove(deleted));
                case "deckpoints/find":
                    return points(Integer.parseInt(p[4]));
                case "deckpoints/update":
                    int deckId = Integer.parseInt(p[5]);
                    if (decks.containsKey(deckId)) {
                        Set<Integer> givers = crowns.computeIfAbsent(deckId, id -> new TreeSet<>());
                        Integer userId = Integer.valueOf(p[4]);
                        if (!givers.remove(userId)) {
                            givers.add(userId);
                        }
                    }
                    return points(deckId);
                case "decktrending/find":
                    return trending(Integer.parseInt(p[4]));
                case "deckdesc/find":
                    return description(Integer.parseInt(p[4]));
                case "deckdesc/update":
                    JsonObject update = JsonParser.parseString(body).getAsJsonObject();
                    int lobbyDeckId = update.get("lobbyDeckId").getAsInt();
                    if (!decks.containsKey(lobbyDeckId)) {
                        return "-1";
                    }
                    descriptions.put(lobbyDeckId, update.get("description").getAsString());
                    return description(lobbyDeckId);
                default:
                    return "-1";
            }
        } catch (RuntimeException e) {
            return "-1";
        }
    }

    private static String found(JsonElement element) {
        return element == null ? "-1" : element.toString();
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private String findUser(String field, String key) {
        for (JsonObject user : users.values()) {
            if (key.equals(text(user, field))) {
                return user.toString();
            }
        }
        return "-1";
    }

    /** Saves a user's name under its Facebook id, Google id or id; "-1" if another user has the name. */
    private String saveUser(JsonObject sent) {
        String name = text(sent, "username");
        if (name == null) {
            return "-1";
        }
        JsonObject same = null;
        for (JsonObject user : users.values()) {
            boolean isSame = text(sent, "fbuid") != null ? text(sent, "fbuid").equals(text(user, "fbuid"))
                    : text(sent, "googleuid") != null ? text(sent, "googleuid").equals(text(user, "googleuid"))
                    : user.get("id").getAsInt() == sent.get("id").getAsInt();
            if (isSame) {
                same = user;
            } else if (name.equalsIgnoreCase(text(user, "username"))) {
                return "-1";
            }
        }
        if (same == null) {
            same = sent.deepCopy();
            same.addProperty("id", ++lastUserId);
            users.put(lastUserId, same);
        }
        same.addProperty("username", name);
        return same.toString();
    }

    private String saveDeck(JsonObject sent) {
        JsonObject deck = sent.deepCopy();
        deck.addProperty("id", ++lastDeckId);
        deck.addProperty("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        JsonElement description = deck.remove("decksDesc");
        if (description != null && description.isJsonObject() && text(description.getAsJsonObject(), "description") != null) {
            descriptions.put(lastDeckId, text(description.getAsJsonObject(), "description"));
        }
        decks.put(lastDeckId, deck);
        return deck.toString();
    }

    private int crownCount(JsonObject deck) {
        return crowns.getOrDefault(deck.get("id").getAsInt(), new TreeSet<>()).size();
    }

    /** A page of decks, newest last or first, and with byLikes the most crowned first. */
    private String filter(int offset, int pageSize, boolean newestLast, boolean byLikes) {
        List<JsonObject> list = new ArrayList<>(decks.values());
        Comparator<JsonObject> order = Comparator.comparingInt(deck -> deck.get("id").getAsInt());
        // The flag is read as the label the app shows for it: true is "Newest last".
        if (!newestLast) {
            order = order.reversed();
        }
        if (byLikes) {
            order = Comparator.comparingInt((JsonObject deck) -> -crownCount(deck)).thenComparing(order);
        }
        list.sort(order);
        return gson.toJson(list.subList(Math.min(offset, list.size()), Math.min(offset + pageSize, list.size())));
    }

    private String points(int deckId) {
        if (!decks.containsKey(deckId)) {
            return "-1";
        }
        Set<Integer> givers = crowns.getOrDefault(deckId, new TreeSet<>());
        JsonObject points = new JsonObject();
        points.addProperty("lobbyDeckId", deckId);
        points.addProperty("amount", givers.size());
        points.addProperty("userPoints", gson.toJson(givers));
        return points.toString();
    }

    /** A deck is trending while it has crowns and is among the TRENDING most crowned decks. */
    private String trending(int deckId) {
        JsonObject deck = decks.get(deckId);
        if (deck == null || crownCount(deck) == 0) {
            return "-1";
        }
        int more = 0;
        for (JsonObject other : decks.values()) {
            if (crownCount(other) > crownCount(deck)) {
                more++;
            }
        }
        return more < TRENDING ? points(deckId) : "-1";
    }

    private String description(int deckId) {
        if (descriptions.get(deckId) == null) {
            return "-1";
        }
        JsonObject description = new JsonObject();
        description.addProperty("lobbyDeckId", deckId);
        description.addProperty("description", descriptions.get(deckId));
        return description.toString();
    }
}
