/*
 * Draws the dimming backdrop for the player tutorial as black rectangles and resizes them so that
 * chosen screen areas stay uncovered. init adds one full-size black layer at zero alpha. Each
 * reveal method then recomputes the covered heights from the running PlayerActivity's controller
 * and header when App.context() is that activity. Otherwise the cover spans the whole height.
 * revealNumpad creates the second, bottom layer, and the other two reveal methods take it away
 * again.
 */
package com.caltavex.android.sudokumobile.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.activity.PlayerActivity;

/**
 * The bg layer of the tutorial
 * Contains the different partial bg layers.
 * Also does the partial reveals.
 */
public class PlayerTutorialBg extends RelativeLayout {
    /**
     * Covers the screen from the top down; it starts fully transparent, and getBgLayer exposes it
     * so callers can change its opacity.
     */
    View topBgLayer = null;
    /**
     * Stays null until revealNumpad creates it.
     */
    View bottomBgLayer = null;
    int parentWidth;
    int parentHeight;
    int headerHeight;

    public PlayerTutorialBg(Activity activity, int parentwidth, int parentheight, int headerHeight) {
        super(activity);
        this.parentWidth = parentwidth;
        this.parentHeight = parentheight;
        this.headerHeight = headerHeight;
        init();
    }

    private void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(parentWidth, parentHeight));

        topBgLayer = new View(this.getContext());
        RelativeLayout.LayoutParams backCoverlp = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        topBgLayer.setLayoutParams(backCoverlp);
        topBgLayer.setBackgroundColor(Color.BLACK);
        topBgLayer.setAlpha(0f);
        addView(topBgLayer);

    }

    public void revealNumpad() {
        //reveal numpad and gamelogo

        float topHeight = parentHeight;
        int bottomHeight = parentHeight;
        int bottomTop = 0;
        if (App.context() instanceof PlayerActivity) {
            // The top cover ends at the numpad's y offset plus the header height, so the cover
            // stops at the numpad.
            topHeight = ((PlayerActivity) App.context()).puzzlePlayerView.controller.numpadY + ((PlayerActivity) App.context()).headerView.getHeaderHeight();
            bottomHeight = Math.round(((PlayerActivity) App.context()).puzzlePlayerView.controller.footerPanelHeight);
            // The bottom cover is anchored to the parent's bottom with the footer panel's height,
            // leaving the numpad uncovered between the two rectangles.
            bottomTop = parentHeight - bottomHeight;
        }

        //top rectangle
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(parentWidth, Math.round(topHeight));
        topBgLayer.setLayoutParams(lp);
        //bottom rectangle
        bottomBgLayer = new View(this.getContext());
        RelativeLayout.LayoutParams backInLp = new RelativeLayout.LayoutParams(parentWidth, bottomHeight);
        backInLp.topMargin = bottomTop;
        bottomBgLayer.setLayoutParams(backInLp);
        bottomBgLayer.setBackgroundColor(Color.BLACK);
        // Unlike the top layer, this one is created already 80% opaque.
        bottomBgLayer.setAlpha(0.8f);
        addView(bottomBgLayer);

    }

    public void revealToggleFooter() {
        //reveal toggle button
        float topHeight = parentHeight;
        if (App.context() instanceof PlayerActivity) {
            // Everything above the footer panel is covered, which reveals the footer.
            topHeight = parentHeight - Math.round(((PlayerActivity) App.context()).puzzlePlayerView.controller.footerPanelHeight);
        }
        //top rectangle
        removeView(topBgLayer);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(parentWidth, Math.round(topHeight));
        topBgLayer.setLayoutParams(lp);
        addView(topBgLayer);
        if (bottomBgLayer != null)
            removeView(bottomBgLayer);
    }

    public void revealHelpKeys() {
        //reveal undo/redo/...buttons

        float topHeight = parentHeight;
        if (App.context() instanceof PlayerActivity) {
            int footerHeight = Math.round(((PlayerActivity) App.context()).puzzlePlayerView.controller.footerPanelHeight);
            topHeight = parentHeight - footerHeight;
        }
        //top rectangle
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(parentWidth, Math.round(topHeight));
        topBgLayer.setLayoutParams(lp);
        // The bottom cover is dropped, so only the top rectangle, which ends at the footer, stays
        // on screen.
        removeView(bottomBgLayer);

    }

    public View getBgLayer() {
        return topBgLayer;
    }
}
