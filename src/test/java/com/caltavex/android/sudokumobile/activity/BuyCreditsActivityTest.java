package com.caltavex.android.sudokumobile.activity;

import static com.caltavex.android.sudokumobile.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.sudokumobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BuyCreditsActivityTest {

    private static final List<String> ROWS = Arrays.asList("Watch a video", "+25", "credits", "Free", "100", "credits", "€ 1,99",
            "250", "credits", "€ 4,99", "750", "500", "credits", "€ 9,99", "1000", "credits", "€ 19,99");

    /** Home (its tutorial seen before), then its Credits button; waits for the rows unless offline. */
    private static BuyCreditsActivity openCredits(String rewardVideoLog, boolean online) {
        savedSettings().edit().putBoolean("showmaintutorial", false).putString("rewardvideolog", rewardVideoLog).commit();
        MainActivity main = launchToMain();
        Runnable backOnline = online ? () -> { } : goOffline();
        pressText(main, main.getString(R.string.credits));
        BuyCreditsActivity credits = open(BuyCreditsActivity.class, nextStarted(main));
        if (online)
            waitFor(() -> shows(credits, "€ 19,99"));
        backOnline.run();
        return credits;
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
        return (ImageView) ((ViewGroup) findText(credits.getWindow().getDecorView(), text).getParent()).getChildAt(0);
    }

    @Test
    public void screenShowsTheRewardRowAndThePacksWithTheirPricesAndTheRegisterBanner() {
        BuyCreditsActivity credits = openCredits(null, true);
        assertEquals(ROWS, rows(credits));
        assertEquals("250", footer(credits));
        // The ad has loaded, so the reward row is not dimmed.
        assertNull(rowImage(credits, "+25").getColorFilter());
        assertEquals(R.drawable.credits_pack_3, shadowOf(rowImage(credits, "750").getDrawable()).getCreatedFromResId());

        pressText(credits, credits.getString(R.string.creditscreen_banner_getitnow));
        assertTrue(shows(credits, R.string.dialog_register_title));
    }

    @Test
    public void rewardVideoAddsCreditsUntilTheDailyCap() {
        // A capped log of another day does not count.
        BuyCreditsActivity credits = openCredits("2000-0-1-3", true);
        // An ad closed before its end gives nothing; the next tap shows a new one.
        RewardedAd.testClosedEarly = true;
        try {
            pressText(credits, "+25");
        } finally {
            RewardedAd.testClosedEarly = false;
        }
        assertEquals("250", footer(credits));
        for (int claim = 1; claim <= 3; claim++) {
            pressText(credits, "+25");
            int expected = 250 + 25 * claim;
            waitFor(() -> footer(credits).equals("" + expected));
            assertTrue(shows(credits, R.string.credits_consume_success));
            pressText(credits, credits.getString(R.string.dialog_ok));
        }
        waitFor(() -> !shows(credits, "+25"));
        assertEquals(ROWS.subList(4, ROWS.size()), rows(credits));
        assertTrue(Settings.rewardVideoLog.endsWith("-3"));

        // The server has the claims and the cap holds on the next visit.
        BuyCreditsActivity again = openCredits(Settings.rewardVideoLog, true);
        assertEquals(325, App.getUserData().getCredits());
        assertFalse(shows(again, "+25"));
    }

    @Test
    public void unpaidPurchaseReportsTheFailureAndAddsNothing() {
        BuyCreditsActivity credits = openCredits(null, true);
        pressText(credits, "€ 1,99");
        assertTrue(shows(credits, "Error"));
        assertTrue(shows(credits, R.string.credits_purchase_failed));
        assertNull(rowImage(credits, "100").getColorFilter());
        assertEquals(250, App.getUserData().getCredits());
        assertEquals("250", footer(credits));
    }

    @Test
    public void paidPurchaseIsConsumedAndThePackCreditsComeFromTheServer() {
        BuyCreditsActivity credits = openCredits(null, true);
        List<String> dialogs = new ArrayList<>();
        watchAddedViews(credits, child -> dialogs.add(child.getClass().getSimpleName()));
        BillingClient.testPurchasesPaid = true;
        try {
            // The action pack gives its action credits.
            pressText(credits, "€ 9,99");
        } finally {
            BillingClient.testPurchasesPaid = false;
        }
        waitFor(() -> footer(credits).equals("1000"));
        assertEquals(1000, App.getUserData().getCredits());
        // The user has no email: the register reminder, then the success message alone.
        assertEquals(Arrays.asList("RemindRegisterDialog", "ErrorDialog"), dialogs);
        assertTrue(shows(credits, R.string.credits_consume_success));
        assertTrue(App.getUserData().getAchievementData().hasPurchasedCredits());
    }

    @Test
    public void anEmptyRewardListShowsThePacksAlone() {
        BuyCreditsActivity credits = openCredits(null, false);
        // The server's answer as App hands it on.
        credits.CreditRewardItemsReceived(new CreditRewardItem[0]);
        waitFor(() -> shows(credits, "€ 19,99"));
        assertEquals(ROWS.subList(4, ROWS.size()), rows(credits));
    }

    @Test
    public void offlineShowsRetryWhichLoadsTheScreen() {
        BuyCreditsActivity credits = openCredits(null, false);
        String retry = credits.getString(R.string.dialog_retry);
        waitFor(() -> shows(credits, retry));
        assertFalse(shows(credits, "+25"));
        pressText(credits, retry);
        waitFor(() -> shows(credits, "€ 19,99"));
        assertFalse(shows(credits, retry));
    }
}
