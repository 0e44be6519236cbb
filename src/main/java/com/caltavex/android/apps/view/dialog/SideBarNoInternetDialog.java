/*
 * Reports a missing internet connection for the side bar, with the no-internet title, its message
 * and one OK button.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.sudokumobile.R;

public class SideBarNoInternetDialog extends BaseDialog
{
    public SideBarNoInternetDialog()
    {
        super(str(R.string.dialog_no_internet_title), str(R.string.dialog_sidebar_no_internet_text));
        addButton(R.string.dialog_ok, null);
    }
}
