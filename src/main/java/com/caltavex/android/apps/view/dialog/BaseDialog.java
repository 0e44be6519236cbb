package com.caltavex.android.apps.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Helper.FontType;
import com.caltavex.android.sudokumobile.R;

/**
 * Common frame of the in-screen dialogs: a dimmed backdrop filling the parent that eats every touch,
 * and a centred white panel with a title, a message, the subclass's own content and its buttons
 * (stacked, in the order added). Sizes follow the screen width.
 */
public class BaseDialog extends RelativeLayout
{
    protected final Activity activity = App.context();
    protected final LinearLayout panel;
    private final int margin;
    // A button with an action was tapped; otherwise the dialog counts as cancelled when it goes.
    private boolean answered = false;

    public BaseDialog(String title, String message)
    {
        super(App.context());
        int width = Helper.getScreenSize().x;
        margin = Math.round(width * 0.04f);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xaa000000);
        setClickable(true);

        // A long text scrolls inside the panel instead of running off the screen.
        ScrollView scrollView = new ScrollView(activity);
        RelativeLayout.LayoutParams scrollLayout = new RelativeLayout.LayoutParams(Math.round(width * 0.85f), LayoutParams.WRAP_CONTENT);
        scrollLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(scrollView, scrollLayout);

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(margin, margin, margin, 0);
        scrollView.addView(panel);

        if (title != null && title.length() > 0) {
            TextView titleView = addText(title);
            titleView.setTypeface(CaltavexResourceManager.getBoldFont());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B8));
            titleView.setTextColor(Helper.getColor("54b2fe"));
        }
        if (message != null)
            addText(message);
    }

    /** String resource, formatted with the given arguments. */
    protected static String str(int resId, Object... args)
    {
        return args.length == 0 ? App.context().getString(resId) : App.context().getString(resId, args);
    }

    /** String resource looked up by its name, as the callers pass message keys. */
    protected static String keyText(String key)
    {
        return Helper.GetResourceString(App.context(), key);
    }

    /** Adds a centred line of text to the panel. */
    protected TextView addText(String text)
    {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(CaltavexResourceManager.getDefaultFont());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B6));
        addContent(textView);
        return textView;
    }

    /** Adds a view to the panel, full width, with a margin below it. */
    protected void addContent(View view)
    {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.bottomMargin = margin;
        panel.addView(view, layout);
    }

    /** A button that closes the dialog first and then runs the action; a null action only closes (cancel). */
    protected TextView addButton(int textId, final Runnable action)
    {
        TextView button = button(textId, () -> {
            answered = action != null;
            close();
            if (action != null)
                action.run();
        });
        if (action == null)
            button.setBackgroundColor(Helper.getColor("a1a1a1"));
        return button;
    }

    /** A button that keeps the dialog open and runs the action. */
    protected TextView button(int textId, final Runnable action)
    {
        TextView button = new TextView(activity);
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Helper.getColor("54b2fe"));
        button.setTypeface(CaltavexResourceManager.getBoldFont());
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B8));
        button.setPadding(margin, margin / 2, margin, margin / 2);
        button.setOnClickListener(v -> {
            App.playSound(R.raw.button);
            action.run();
        });
        addContent(button);
        return button;
    }

    /** Runs when the dialog goes away without an answer: cancel button, back key, screen closing. */
    protected void onCancel()
    {
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ((DrawerActivity) activity).dialogOpened(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (!answered)
            onCancel();
    }

    /** Unregisters the dialog and removes it; safe when it is already removed. */
    protected void close()
    {
        ((DrawerActivity) activity).dialogClosed(this);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
    }
}
