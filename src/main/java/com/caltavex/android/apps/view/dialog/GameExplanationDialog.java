/*
 * Explanation dialog built from a text resource and an image resource; the image keeps its aspect
 * ratio and sits between the message and the Close button.
 */
package com.caltavex.android.apps.view.dialog;

import android.widget.ImageView;

import com.caltavex.android.sudokumobile.R;

public class GameExplanationDialog extends BaseDialog
{
    public GameExplanationDialog(int textResId, int imageResId)
    {
        super(str(R.string.dialog_explanation_title), str(textResId));
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setImageResource(imageResId);
        addContent(image);
        addButton(R.string.dialog_close, null);
    }
}
