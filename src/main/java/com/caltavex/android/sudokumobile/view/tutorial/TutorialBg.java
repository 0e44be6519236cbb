/*
 * Full-screen container holding one black view with alpha 0, which callers reach through
 * getBgLayer to change its alpha.
 */
package com.caltavex.android.sudokumobile.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public class TutorialBg extends RelativeLayout {

    int parentWidth;
    int parentHeight;
    int headerHeight;

    View bgLayer = null;

    public TutorialBg(Activity parent, int width, int height, int headerHeight){
        super(parent);
        this.parentWidth = width;
        this.parentHeight = height;
        this.headerHeight = headerHeight;
        init();
    }

    private void init(){
        LayoutParams l = new LayoutParams(parentWidth,parentHeight);
        this.setLayoutParams(l);

        bgLayer = new View(getContext());
        LayoutParams bgLayerParams = new LayoutParams(parentWidth,parentHeight);
        bgLayer.setLayoutParams(bgLayerParams);
        bgLayer.setBackgroundColor(Color.BLACK);
        // Starts fully transparent, so nothing is dimmed until a caller raises the alpha.
        bgLayer.setAlpha(0f);

        this.addView(bgLayer);

    }

    public View getBgLayer(){
        return bgLayer;
    }

}
