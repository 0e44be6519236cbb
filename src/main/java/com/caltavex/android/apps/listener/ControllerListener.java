/*
 * Callbacks a puzzle controller raises when the puzzle is finished or hint is pressed.
 */
package com.caltavex.android.apps.listener;

public interface ControllerListener {
    void PuzzleFinished();
    void HintButtonClicked();
}
