package com.caltavex.android.apps.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.R;

import java.util.Locale;

public class Helper {

    /** Text sizes as a percentage of the screen width; B = bold preset, N = normal weight. */
    public static enum FontType {
        B2(2.9f), B3(3.1f), B4(3.3f), B6(3.6f), B8(3.9f), B10(4.3f), B12(4.7f), B16(5.2f), N4(3.3f);

        private final float widthPct;

        FontType(float widthPct) {
            this.widthPct = widthPct;
        }
    }

    private static Point screenSize = new Point();

    public static void setScreenSize(Point p) {
        screenSize = p;
    }

    public static Point getScreenSize() {
        return screenSize;
    }

    /** Height divided by width. */
    public static float getAspectRatio() {
        return (float) screenSize.y / screenSize.x;
    }

    /** Pixel size for COMPLEX_UNIT_PX, proportional to the screen width. */
    public static float getFontSize(FontType t) {
        return screenSize.x * t.widthPct / 100f;
    }

    public static boolean internetConnectionActive() {
        ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Registered means the account has an email (UserData keeps none as null). */
    public static boolean isUserRegistered() {
        return App.getUserData().getEmail() != null;
    }

    public static int GetResourceDrawableID(Context c, String name) {
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    public static int GetResourceStringID(Context c, String name) {
        return c.getResources().getIdentifier(name, "string", c.getPackageName());
    }

    public static String GetResourceString(Context c, String name) {
        return c.getString(GetResourceStringID(c, name));
    }

    /** Height divided by width of a drawable. */
    public static float GetImageAspectRatio(int drawableId) {
        Drawable d = App.context().getDrawable(drawableId);
        return (float) d.getIntrinsicHeight() / d.getIntrinsicWidth();
    }

    /** One logo serves every language. */
    public static int GetLogoImageIdByLanguage() {
        return R.drawable.header_logo;
    }

    /** Opaque color from "rrggbb" (no '#'). */
    public static int getColor(String hex) {
        return 0xff000000 | Integer.parseInt(hex, 16);
    }

    /** Suffix for country-specific drawable names; one drawable per name, so none. */
    public static String getCountryString() {
        return "";
    }

    /** Opens Facebook's share page for the link with the text as quote; the result counts as shared. */
    public static void FacebookAction(String text, String title, String linkUrl, String imageUrl) {
        LoadUrl("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(linkUrl) + "&quote=" + Uri.encode(text));
        markShared();
    }

    /** Opens Twitter's tweet page with the text and url filled in; the result counts as shared. */
    public static void TwitterAction(String text, String url) {
        LoadUrl("https://twitter.com/intent/tweet?text=" + Uri.encode(text) + "&url=" + Uri.encode(url));
        markShared();
    }

    /** Records the share for achievement 15. */
    private static void markShared() {
        App.getUserData().getAchievementData().setHasSharedResult(true);
        App.saveUserData();
    }

    /** m:ss, or h:mm:ss from one hour on. */
    public static String GetTimespanString(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Brings the view to the front and re-lays out its parent so the new order takes effect. */
    public static void bringViewToFront(View v) {
        v.bringToFront();
        if (v.getParent() != null)
            v.getParent().requestLayout();
    }

    public static String GetAppName() {
        return App.context().getString(R.string.app_name);
    }

    public static void LoadUrl(String url) {
        App.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the mail composer addressed to 'to' with the subject filled in. */
    public static void loadEmailAndSend(Context c, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        c.startActivity(intent);
    }
}
