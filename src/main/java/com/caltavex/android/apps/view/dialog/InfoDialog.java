/*
 * Shows the app name as the title and the given version text inside the localized version message,
 * with one close button.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.sudokumobile.R;

public class InfoDialog extends BaseDialog
{
    public InfoDialog(String versionText)
    {
        super(Helper.GetAppName(), str(R.string.dialog_info_version, versionText));
        addButton(R.string.dialog_close, null);
    }
}
