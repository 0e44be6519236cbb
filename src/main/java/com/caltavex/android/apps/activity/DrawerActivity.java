package com.caltavex.android.apps.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.caltavex.android.apps.general.NotificationBox;
import com.caltavex.android.apps.general.PromotionButton;
import com.caltavex.android.apps.view.BaseSideBar;
import com.caltavex.android.apps.view.PromotionCenter;

import java.util.ArrayList;

/**
 * Base of every screen: the main view, the drawer with its side bar, and the stack of in-screen
 * dialogs (views that register themselves through dialogOpened/dialogClosed).
 */
public abstract class DrawerActivity extends Activity
{
    protected RelativeLayout mainView;
    protected NotificationBox notificationCenter;
    protected BaseSideBar sidebar;

    // Open dialogs, oldest first.
    private final ArrayList<View> dialogs = new ArrayList<View>();
    private PromotionCenter promotionCenter;

    public void dialogOpened(View v) {
        if (!dialogs.contains(v))
            dialogs.add(v);
    }

    public void dialogClosed(View v) {
        dialogs.remove(v);
    }

    public boolean isDialogOpen() {
        // A dialog removed together with its parent's children is no longer open.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).getParent() == null)
                dialogs.remove(i);
        }
        return !dialogs.isEmpty();
    }

    public void closeNewestDialog() {
        if (isDialogOpen()) {
            View v = dialogs.remove(dialogs.size() - 1);
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public void closeDialogs() {
        while (isDialogOpen())
            closeNewestDialog();
    }

    /**
     * The screens lay themselves out from the measured main view, so there is nothing to adjust.
     */
    protected void checkLayout() {
    }

    public void AddPageCurl(boolean isTop, float x, float y, int textColor) {
        new PromotionButton(mainView, isTop, x, y, textColor);
    }

    public PromotionCenter GetPromotionCenter() {
        if (promotionCenter == null)
            promotionCenter = new PromotionCenter(this, mainView);
        return promotionCenter;
    }

    /** The app's subclass finds the drawer by its id; nothing is kept here. */
    public void setDrawer(DrawerLayout drawer) {
    }

    /** The app's subclass opens the drawer on its side. */
    public void openDrawer() {
    }

    public void closeDrawer() {
    }

    /* Hooks the app's screens override. */
    public void dialogCallbackFunction() {}
    public void updateTimer() {}

    /* Targets of the side bar buttons, implemented by the app's subclass. */
    public void openNoInternetDialog() {}
    public void openInfoDialog() {}
    public void triggerTutorial() {}
    public void openExplanationDialog() {}
}
