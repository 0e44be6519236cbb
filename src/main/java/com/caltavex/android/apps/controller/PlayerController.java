/*
 * Base for puzzle controllers: keeps the puzzle panel and controller listener given at
 * construction, and each subclass must report its footer panel height.
 */
package com.caltavex.android.apps.controller;

import com.caltavex.android.apps.listener.ControllerListener;
import com.caltavex.android.apps.view.PuzzlePanel;

public abstract class PlayerController {

    protected PuzzlePanel panel;
    protected ControllerListener listener;

    public PlayerController(PuzzlePanel panel, ControllerListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    public abstract int getFooterPanelHeight();
}
