/*
 * Drawing callback that receives the Canvas to paint into.
 */
package com.caltavex.android.apps.listener;

import android.graphics.Canvas;

public interface DrawListener {
    void OnDraw(Canvas canvas);
}
