package com.caltavex.android.apps.listener;

public interface SideBarButtonListener {
    /** toOption is 1-based. */
    void OnToggleOption(int toOption);
}
