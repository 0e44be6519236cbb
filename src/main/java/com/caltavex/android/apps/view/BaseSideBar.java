/*
 * Builds the drawer's scrolling column and wires each button either to an activity action or to a
 * Settings toggle. init() runs inside the base constructor, so a subclass override executes before
 * the subclass's own field initializers have run. Buttons reach the layout only through the loop
 * after init(), so anything added to sideBarButtons later is never shown. Every action casts the
 * hosting context to DrawerActivity.
 */
package com.caltavex.android.apps.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.view.dialog.IRegisterTarget;
import com.caltavex.android.sudokumobile.R;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Content of the drawer: a scrolling column of SideBarButtons. init() fills sideBarButtons (the
 * base adds the common buttons, a subclass adds its own after them); the constructor then shows
 * them in that order.
 */
public class BaseSideBar extends ScrollView
{
    /**
     * Only entries present when init() returns are added to the visible list.
     */
    protected ArrayList<SideBarButton> sideBarButtons = new ArrayList<SideBarButton>();
    public BaseSideBar(Activity context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the list to the full height even when the buttons are fewer than the screen
        // holds.
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Overrides run here, during base construction.
        init();
        for (SideBarButton button : sideBarButtons)
            list.addView(button);
    }

    protected void init() {
        // Throws ClassCastException unless the sidebar is hosted by a DrawerActivity.
        final DrawerActivity activity = (DrawerActivity) getContext();
        // The empty action still closes the drawer, because addAction's wrapper does that before
        // running it.
        addAction(R.string.views_sidebar_close, android.R.drawable.ic_menu_close_clear_cancel, () -> {});
        addAction(R.string.views_sidebar_account, android.R.drawable.ic_menu_myplaces, () -> {
            // Connectivity is checked at tap time; when online, the activity must also implement
            // IRegisterTarget or the cast fails.
            if (!Helper.internetConnectionActive())
                activity.openNoInternetDialog();
            else
                ((IRegisterTarget) activity).openRegisterDialog();
        });
        addAction(R.string.views_sidebar_info, android.R.drawable.ic_dialog_info, activity::openInfoDialog);
        // Each toggle starts from the stored value and writes the new value back on every tap.
        addToggle(R.string.views_sidebar_sound, Settings.isSoundEnabled(), Settings::setSoundEnabled);
        addToggle(R.string.views_sidebar_timer, Settings.getShowTimer(), Settings::setShowTimer);
        addToggle(R.string.views_sidebar_confirm_purchases, Settings.getConfirmPurchases(), Settings::setConfirmPurchases);
    }

    /**
     * Only takes effect when called from an init() override, before the constructor copies the
     * list into the layout.
     */
    protected void AddTutorialButton() {
        addAction(R.string.views_sidebar_tutorial, android.R.drawable.ic_menu_help, ((DrawerActivity) getContext())::triggerTutorial);
    }

    protected void AddGameExplanationButton() {
        addAction(R.string.views_sidebar_explanation, android.R.drawable.ic_menu_info_details, ((DrawerActivity) getContext())::openExplanationDialog);
    }

    // A one-option button: a tap closes the drawer (dialogs open below it) and runs the action.
    private void addAction(int textResId, int imageResId, final Runnable action) {
        SideBarButton button = new SideBarButton(this);
        button.SetHeaderText(getContext().getString(textResId));
        button.SetImage(imageResId);
        // The reported option is ignored, because a one-option button always reports 1.
        button.SetOptions(option -> {
            ((DrawerActivity) getContext()).closeDrawer();
            action.run();
        });
        // With a count of 1, each tap computes option % 1 + 1, which is always 1, so every tap
        // runs the action.
        button.SetOptionCount(1);
        sideBarButtons.add(button);
    }

    // Option 1 is on, option 2 off.
    private void addToggle(int textResId, boolean on, final Consumer<Boolean> setter) {
        final SideBarButton button = new SideBarButton(this);
        button.SetHeaderText(getContext().getString(textResId));
        // The image and the on/off text are set only here, so they change only through SetOption.
        button.SetOptions(option -> {
            setter.accept(option == 1);
            button.SetImage(option == 1 ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            button.SetBottomText(getContext().getString(option == 1 ? R.string.views_on : R.string.views_off));
        });
        // Must follow SetOptions: the listener fires at once, writes the same setting back and
        // draws the initial checkbox and text; before that, the row would stay blank.
        button.SetOption(on ? 1 : 2);
        // A count of 2 makes taps alternate, because option % 2 + 1 maps 1 to 2 and 2 to 1.
        button.SetOptionCount(2);
        sideBarButtons.add(button);
    }
}
