/*
 * Callbacks a puzzle view raises when it has loaded and when it is finished.
 */
package com.caltavex.android.apps.listener;

public interface PuzzleViewListener {
    void PuzzleLoaded();
    void PuzzleFinished();
}
