package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.sudokumobile.R;

/** Offline notice; Retry lets the screen try again through its dialogCallbackFunction. */
public class ErrorInternetDialog extends BaseDialog
{
    public ErrorInternetDialog()
    {
        super(str(R.string.dialog_no_internet_title), str(R.string.dialog_no_internet_text));
        addButton(R.string.dialog_retry, ((DrawerActivity) activity)::dialogCallbackFunction);
    }
}
