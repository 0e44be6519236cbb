/*
 * Robolectric tests of the app's start: each launches through AppTestSupport, then checks the
 * state left in App's static getters, the device key in the saved settings and the texts on
 * screen. The first test launches to MainActivity twice, so that the second launch can be compared
 * with the first. The second test starts offline, waits for the retry dialog, brings the network
 * back and taps retry until MainActivity opens.
 */
package com.caltavex.android.sudokumobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.AppTestSupport;
import com.caltavex.android.sudokumobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Null when the saved settings hold no key, which is how the offline test tells that no key
     * was stored.
     */
    private static String deviceKey() {
        return AppTestSupport.savedSettings().getString("deviceKey", null);
    }

    @Test
    public void startLoadsEverythingFromTheServerAndOpensHome() {
        MainActivity main = AppTestSupport.launchToMain();
        assertNotNull(deviceKey());
        assertEquals(250, App.getUserData().getCredits());
        assertEquals(12, App.getStoreItems().size());
        assertEquals(24, App.getAchievements().size());
        assertNotNull(App.getStock());
        assertEquals(2, App.getFreeStock().getStockCountForItemType(101));
        assertEquals(1, App.getUserData().getAchievementData().getTimesAppStarted());
        List<String> texts = AppTestSupport.texts(main.getWindow().getDecorView());
        for (int label : new int[] {R.string.new_puzzle, R.string.play, R.string.my_apptitle, R.string.credits})
            assertTrue(texts.contains(main.getString(label)));
        // The intro message is counted on the notification button.
        assertTrue(texts.contains("1"));

        // A second start on the same device keeps its key and its data.
        String key = deviceKey();
        App.getUserData().setHasShownDefaultMessages(true);
        AppTestSupport.launchToMain();
        assertEquals(key, deviceKey());
        // The start counter went from 1 after the first launch to 2, so the second launch kept and
        // updated the same data.
        assertEquals(2, App.getUserData().getAchievementData().getTimesAppStarted());
    }

    @Test
    public void offlineFirstStartShowsTheInternetErrorAndRetries() {
        Runnable backOnline = AppTestSupport.goOffline();
        StartActivity start = AppTestSupport.startApp();
        AppTestSupport.idle(500);
        assertNull(deviceKey());
        String retry = start.getString(R.string.dialog_retry);
        AppTestSupport.waitFor(() -> AppTestSupport.shows(start, retry));

        // The network has to be back before the tap, so that the retried start can finish and open
        // MainActivity.
        backOnline.run();
        AppTestSupport.tapText(start, retry);
        AppTestSupport.open(MainActivity.class, AppTestSupport.nextStarted(start));
        assertNotNull(deviceKey());
    }
}
