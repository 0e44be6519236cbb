package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.findText;
import static com.caltavex.android.sudokumobile.AppTestSupport.idle;
import static com.caltavex.android.sudokumobile.AppTestSupport.launchToMain;
import static com.caltavex.android.sudokumobile.AppTestSupport.nextStarted;
import static com.caltavex.android.sudokumobile.AppTestSupport.open;
import static com.caltavex.android.sudokumobile.AppTestSupport.tap;
import static com.caltavex.android.sudokumobile.AppTestSupport.texts;
import static com.caltavex.android.sudokumobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.sudokumobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BuyCreditsActivityTest {

    private static final List<String> ROWS = Arrays.asList("Watch a video", "+25", "credits", "100", "credits", "€ 1,99",
            "250", "credits", "€ 4,99", "750", "500", "credits", "€ 9,99", "1000", "credits", "€ 19,99");

    /** Home (its tutorial seen before), then its Credits button; waits for the rows unless offline. */
    private static BuyCreditsActivity openCredits(String rewardVideoLog, boolean online) {
        RuntimeEnvironment.getApplication().getSharedPreferences("caltavex_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("showmaintutorial", false).putString("rewardvideolog", rewardVideoLog).commit();
        MainActivity main = launchToMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (!online)
            shadowOf(cm).setActiveNetworkInfo(null);
        tap((View) findText(main.getWindow().getDecorView(), main.getString(R.string.credits)).getParent());
        BuyCreditsActivity credits = open(BuyCreditsActivity.class, nextStarted(main));
        if (online)
            waitFor(() -> shown(credits, "€ 19,99") != null);
        shadowOf(cm).setActiveNetworkInfo(network);
        return credits;
    }

    private static View shown(BuyCreditsActivity credits, String text) {
        return findText(credits.getWindow().getDecorView(), text);
    }

    /** A finger on the text: the touch goes through the window to whatever view takes it. */
    private static void finger(BuyCreditsActivity credits, String text) {
        View view = shown(credits, text), root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** The texts of the rows: after the header and the footer, before the register banner. */
    private static List<String> rows(BuyCreditsActivity credits) {
        List<String> texts = texts(credits.getWindow().getDecorView());
        return texts.subList(3, texts.indexOf(credits.getString(R.string.creditscreen_banner_getitnow)));
    }

    /** The amount on the footer (the view with the screen's footer id 8). */
    private static String footer(BuyCreditsActivity credits) {
        return texts(credits.findViewById(8)).get(1);
    }

    /** The picture (first child) of the row that shows the text. */
    private static ImageView rowImage(BuyCreditsActivity credits, String text) {
        return (ImageView) ((ViewGroup) shown(credits, text).getParent()).getChildAt(0);
    }

    @Test
    public void screenShowsTheRewardRowAndThePacksWithTheirPricesAndTheRegisterBanner() {
        BuyCreditsActivity credits = openCredits(null, true);
        assertEquals(ROWS, rows(credits));
        assertEquals("250", footer(credits));
        // The ad has loaded, so the reward row is not dimmed.
        assertNull(rowImage(credits, "+25").getColorFilter());
        assertEquals(R.drawable.credits_pack_3, shadowOf(rowImage(credits, "750").getDrawable()).getCreatedFromResId());

        finger(credits, credits.getString(R.string.creditscreen_banner_getitnow));
        assertNotNull(shown(credits, credits.getString(R.string.dialog_register_title)));
    }

    @Test
    public void rewardVideoAddsCreditsUntilTheDailyCap() {
        // A capped log of another day does not count.
        BuyCreditsActivity credits = openCredits("2000-0-1-3", true);
        for (int claim = 1; claim <= 3; claim++) {
            finger(credits, "+25");
            int expected = 250 + 25 * claim;
            waitFor(() -> footer(credits).equals("" + expected));
            assertNotNull(shown(credits, credits.getString(R.string.credits_consume_success)));
            finger(credits, credits.getString(R.string.dialog_ok));
        }
        waitFor(() -> shown(credits, "+25") == null);
        assertEquals(ROWS.subList(3, ROWS.size()), rows(credits));
        assertTrue(Settings.rewardVideoLog.endsWith("-3"));

        // The server has the claims and the cap holds on the next visit.
        BuyCreditsActivity again = openCredits(Settings.rewardVideoLog, true);
        assertEquals(325, App.getUserData().getCredits());
        assertNull(shown(again, "+25"));
    }

    @Test
    public void unpaidPurchaseReportsTheFailureAndAddsNothing() {
        BuyCreditsActivity credits = openCredits(null, true);
        finger(credits, "€ 1,99");
        assertNotNull(shown(credits, "Error"));
        assertNotNull(shown(credits, credits.getString(R.string.credits_purchase_failed)));
        assertNull(rowImage(credits, "100").getColorFilter());
        assertEquals(250, App.getUserData().getCredits());
        assertEquals("250", footer(credits));
    }

    @Test
    public void paidPurchaseIsConsumedAndThePackCreditsComeFromTheServer() {
        BuyCreditsActivity credits = openCredits(null, true);
        List<String> dialogs = new ArrayList<>();
        ((ViewGroup) credits.findViewById(R.id.generic_main)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                dialogs.add(child.getClass().getSimpleName());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        BillingClient.testPurchasesPaid = true;
        try {
            // The action pack gives its action credits.
            finger(credits, "€ 9,99");
        } finally {
            BillingClient.testPurchasesPaid = false;
        }
        waitFor(() -> footer(credits).equals("1000"));
        assertEquals(1000, App.getUserData().getCredits());
        // The user has no email: the register reminder, then the success message alone.
        assertEquals(Arrays.asList("RemindRegisterDialog", "ErrorDialog"), dialogs);
        assertNotNull(shown(credits, credits.getString(R.string.credits_consume_success)));
        assertTrue(App.getUserData().getAchievementData().hasPurchasedCredits());
    }

    @Test
    public void offlineShowsRetryWhichLoadsTheScreen() {
        BuyCreditsActivity credits = openCredits(null, false);
        String retry = credits.getString(R.string.dialog_retry);
        waitFor(() -> shown(credits, retry) != null);
        assertNull(shown(credits, "+25"));
        finger(credits, retry);
        waitFor(() -> shown(credits, "€ 19,99") != null);
        assertNull(shown(credits, retry));
    }
}
