/*
 * Click callbacks for the player header's reset and hint buttons.
 */
package com.caltavex.android.apps.listener;

public interface PlayerHeaderListener {
    void ResetButtonClick();
    void HintButtonClick();
}
