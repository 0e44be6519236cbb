/*
 * Callback for a screen that can open the registration dialog on request.
 */
package com.caltavex.android.apps.view.dialog;

public interface IRegisterTarget
{
    void openRegisterDialog();
}
