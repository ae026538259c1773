/*
 * Stand-in for the dictionary server (api.dictionary.example), which cannot be had here. It
 * answers every request of the app from its own data file, stubs/server/data/dictionary.json;
 * the app reaches it through the JVM's http.proxyHost/http.proxyPort settings.
 * Start it alone with: mvn -q test-compile exec:java -Dexec.args=8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's JSON API from one data file, read once in the constructor, on a loopback
 * HttpServer. Each request goes to handle, which picks a builder by path; most builders return a
 * JSONObject whose "Result" is true or false, and send writes it. An exception becomes a 500
 * carrying the exception's text. Login puts a random token in the in-memory sessions map, and both
 * /user/dictionaries and search source -1 look the token up there, so they fail until a login has
 * succeeded. Search matches titles by case-insensitive prefix and returns them in pages of 30.
 * Only when nothing matches does it suggest titles at edit distance 1, then 2.
 */
public class DictionaryServer {
    static final int PAGE_SIZE = 30;
    static final int MAX_SUGGESTION_DISTANCE = 2;
    static final File DATA = new File("stubs/server/data");

    private final JSONObject data;
    private final Map<String, JSONObject> sessions = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private HttpServer server;

    public DictionaryServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA, "dictionary.json").toPath()), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        DictionaryServer server = new DictionaryServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Dictionary server stand-in on 127.0.0.1:" + port
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    /** Starts serving on the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JSONObject answer;
        if (path.equals("/dictionaries")) {
            answer = success().put("Dictionaries", dictionaryList(null));
        } else if (path.startsWith("/dictionaries/")) {
            answer = dictionary(path.substring("/dictionaries/".length()), base);
        } else if (path.startsWith("/covers/") || path.startsWith("/sounds/")) {
            File file = new File(DATA, path.substring(1));
            if (!file.isFile() || path.contains("..")) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(file.toPath()));
            }
            return;
        } else if (path.equals("/search")) {
            answer = search(query);
        } else if (path.equals("/entry")) {
            answer = entry(query.get("id"), base);
        } else if (path.equals("/login") && exchange.getRequestMethod().equals("POST")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            answer = login(parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/user/dictionaries")) {
            JSONObject user = sessions.get(query.get("token"));
            answer = user == null ? failure() : success().put("Dictionaries", dictionaryList(ownIds(user)));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form == null) {
            return values;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("Result", true);
    }

    private static JSONObject failure() throws JSONException {
        return new JSONObject().put("Result", false);
    }

    private JSONObject findById(String list, int id) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt("ID") == id) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static Set<Integer> ownIds(JSONObject user) throws JSONException {
        Set<Integer> ids = new HashSet<>();
        JSONArray own = user.getJSONArray("dictionaries");
        for (int i = 0; i < own.length(); i++) {
            ids.add(own.getInt(i));
        }
        return ids;
    }

    /** Id and title of every dictionary, or of those whose ids are given. */
    private JSONArray dictionaryList(Set<Integer> ids) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("dictionaries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject dictionary = all.getJSONObject(i);
            if (ids == null || ids.contains(dictionary.getInt("ID"))) {
                list.put(new JSONObject().put("ID", dictionary.getInt("ID")).put("Title", dictionary.getString("Title")));
            }
        }
        return list;
    }

    private JSONObject dictionary(String id, String base) throws JSONException {
        JSONObject dictionary = id.matches("\\d+") ? findById("dictionaries", Integer.parseInt(id)) : null;
        if (dictionary == null) {
            return failure();
        }
        JSONObject answer = new JSONObject(dictionary.toString());
        answer.remove("Cover");
        answer.put("Image", dictionary.optString("Cover").isEmpty() ? "" : base + "covers/" + dictionary.getString("Cover"));
        return success().put("Dictionary", answer);
    }

    /**
     * The dictionary ids that a search source stands for: 0 all, -1 the token's user's own; null
     * for a source or token that the server does not hold.
     */
    private Set<Integer> sources(String source, String token) throws JSONException {
        if ("-1".equals(source)) {
            JSONObject user = token == null ? null : sessions.get(token);
            return user == null ? null : ownIds(user);
        }
        Set<Integer> ids = new HashSet<>();
        JSONArray all = data.getJSONArray("dictionaries");
        for (int i = 0; i < all.length(); i++) {
            int id = all.getJSONObject(i).getInt("ID");
            if ("0".equals(source) || String.valueOf(id).equals(source)) {
                ids.add(id);
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    private JSONObject search(Map<String, String> query) throws JSONException {
        Set<Integer> sources = sources(query.get("source"), query.get("token"));
        String word = query.get("word");
        if (sources == null || word == null || !query.getOrDefault("page", "1").matches("\\d+")) {
            return failure();
        }
        word = word.toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JSONObject> matches = new ArrayList<>();
        List<JSONObject> candidates = new ArrayList<>();
        JSONArray entries = data.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (sources.contains(entry.getInt("Source"))) {
                candidates.add(entry);
                if (entry.getString("Title").toLowerCase(Locale.ROOT).startsWith(word)) {
                    matches.add(entry);
                }
            }
        }
        matches.sort((a, b) -> a.optString("Title").compareTo(b.optString("Title")));
        JSONArray words = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matches.size(), page * PAGE_SIZE); i++) {
            words.put(summary(matches.get(i)));
        }
        Set<String> suggestions = new LinkedHashSet<>();
        for (int distance = 1; matches.isEmpty() && distance <= MAX_SUGGESTION_DISTANCE; distance++) {
            for (JSONObject candidate : candidates) {
                if (distance(word, candidate.getString("Title").toLowerCase(Locale.ROOT)) == distance) {
                    suggestions.add(candidate.getString("Title"));
                }
            }
        }
        return success().put("TotalPages", (matches.size() + PAGE_SIZE - 1) / PAGE_SIZE)
                .put("Words", words).put("Suggestions", new JSONArray(suggestions));
    }

    /** Levenshtein distance: the fewest letters to insert, delete or change. */
    static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int change = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(change, Math.min(previous[j], current[j - 1]) + 1);
            }
            previous = current;
        }
        return previous[b.length()];
    }

    private JSONObject summary(JSONObject entry) throws JSONException {
        JSONObject source = findById("dictionaries", entry.getInt("Source"));
        return new JSONObject().put("EntryID", entry.getInt("ID")).put("Title", entry.getString("Title"))
                .put("Accent", entry.optInt("Accent"))
                .put("Source", new JSONObject().put("ID", source.getInt("ID")).put("Title", source.getString("Title")));
    }

    private JSONObject entry(String id, String base) throws JSONException {
        JSONObject entry = id != null && id.matches("\\d+") ? findById("entries", Integer.parseInt(id)) : null;
        if (entry == null) {
            return failure();
        }
        JSONObject word = summary(entry)
                .put("SimpleExplanations", entry.optJSONArray("Explanations") == null ? new JSONArray() : entry.getJSONArray("Explanations"))
                .put("FullHTML", entry.optString("HTML"))
                .put("Sound", entry.optString("Sound").isEmpty() ? "" : base + "sounds/" + entry.getString("Sound"));
        JSONArray links = new JSONArray();
        JSONArray linkWords = entry.optJSONArray("Links");
        for (int i = 0; linkWords != null && i < linkWords.length(); i++) {
            links.put(new JSONObject().put("Linkto", linkWords.getString(i)));
        }
        word.put("Links", links);
        word.put("AdvancedLinks", entry.optJSONArray("AdvancedLinks") == null ? new JSONArray() : entry.getJSONArray("AdvancedLinks"));
        return success().put("Word", word);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(form.get("username")) && user.getString("password").equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                return success().put("username", user.getString("username")).put("email", user.getString("email"))
                        .put("token", token).put("dictionaries", dictionaryList(ownIds(user)));
            }
        }
        return failure();
    }
}
