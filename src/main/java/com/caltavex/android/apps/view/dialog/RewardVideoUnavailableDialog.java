/*
 * Tells the user that no reward video is available; it passes a null title, so there is only the
 * message and OK.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

public class RewardVideoUnavailableDialog extends BaseDialog
{
    public RewardVideoUnavailableDialog()
    {
        super(null, str(R.string.dialog_reward_video_text));
        addButton(R.string.dialog_ok, null);
    }
}
