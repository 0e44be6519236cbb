/*
 * Shows a dialog with an HTML page from the app's assets, sized to most of the screen, and closed
 * by one button that plays the app's button sound. The page path must be set with setFilePath
 * before the dialog is created.
 */
package com.caltavex.android.sudokumobile.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.R;

public class WebViewPopup extends DialogFragment {

    /**
     * Static, so it is shared by every instance and the last path set wins.
     */
    private static String filePath;

    public void setFilePath (String fPath) {
        filePath = fPath;
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point sizeObject = new Point();
        display.getSize(sizeObject);
        // The dialog takes 98% of the screen width and 95% of its height; a 1080x1920 display
        // gives 1058x1824.
        int width = Math.round(sizeObject.x * 0.98f);
        int height = Math.round(sizeObject.y * 0.95f);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.webview_popup,null);
        WebView wv = (WebView) view.findViewById(R.id.webview);

        // The path is relative to the assets folder.
        wv.loadUrl("file:///android_asset/" + filePath);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wv.getLayoutParams();
        // The cast on the line above requires the WebView's parent in the layout to be a
        // RelativeLayout.
        layoutParams.width=width;
        layoutParams.height=height;

        builder.setView(view)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        playButtonSound();
                        WebViewPopup.this.getDialog().cancel();
                    }
                });

        AlertDialog form = builder.create();
        // The dialog is shown first because its buttons exist only once it is shown, so getButton
        // would return null before this.
        form.show();
        Button cancel = form.getButton(Dialog.BUTTON_NEGATIVE);
        // Stops the system click sound so that only the app's own sound plays.
        cancel.setSoundEffectsEnabled(false);

        Window window = form.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        lp.flags |= (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        // Applied after show so the window takes the computed size.
        window.setLayout(width, height);

        return form;
    }

    private void playButtonSound() {
        App.playSound(R.raw.button);
    }
}
