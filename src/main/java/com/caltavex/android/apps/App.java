/*
 * Holds the app's shared static state and connects the screens, the game server and local storage.
 * Server calls run one at a time on a single worker thread. async queues a task and later notifies
 * the current listener on the UI thread, with either the success callback or ActionFailed. sync
 * instead blocks the caller until the worker returns a value. Every request is a JSON body
 * carrying the stored device key, posted to the server URL with the call name appended, and some
 * answers are cached in preferences for offline use. Storage goes through a fresh HDDClient built
 * from the current activity, so setContext must run before most calls.
 */
package com.caltavex.android.apps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.AppListener;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.model.CreditStoreItemPurchase;
import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.model.StockSet;
import com.caltavex.android.apps.model.StoreItem;
import com.caltavex.android.apps.model.UserData;
import com.caltavex.android.sudokumobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import framework.util.UserLog;

/**
 * The app's shared state: the current activity, the listener, the data loaded from the game
 * server (JSON over HTTP POST, on one worker thread) and the local storage through HDDClient.
 */
public class App {
    private static final String TAG = "App";
    /**
     * Preference key for the server-issued device key; it is also the JSON field sent in every
     * request and read from the registerDevice answer.
     */
    private static final String DEVICE_KEY = "deviceKey";
    /**
     * Preference key for the set of achievement ids, stored as strings, that were last saved as
     * achieved.
     */
    private static final String ACHIEVED = "achievedIds";
    /**
     * Preference key for the pending user log, kept as a JSON array string of time, category and
     * message objects.
     */
    private static final String USER_LOG = "userLog";

    public static boolean isAppClosing = false;

    /**
     * Backs storage, string resources and UI-thread dispatch; while it is null, ui drops callbacks
     * and storage calls cannot work.
     */
    private static Activity context;
    private static AppListener listener;
    private static int currentItemId;
    private static UserData userData;
    private static ArrayList<StoreItem> storeItems;
    private static StockSet stock;
    private static StockSet freeStock;
    private static ArrayList<Achievement> achievements;
    /**
     * Starts empty, so getGlobalAverageValues returns a map even before the first load; each load
     * replaces the whole map.
     */
    private static Map<String, double[]> globalAverages = new HashMap<>();

    /**
     * A single thread, so queued server tasks run strictly in submission order and never overlap.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Loads in flight; one is not started twice. */
    private static final Set<String> running = ConcurrentHashMap.newKeySet();
    /** Unlock credits went to the server that the screen adds itself: the next refresh keeps the local balance. */
    private static final AtomicBoolean unlockCreditsPending = new AtomicBoolean();

    /**
     * Like Runnable but allowed to throw, so async can turn any exception into ActionFailed.
     */
    private interface Task {
        void run() throws Exception;
    }

    /* CONTEXT, LISTENER */

    public static Activity context() {
        return context;
    }

    public static void setContext(Context c) {
        // Throws ClassCastException when the context is not an Activity.
        context = (Activity) c;
    }

    /** One-time setup at start: the data is loaded again by the start screen. */
    public static void init(int mainViewId) {
        // After this, every has/is check reports nothing loaded until the start screen loads
        // again.
        userData = null;
        storeItems = null;
        stock = null;
        freeStock = null;
        achievements = null;
        // Cleared so the first user load takes the server's credit count in full.
        unlockCreditsPending.set(false);
    }

    public static void setAppListener(AppListener l) {
        listener = l;
    }

    public static void removeAppListener(AppListener l) {
        // Clears only when l is the current listener, so a screen removing itself after a newer
        // one registered does not unhook the newer one.
        if (listener == l)
            listener = null;
    }

    /* STARTUP LOADS */

    public static boolean isDeviceRegistered() {
        // Means a device key is stored in preferences, not that the user has an account.
        return deviceKey() != null;
    }

    public static void registerDevice() {
        // The key is stored only after the post succeeds; a second call while one is running is
        // dropped by the once-key, and a failure fires ActionFailed with nothing stored.
        async("registerDevice", AppListener::DeviceKeyReceived, () ->
                prefs().edit().putString(DEVICE_KEY, post("registerDevice", req()).getString(DEVICE_KEY)).apply());
    }

    public static boolean hasUserData() {
        return userData != null;
    }

    public static UserData getUserData() {
        return userData;
    }

    /** The user data from memory or file, with credits and email from the server when online. */
    public static void loadUserData() {
        async("getUser", AppListener::UserDataReceived, () -> {
            // Prefers the in-memory user data, then the saved file; the server answer only updates
            // credits and email.
            UserData u = userData != null ? userData : hdd().loadUserData();
            JSONObject answer = null;
            // Only IOException is caught: offline with a known user the local copy is kept, while
            // a non-200 answer (IllegalStateException) still fails the load.
            try {
                answer = post("getUser", req());
            } catch (IOException e) {
                if (u == null)
                    throw e;
            }
            // A brand new user starts from defaults; this is reached only when the server answered
            // or local data existed.
            if (u == null)
                u = new UserData();
            // When unlock credits were just reported, the server's credits are skipped once and
            // only the email is taken, keeping the balance the screen already raised; getAndSet
            // clears the flag so later loads take the server's credits again.
            if (answer != null && unlockCreditsPending.getAndSet(false))
                u.setEmail(answer.isNull("email") ? null : answer.getString("email"));
            else if (answer != null)
                takeUser(u, answer);
            // Published before saving and before the listener fires after this task, so the
            // callback sees the new data.
            userData = u;
            saveUserData();
        });
    }

    public static void refreshUserData() {
        loadUserData();
    }

    public static boolean isStoreLoaded() {
        return storeItems != null;
    }

    public static ArrayList<StoreItem> getStoreItems() {
        return storeItems;
    }

    public static void loadStoreItems() {
        async("getStoreItems", AppListener::StoreItemsReceived, () -> {
            // Offline, this falls back to the last cached answer; an item missing any of the four
            // fields fails the whole load.
            JSONArray items = cached("getStoreItems").getJSONArray("items");
            ArrayList<StoreItem> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                list.add(new StoreItem(o.getInt("itemTypeId"), o.getInt("displayOrder"), o.getString("displayValue"), o.getInt("creditPrice")));
            }
            // Assigned only after the whole list is built, so readers never see a partial list.
            storeItems = list;
        });
    }

    public static void refreshStoreItems() {
        loadStoreItems();
    }

    public static StockSet getStock() {
        return stock;
    }

    public static void loadStock() {
        // Stock maps item type id to count; see stockSet for the parsing.
        async("getStock", AppListener::StockReceived, () -> stock = stockSet(cached("getStock")));
    }

    public static boolean hasFreeStock() {
        return freeStock != null;
    }

    public static StockSet getFreeStock() {
        return freeStock;
    }

    public static void loadFreeStock() {
        async("getFreeStock", AppListener::FreeStockReceived, () -> freeStock = stockSet(cached("getFreeStock")));
    }

    public static boolean hasAchievements() {
        return achievements != null;
    }

    public static ArrayList<Achievement> getAchievements() {
        return achievements;
    }

    /** The server's achievements, with the achieved flags saved here. */
    public static void loadAchievements() {
        async("getAchievements", AppListener::AchievementsReceived, () -> {
            JSONArray items = cached("getAchievements").getJSONArray("achievements");
            // Ids are kept as strings because preferences hold only string sets.
            Set<String> achieved = prefs().getStringSet(ACHIEVED, new HashSet<>());
            ArrayList<Achievement> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                Achievement a = new Achievement(o.getInt("id"), o.getString("name"), o.getString("description"), o.getInt("creditsOnUnlock"));
                // The achieved flag comes from this device's saved ids, not from the server
                // answer.
                a.setAchievedByUser(achieved.contains(String.valueOf(a.getId())));
                list.add(a);
            }
            achievements = list;
        });
    }

    /** Saves the achieved flags and reports the newly achieved ones to the server. */
    public static void saveAchievements() {
        // Needs loadAchievements to have filled the list. Example: saved {3}, achievements 3 and 7
        // now achieved, so newIds is [7] and the saved set becomes {3, 7}.
        Set<String> saved = prefs().getStringSet(ACHIEVED, new HashSet<>());
        Set<String> achieved = new HashSet<>();
        final JSONArray newIds = new JSONArray();
        for (Achievement a : achievements) {
            if (a.isAchievedByUser()) {
                achieved.add(String.valueOf(a.getId()));
                if (!saved.contains(String.valueOf(a.getId())))
                    newIds.put(a.getId());
            }
        }
        // The full achieved set replaces the saved one, so only ids flagged now stay stored.
        prefs().edit().putStringSet(ACHIEVED, achieved).apply();
        if (newIds.length() > 0) {
            // The screen adds the unlock credits itself; the server keeps its own balance in step.
            unlockCreditsPending.set(userData.getEmail() != null);
            // No once-key and no listener, so repeated unlocks each post and a failure is only
            // logged.
            async(null, null, () -> post("unlockAchievements", req("ids", newIds)));
        }
    }

    /* OTHER SERVER CALLS */

    /** Uploads the pending user log and refreshes the user data. */
    public static void processQueuesAndRefreshData() {
        // Queued before the refresh, so the single worker uploads the log first.
        checkUserLogSync();
        refreshUserData();
    }

    /** Appends to the user log, which checkUserLogSync uploads. */
    public static synchronized void WriteLog(String message, UserLog.Catagory category) {
        // The method is synchronized on App.class, the same lock the upload takes when trimming,
        // so a line appended during an upload is kept.
        Log.i(TAG, "log " + category + ": " + message);
        try {
            // Rewrites the whole JSON array on each line; any failure here is only logged to
            // logcat and the line is dropped.
            JSONArray lines = new JSONArray(prefs().getString(USER_LOG, "[]"));
            lines.put(new JSONObject().put("time", System.currentTimeMillis()).put("category", category.name()).put("message", message));
            prefs().edit().putString(USER_LOG, lines.toString()).apply();
        } catch (Exception e) {
            Log.w(TAG, "writing the user log failed", e);
        }
    }

    /** Uploads the log lines written so far; they are kept until the upload succeeds. */
    public static void checkUserLogSync() {
        async("writeLog", null, () -> {
            // Snapshot of the lines to send; new lines may be appended while the post is in
            // flight.
            JSONArray lines = new JSONArray(prefs().getString(USER_LOG, "[]"));
            if (lines.length() == 0)
                return;
            // If the post throws, the stored log is untouched and is sent again next time.
            post("writeLog", req("lines", lines));
            synchronized (App.class) {
                JSONArray now = new JSONArray(prefs().getString(USER_LOG, "[]"));
                JSONArray rest = new JSONArray();
                // Keeps only what was appended after the snapshot: with 3 lines sent and 5 now
                // stored, indices 3 and 4 remain.
                for (int i = lines.length(); i < now.length(); i++)
                    rest.put(now.get(i));
                prefs().edit().putString(USER_LOG, rest.toString()).apply();
            }
        });
    }

    public static void GetGlobalAverages() {
        async("getGlobalAverages", null, () -> {
            JSONArray items = post("getGlobalAverages", req()).getJSONArray("averages");
            Map<String, double[]> map = new HashMap<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                // Stored as doubles in the order count, averageTime, averageHints; the int and
                // long values are widened.
                map.put(o.getString("level"), new double[]{o.getInt("count"), o.getLong("averageTime"), o.getDouble("averageHints")});
            }
            // Replaced only after every entry parsed, so a failed load leaves the previous map.
            globalAverages = map;
        });
    }

    /** Level → {count, averageTimeMs, averageHints} from the last GetGlobalAverages. */
    public static Map<String, double[]> getGlobalAverageValues() {
        return globalAverages;
    }

    public static void GetCreditRewardItems() {
        // A one-element array lets the task fill the result the completion callback reads; the
        // worker writes it before fire queues the callback.
        final CreditRewardItem[][] result = new CreditRewardItem[1][];
        // The callback runs only on success and ActionFailed fires otherwise, so result[0] is
        // never read while null.
        async(null, l -> l.CreditRewardItemsReceived(result[0]), () -> {
            JSONArray items = post("getCreditRewardItems", req()).getJSONArray("items");
            result[0] = new CreditRewardItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                result[0][i] = new CreditRewardItem(o.getInt("id"), o.getInt("creditAmount"), o.getInt("maxClaimsPerDay"));
            }
        });
    }

    public static void GetCreditStoreItems() {
        final CreditStoreItem[][] result = new CreditStoreItem[1][];
        async(null, l -> l.CreditStoreItemsReceived(result[0]), () -> {
            JSONArray items = post("getCreditStoreItems", req()).getJSONArray("items");
            result[0] = new CreditStoreItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                result[0][i] = new CreditStoreItem(o.getInt("id"), o.getString("storeCode"), o.getInt("displayOrder"),
                        o.getString("imageType"), o.getInt("actionCredits"), o.getInt("creditAmount"));
            }
        });
    }

    /** Posts a consumed credit pack purchase; the server adds the credits. */
    public static void BuyCreditStoreItem(final CreditStoreItemPurchase p) {
        // Takes the server's credits and email after the purchase; userData must already be
        // loaded.
        async(null, AppListener::UserDataReceived, () -> {
            takeUser(userData, post("buyCreditStoreItem",
                    req("id", p.id, "orderCode", p.orderCode, "purchaseData", p.purchaseData, "price", p.price)));
            saveUserData();
        });
    }

    /** Reports one watched reward video; the server's balance is taken. */
    public static void ClaimReward(final int rewardItemId) {
        async(null, null, () -> {
            // Credits are set to the balance the server returns, not increased locally.
            userData.setCredits(post("claimReward", req("rewardItemId", rewardItemId)).getInt("credits"));
            saveUserData();
        });
    }

    /** Registers the email; done gets true on success (UI thread). */
    public static void registerUser(final String email, final Consumer<Boolean> done) {
        // The finally reports false when the post or save threw; async then also logs the
        // exception but fires nothing, since no listener callback is given.
        async(null, null, () -> {
            boolean ok = false;
            try {
                takeUser(userData, post("registerUser", req("email", email)));
                saveUserData();
                ok = true;
            } finally {
                final boolean result = ok;
                ui(() -> done.accept(result));
            }
        });
    }

    /** The promotions as {title, url}; an empty list when offline (UI thread). */
    public static void GetPromotions(final Consumer<List<String[]>> done) {
        async(null, null, () -> {
            final List<String[]> list = new ArrayList<>();
            try {
                JSONArray items = post("getPromotions", req()).getJSONArray("promotions");
                for (int i = 0; i < items.length(); i++)
                    list.add(new String[]{items.getJSONObject(i).getString("title"), items.getJSONObject(i).getString("url")});
            } finally {
                // In finally, so done runs even after a failure, given an activity, with the items
                // parsed before it.
                ui(() -> done.accept(list));
            }
        });
    }

    /* PUZZLES */

    /** Hands out a free puzzle; returns its item id, or -1 when none was handed out. */
    public static int GetItemFromFreeStock(final int itemTypeId, final String level, final String options) {
        // Blocks the calling thread until the worker has run this, after any tasks already queued.
        return sync(() -> {
            JSONObject answer = post("getItemFromFreeStock", req("itemTypeId", itemTypeId, "level", level, "options", options));
            // Lowers the local free count to match the hand-out; freeStock must already be loaded.
            freeStock.setStockCountForItemType(itemTypeId, freeStock.getStockCountForItemType(itemTypeId) - 1);
            return newItem(answer, level);
        }, -1);
    }

    /** Buys a puzzle for credits; returns its item id, or -1 when the purchase failed. */
    public static int GetItemFromStock(final int itemTypeId, final String level, final String options) {
        return sync(() -> {
            JSONObject answer = post("getItemFromStock", req("itemTypeId", itemTypeId, "level", level, "options", options));
            // Credits come from the answer; the local stock count is adjusted only when stock has
            // been loaded.
            userData.setCredits(answer.getInt("credits"));
            if (stock != null)
                stock.setStockCountForItemType(itemTypeId, stock.getStockCountForItemType(itemTypeId) - 1);
            userData.getAchievementData().puzzlePurchased(level);
            return newItem(answer, level);
        }, -1);
    }

    private static int newItem(JSONObject answer, String level) throws Exception {
        // Runs on the worker: saves the XML, adds the header, saves the user data, then notifies
        // the listener on the UI thread; any missing field throws, which sync turns into -1.
        int itemId = answer.getInt("itemId");
        hdd().savePuzzleXml(itemId, answer.getString("puzzleXml"));
        userData.addCurrentPuzzle(new PuzzleHeader(itemId, level));
        saveUserData();
        fire(AppListener::NewStockItemTypeReceived);
        return itemId;
    }

    public static void setCurrentItemId(int id) {
        currentItemId = id;
    }

    public static int getCurrentItemId() {
        return currentItemId;
    }

    /** The saved puzzle XML, else fetched from the server and kept; null when unavailable. */
    public static String getPuzzleXml(final int itemId) {
        // The saved file wins; only a missing file starts a blocking fetch, whose result is saved,
        // and a failed fetch returns null.
        String xml = hdd().loadPuzzleXml(itemId);
        return xml != null ? xml : sync(() -> {
            String fetched = post("getPuzzle", req("itemId", itemId)).getString("puzzleXml");
            hdd().savePuzzleXml(itemId, fetched);
            return fetched;
        }, null);
    }

    /** The saved game, or null when there is none. */
    public static Puzzle LoadPuzzle(int itemId) {
        return hdd().loadPuzzle(itemId);
    }

    public static void SavePuzzle(Puzzle p) {
        hdd().savePuzzle(p);
    }

    /** Updates the puzzle's header; a solved puzzle moves to the finished ones and is reported. */
    public static void saveProgress(final Puzzle p, int progressPct, boolean solved) {
        // Only puzzles still in the current list are updated; for any other id this returns
        // without saving or firing.
        PuzzleHeader header = userData.getCurrentPuzzle(p.getId());
        if (header == null)
            return;
        header.update(progressPct, p.getTimePlayed(), p.getHintsUsedCount(), solved);
        if (solved) {
            userData.finishPuzzle(p.getId());
            userData.getAchievementData().puzzleSolved(p.level, p.hasUsedHints(), p.hasUsedNotes(), p.hasUsedCorrections(), p.getTimePlayed());
            // The solve report runs in the background with no listener; its failure is only logged
            // and the local update stands.
            async(null, null, () -> post("reportSolve",
                    req("itemId", p.getId(), "level", p.level, "timeMs", p.getTimePlayed(), "hints", p.getHintsUsedCount())));
        }
        // Saved and fired on every update, solved or not.
        saveUserData();
        fire(AppListener::UserItemsChanged);
    }

    public static ArrayList<PuzzleHeader> getCurrentPuzzlesByRecency() {
        return userData.getCurrentPuzzlesByRecency();
    }

    public static ArrayList<PuzzleHeader> getFinishedPuzzlesByRecency() {
        return userData.GetStatisticsData();
    }

    /** Removes the puzzle from the user's lists and deletes its files. */
    public static void deletePuzzle(int puzzleId) {
        // Removes the puzzle from the lists before deleting its files, then saves, so the stored
        // user data drops it too.
        userData.removePuzzle(puzzleId);
        hdd().deletePuzzle(puzzleId);
        saveUserData();
    }

    public static void saveUserData() {
        // Does nothing before user data exists, so early calls write no file.
        if (userData != null)
            hdd().saveUserData(userData);
    }

    /* SOUND, ANALYTICS */

    /** Plays a raw sound unless sound is off; a player that cannot be made is ignored. */
    public static void playSound(int rawResId) {
        // Checks the setting and the context on each call, so muting takes effect on the next
        // sound.
        if (!Settings.isSoundEnabled() || context == null)
            return;
        try {
            MediaPlayer player = MediaPlayer.create(context, rawResId);
            // MediaPlayer.create returns null when the resource cannot be played.
            if (player == null)
                return;
            // Each player releases itself on completion, so overlapping sounds each use their own
            // player.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (RuntimeException e) {
            Log.w(TAG, "sound failed", e);
        }
    }

    public static void trackScreenName(String screen) {
        // Tracking only writes an info line to logcat.
        Log.i(TAG, "track screen " + screen);
    }

    public static void trackCategory(String category) {
        Log.i(TAG, "track category " + category);
    }

    public static void trackAction(String category, String action) {
        Log.i(TAG, "track action " + category + " " + action);
    }

    /* HELPERS */

    private static HDDClient hdd() {
        // A new client on each call; it holds only the context, so nothing is shared here beyond
        // HDDClient's own write lock.
        return new HDDClient(context);
    }

    private static SharedPreferences prefs() {
        return hdd().getSharedPreferences();
    }

    private static String deviceKey() {
        return prefs().getString(DEVICE_KEY, null);
    }

    private static void takeUser(UserData u, JSONObject answer) throws Exception {
        // A JSON null email becomes a Java null, which the app reads as an unregistered user.
        u.setCredits(answer.getInt("credits"));
        u.setEmail(answer.isNull("email") ? null : answer.getString("email"));
    }

    private static StockSet stockSet(JSONObject answer) throws Exception {
        JSONObject counts = answer.getJSONObject("stock");
        StockSet set = new StockSet();
        // Keys are item type ids as strings: {"4": 12} sets type 4 to 12, and a non-numeric key
        // throws NumberFormatException and fails the load.
        for (Iterator<String> it = counts.keys(); it.hasNext(); ) {
            String type = it.next();
            set.setStockCountForItemType(Integer.parseInt(type), counts.getInt(type));
        }
        return set;
    }

    /** Runs task on the worker, then fires done, or ActionFailed when it threw. */
    private static void async(final String once, final Consumer<AppListener> done, final Task task) {
        // Set.add returns false when the same once-key is already running, so the duplicate call
        // is dropped with no callback.
        if (once != null && !running.add(once))
            return;
        worker.execute(() -> {
            boolean ok = false;
            try {
                task.run();
                ok = true;
            } catch (Exception e) {
                Log.w(TAG, "server call failed", e);
            }
            // Cleared before the listener fires, so a callback may start the same load again.
            if (once != null)
                running.remove(once);
            if (done != null)
                fire(ok ? done : AppListener::ActionFailed);
        });
    }

    /** Runs call on the worker and waits for it; failed when it threw. */
    private static <T> T sync(Callable<T> call, T failed) {
        try {
            // Waits for every earlier queued task and this call; an interruption or a thrown call
            // gives the fallback value.
            return worker.submit(call).get();
        } catch (Exception e) {
            Log.w(TAG, "server call failed", e);
            return failed;
        }
    }

    /** Calls the listener of that moment on the UI thread. */
    private static void fire(final Consumer<AppListener> call) {
        ui(() -> {
            // The listener is read when the callback runs on the UI thread, not when it was
            // queued, so a screen registered meanwhile receives it.
            AppListener l = listener;
            if (l != null)
                call.accept(l);
        });
    }

    private static void ui(Runnable r) {
        Activity a = context;
        // With no activity set, the runnable is dropped silently.
        if (a != null)
            a.runOnUiThread(r);
    }

    /** A request carrying the device key and the given name/value pairs. */
    private static JSONObject req(Object... pairs) throws Exception {
        // Pairs alternate name and value, so req("id", 5, "level", "easy") gives deviceKey, id 5
        // and level "easy"; an odd count throws ArrayIndexOutOfBoundsException and a non-String
        // name throws ClassCastException.
        JSONObject body = new JSONObject().put(DEVICE_KEY, deviceKey());
        for (int i = 0; i < pairs.length; i += 2)
            body.put((String) pairs[i], pairs[i + 1]);
        return body;
    }

    /** Posts the JSON request to the server; an answer other than 200 throws. */
    private static JSONObject post(String call, JSONObject body) throws Exception {
        // The URL is the server_url string with the call name appended directly.
        HttpURLConnection c = (HttpURLConnection) new URL(context.getString(R.string.server_url) + call).openConnection();
        try {
            // A connect over 10 s or a read over 30 s throws an IOException, which the offline
            // fallbacks treat like no network.
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Throws IllegalStateException, not an IOException, so cached and loadUserData do not
            // fall back to stored data for it.
            if (c.getResponseCode() != 200)
                throw new IllegalStateException(call + " answered " + c.getResponseCode());
            // The \A delimiter reads the whole body as one token; an empty body becomes an empty
            // object.
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(in.hasNext() ? in.next() : "{}");
            }
        } finally {
            // Disconnects in every case, including after a thrown error.
            c.disconnect();
        }
    }

    /** Posts and keeps the answer; offline the last kept answer serves. */
    private static JSONObject cached(String call) throws Exception {
        try {
            JSONObject answer = post(call, req());
            // Each successful answer replaces the copy stored under "cache_" plus the call name.
            prefs().edit().putString("cache_" + call, answer.toString()).apply();
            return answer;
        } catch (IOException e) {
            // Only IOExceptions fall back here; with nothing cached yet the error is rethrown and
            // the load fails.
            String last = prefs().getString("cache_" + call, null);
            if (last == null)
                throw e;
            return new JSONObject(last);
        }
    }
}
