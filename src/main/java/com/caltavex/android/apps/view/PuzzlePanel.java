package com.caltavex.android.apps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.caltavex.android.apps.listener.DrawListener;

/**
 * Drawing surface of the board: hands its canvas to the DrawListener, which draws everything.
 */
public class PuzzlePanel extends View
{
    private DrawListener drawListener;

    public PuzzlePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawListener(DrawListener l) {
        drawListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawListener != null)
            drawListener.OnDraw(canvas);
    }
}
