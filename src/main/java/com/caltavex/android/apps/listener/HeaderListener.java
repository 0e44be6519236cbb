/*
 * Click callbacks for a header's menu and back buttons.
 */
package com.caltavex.android.apps.listener;

public interface HeaderListener {
    void MenuButtonClick();
    void BackButtonClick();
}
