// Stand-in for the game's server: a small HTTP server on 127.0.0.1:18765 answering the app's calls, state in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class GameServer {
    private static final int PORT = 18765;
    private static final int LEVELS = 12;
    private static final int[] PACK_CREDITS = {100, 250, 500, 1000};
    private static final int[] PACK_ACTION_CREDITS = {0, 0, 750, 0};
    private static final int REWARD_CREDITS = 25;
    private static final int REWARD_MAX_CLAIMS = 3;
    private static final String[][] PROMOTIONS = {
        {"More puzzles every week", "https://example.com/puzzles"},
        {"Follow us", "https://example.com/social"},
        {"Rate the app", "https://example.com/rate"}};

    private static HttpServer server;
    private static final Map<String, Device> devices = new HashMap<>();
    private static final int[] stock = new int[LEVELS];
    private static final long[][] solves = new long[LEVELS + 1][3]; // per level: count, total time ms, total hints
    private static int nextItemId;

    private static class Device {
        int credits = 250;
        String email;
        final int[] freeStock = new int[LEVELS];
        final Map<Integer, String> items = new HashMap<>();
        final Set<Integer> achievements = new HashSet<>();
        final Map<String, Integer> claims = new HashMap<>(); // "day:rewardItemId" -> claims
        final Set<String> orderCodes = new HashSet<>();
    }

    /** An answer other than 200. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static {
        reset();
    }

    private GameServer() { }

    /** Starts the server once per JVM; its threads are daemons. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/api/", GameServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "gameserver");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | InterruptedException e) {
            server = null;
            throw new IllegalStateException("game server did not start", e);
        }
    }

    /** Clears all state: devices, stock, averages, item ids. */
    public static synchronized void reset() {
        devices.clear();
        Arrays.fill(stock, 50);
        for (long[] level : solves) {
            Arrays.fill(level, 0);
        }
        nextItemId = 1;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String call = exchange.getRequestURI().getPath().substring("/api/".length());
            synchronized (GameServer.class) {
                answer = answer(call, body.trim().isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
            }
        } catch (JSONException | RuntimeException e) {
            status = e instanceof Failure ? ((Failure) e).status : 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(String call, JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        switch (call) {
            case "registerDevice": {
                String key = UUID.randomUUID().toString();
                Device device = new Device();
                Arrays.fill(device.freeStock, 0, 6, 2);
                devices.put(key, device);
                return answer.put("deviceKey", key);
            }
            case "getStoreItems": {
                JSONArray items = new JSONArray();
                for (int level = 1; level <= LEVELS; level++) {
                    items.put(new JSONObject().put("itemTypeId", 100 + level).put("displayOrder", level)
                            .put("displayValue", String.valueOf(level)).put("creditPrice", price(level)));
                }
                return answer.put("items", items);
            }
            case "getStock":
                return answer.put("stock", stockJson(stock));
            case "getAchievements": {
                JSONArray achievements = new JSONArray();
                for (int id = 1; id <= 24; id++) {
                    achievements.put(new JSONObject().put("id", id).put("name", "achievement_" + id + "_name")
                            .put("description", "achievement_" + id + "_description").put("creditsOnUnlock", achievementCredits(id)));
                }
                return answer.put("achievements", achievements);
            }
            case "getCreditStoreItems": {
                JSONArray items = new JSONArray();
                for (int id = 1; id <= PACK_CREDITS.length; id++) {
                    items.put(new JSONObject().put("id", id).put("storeCode", "credits_pack_" + id).put("displayOrder", id)
                            .put("imageType", "credits_pack_" + id).put("actionCredits", PACK_ACTION_CREDITS[id - 1])
                            .put("creditAmount", PACK_CREDITS[id - 1]));
                }
                return answer.put("items", items);
            }
            case "getGlobalAverages": {
                JSONArray averages = new JSONArray();
                for (int level = 1; level <= LEVELS; level++) {
                    long[] s = solves[level];
                    if (s[0] > 0) {
                        averages.put(new JSONObject().put("level", String.valueOf(level)).put("count", s[0])
                                .put("averageTime", s[1] / s[0]).put("averageHints", (double) s[2] / s[0]));
                    }
                }
                return answer.put("averages", averages);
            }
            case "getPromotions": {
                JSONArray promotions = new JSONArray();
                for (String[] p : PROMOTIONS) {
                    promotions.put(new JSONObject().put("title", p[0]).put("url", p[1]));
                }
                return answer.put("promotions", promotions);
            }
            default:
                break;
        }
        Device device = devices.get(request.optString("deviceKey"));
        if (device == null) {
            throw new Failure(403, "unknown device");
        }
        switch (call) {
            case "getUser":
                return user(answer, device);
            case "getFreeStock":
                return answer.put("stock", stockJson(device.freeStock));
            case "getItemFromFreeStock": {
                int level = level(request);
                if (device.freeStock[level - 1] <= 0) {
                    throw new Failure(400, "no free puzzles left");
                }
                device.freeStock[level - 1]--;
                return newItem(answer, device, level);
            }
            case "getItemFromStock": {
                int level = level(request);
                if (device.credits < price(level)) {
                    throw new Failure(400, "not enough credits");
                }
                if (stock[level - 1] <= 0) {
                    throw new Failure(400, "out of stock");
                }
                stock[level - 1]--;
                device.credits -= price(level);
                return newItem(answer, device, level).put("credits", device.credits);
            }
            case "getPuzzle": {
                String xml = device.items.get(request.getInt("itemId"));
                if (xml == null) {
                    throw new Failure(404, "no such item");
                }
                return answer.put("puzzleXml", xml);
            }
            case "unlockAchievements": {
                JSONArray ids = request.getJSONArray("ids");
                for (int i = 0; i < ids.length(); i++) {
                    int id = ids.getInt(i);
                    if (id >= 1 && id <= 24 && device.achievements.add(id) && device.email != null) {
                        device.credits += achievementCredits(id);
                    }
                }
                return answer.put("credits", device.credits);
            }
            case "registerUser": {
                String email = request.optString("email").trim();
                if (!email.contains("@")) {
                    throw new Failure(400, "invalid email");
                }
                device.email = email;
                return user(answer, device);
            }
            case "reportSolve": {
                long[] s = solves[Integer.parseInt(request.getString("level"))];
                s[0]++;
                s[1] += request.getLong("timeMs");
                s[2] += request.getInt("hints");
                return answer;
            }
            case "writeLog":
                return answer.put("stored", request.getJSONArray("lines").length());
            case "getCreditRewardItems":
                return answer.put("items", new JSONArray().put(new JSONObject().put("id", 1)
                        .put("creditAmount", REWARD_CREDITS).put("maxClaimsPerDay", REWARD_MAX_CLAIMS)));
            case "claimReward": {
                if (request.getInt("rewardItemId") != 1) {
                    throw new Failure(404, "no such reward item");
                }
                String day = LocalDate.now() + ":1";
                int claims = device.claims.getOrDefault(day, 0);
                if (claims >= REWARD_MAX_CLAIMS) {
                    throw new Failure(400, "no more claims today");
                }
                device.claims.put(day, claims + 1);
                device.credits += REWARD_CREDITS;
                return answer.put("credits", device.credits);
            }
            case "buyCreditStoreItem": {
                int id = request.getInt("id");
                if (id < 1 || id > PACK_CREDITS.length) {
                    throw new Failure(404, "no such credit pack");
                }
                if (!device.orderCodes.add(request.getString("orderCode"))) {
                    throw new Failure(400, "order already used");
                }
                device.credits += PACK_ACTION_CREDITS[id - 1] > 0 ? PACK_ACTION_CREDITS[id - 1] : PACK_CREDITS[id - 1];
                return user(answer, device);
            }
            default:
                throw new Failure(404, "unknown call " + call);
        }
    }

    private static int price(int level) {
        return 10 * level;
    }

    /** 5, 10, ... 50 credits, repeating. */
    private static int achievementCredits(int id) {
        return 5 + (id - 1) % 10 * 5;
    }

    /** The level of the request's itemTypeId (101..112). */
    private static int level(JSONObject request) throws JSONException {
        int level = request.getInt("itemTypeId") - 100;
        if (level < 1 || level > LEVELS) {
            throw new Failure(400, "unknown item type");
        }
        return level;
    }

    private static JSONObject newItem(JSONObject answer, Device device, int level) throws JSONException {
        String xml = PuzzleGenerator.generate(level);
        int itemId = nextItemId++;
        device.items.put(itemId, xml);
        return answer.put("itemId", itemId).put("puzzleXml", xml);
    }

    private static JSONObject user(JSONObject answer, Device device) throws JSONException {
        return answer.put("credits", device.credits).put("email", device.email == null ? JSONObject.NULL : device.email);
    }

    private static JSONObject stockJson(int[] counts) throws JSONException {
        JSONObject json = new JSONObject();
        for (int level = 1; level <= LEVELS; level++) {
            json.put(String.valueOf(100 + level), counts[level - 1]);
        }
        return json;
    }
}
