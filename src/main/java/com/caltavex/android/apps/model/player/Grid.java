/*
 * Serializable holder of a board's width and height, both public fields set by the constructor.
 */
package com.caltavex.android.apps.model.player;

import java.io.Serializable;

public class Grid implements Serializable {

    private static final long serialVersionUID = 1L;

    public int width;
    public int height;

    public Grid(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
