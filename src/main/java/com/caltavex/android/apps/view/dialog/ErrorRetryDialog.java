package com.caltavex.android.apps.view.dialog;

/** Same offline notice with Retry, used by the credits screen. */
public class ErrorRetryDialog extends ErrorInternetDialog
{
}
