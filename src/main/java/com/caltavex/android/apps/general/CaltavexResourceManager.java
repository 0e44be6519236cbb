/*
 * Supplies bitmaps decoded from drawable resources through App's current activity, and fixed
 * system typefaces for the default, bold and bold-italic fonts; the bitmap call needs
 * App.setContext to have run first.
 */
package com.caltavex.android.apps.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.caltavex.android.apps.App;

/** App fonts (no font files are shipped, so the system typefaces serve) and bitmaps. */
public class CaltavexResourceManager {

    public static Bitmap getBitmapFromResource(int drawableId) {
        return BitmapFactory.decodeResource(App.context().getResources(), drawableId);
    }

    public static Typeface getDefaultFont() {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldFont() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getBoldItalicFont() {
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    }
}
