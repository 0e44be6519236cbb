/*
 * Draws a 3x3 grid of white tiles and runs a loop of fades around its eight outer tiles, leaving
 * the centre tile still. init must run before start, because the loop reads the tile array that
 * init fills. start launches a background thread that moves to the next tile in clockwise order
 * about every 160 ms. For each tile it posts UI work that fades the tile out over 150 ms and back
 * in over 400 ms, so several tiles are fading back at once and form a trail. stop clears the
 * shared volatile flag so the loop ends.
 */
package com.caltavex.android.sudokumobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Deze view is een bewegende border.
 *
 * Hij speelt een klein element af dat rond de border wordt getoond.
 *
 * Hij kan gestart en gestopt worden door de code.
 */
public class SpinnerView extends RelativeLayout{

    /**
     * The eight ring tiles in clockwise order, starting top-left; null until init runs.
     */
    private View views[] = null;
    /**
     * Index of the last tile animated. It is advanced before use, so the first tile animated after
     * construction is index 1, the top centre.
     */
    private int currentView = 0;
    /**
     * Volatile because start and stop write it on the caller's thread while the background loop
     * reads it.
     */
    private volatile boolean running = true;
    private float alpha = 0.0f;
    private float alphaChange = 0.05f;

    /**
     * Only sets up the layout; the tiles appear once init is called with a size.
     */
    public SpinnerView(Context context) {
        super(context);
    }

    private enum SpinnerState {
        Idle,
        FadingOut,
        FadingIn
    }

    /**
     * Maak een border van verschillende view elementen.
     * @param size Grootte van de view
     */
    public void init(float size) {

        // We hebben 8 elementen nodig
        views = new View[8];

        // We spreiden de elementen over de breedte van het element
        final int elementmargin = Math.round(size * 0.04f);
        // Three tiles and two gaps fill the size: for size 300, the margin is round(12) = 12 and a
        // tile is round(276 / 3) = 92, and 3 × 92 + 2 × 12 = 300.
        final int elementsize = Math.round((size - elementmargin * 2) / 3.0f);
        // Corners are rounded by 30% of a tile, 27.6 px for a 92 px tile.
        final float cornerSize = (float)elementsize * 0.3f;

        // Bovenste rij
        View topleft = new View(getContext());
        topleft.setLayoutParams(new RelativeLayout.LayoutParams(elementsize, elementsize));
        // Other tiles refer to this id in their RIGHT_OF and BELOW rules. This tile has no rules
        // itself, so it sits at the layout's top-left.
        topleft.setId(100001);

        // Maak de oppervlakte van het element een klein beetje ronder
        GradientDrawable topleftshape = new GradientDrawable();
        topleftshape.setColor(Color.WHITE);
        // The radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
        // the first pair is set, so only the grid's outer corner is rounded.
        topleftshape.setCornerRadii(new float[]{cornerSize, cornerSize, 0, 0, 0, 0, 0, 0});
        topleft.setBackground(topleftshape);

        addView(topleft);
        views[0] = topleft;

        View topcenter = new View(getContext());
        RelativeLayout.LayoutParams topcenterparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        topcenterparams.addRule(RelativeLayout.RIGHT_OF, 100001);
        // Only a left margin is set, to open the horizontal gap. The top row sits flush with the
        // top edge.
        topcenterparams.setMargins(elementmargin, 0, 0, 0);
        topcenter.setLayoutParams(topcenterparams);
        topcenter.setId(100002);
        topcenter.setBackgroundColor(Color.WHITE);
        addView(topcenter);
        views[1] = topcenter;
        // This tile starts at half opacity until the loop first reaches it and sets its alpha to
        // 1.
        topcenter.setAlpha(0.5f);

        View topright = new View(getContext());
        RelativeLayout.LayoutParams toprightparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        toprightparams.addRule(RelativeLayout.RIGHT_OF, 100002);
        toprightparams.setMargins(elementmargin, 0, 0, 0);
        topright.setLayoutParams(toprightparams);
        topright.setId(100003);
        GradientDrawable toprightshape = new GradientDrawable();
        toprightshape.setColor(Color.WHITE);
        toprightshape.setCornerRadii(new float[]{0, 0, cornerSize, cornerSize , 0, 0, 0, 0});
        topright.setBackground(toprightshape);
        addView(topright);
        views[2] = topright;

        // Middelste rij
        View midleft = new View(getContext());
        RelativeLayout.LayoutParams midleftparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        midleftparams.addRule(RelativeLayout.BELOW, 100001);
        // The top margin makes the vertical gap between rows.
        midleftparams.setMargins(0, elementmargin, 0, 0);
        midleft.setLayoutParams(midleftparams);
        midleft.setId(100004);
        midleft.setBackgroundColor(Color.WHITE);
        addView(midleft);
        // The middle-left tile is stored last, so the clockwise loop closes from here back to the
        // top-left tile.
        views[7] = midleft;

        // Het middelste element doet niet mee in de rondgang
        View midcenter = new View(getContext());
        RelativeLayout.LayoutParams midcenterparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        midcenterparams.addRule(RelativeLayout.BELOW, 100002);
        midcenterparams.addRule(RelativeLayout.RIGHT_OF, 100004);
        midcenterparams.setMargins(elementmargin, elementmargin, 0, 0);
        midcenter.setLayoutParams(midcenterparams);
        midcenter.setId(100005);
        midcenter.setBackgroundColor(Color.WHITE);
        // This tile is never put in views, so the loop never fades it.
        addView(midcenter);

        View midright = new View(getContext());
        RelativeLayout.LayoutParams midrightparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        midrightparams.addRule(RelativeLayout.BELOW, 100003);
        midrightparams.addRule(RelativeLayout.RIGHT_OF, 100005);
        midrightparams.setMargins(elementmargin, elementmargin, 0, 0);
        midright.setLayoutParams(midrightparams);
        midright.setId(100006);
        midright.setBackgroundColor(Color.WHITE);
        addView(midright);
        // Index 3 continues clockwise down the right side.
        views[3] = midright;

        // Onderste rij
        View bottomleft = new View(getContext());
        RelativeLayout.LayoutParams bottomleftparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        bottomleftparams.addRule(RelativeLayout.BELOW, 100004);
        bottomleftparams.setMargins(0, elementmargin, 0, 0);
        bottomleft.setLayoutParams(bottomleftparams);
        bottomleft.setId(100007);
        GradientDrawable bottomleftshape = new GradientDrawable();
        bottomleftshape.setColor(Color.WHITE);
        bottomleftshape.setCornerRadii(new float[]{0, 0, 0, 0 , 0, 0, cornerSize, cornerSize});
        bottomleft.setBackground(bottomleftshape);
        addView(bottomleft);
        // The bottom row runs right to left in the ring: bottom-right is 4, bottom-centre is 5 and
        // bottom-left is 6.
        views[6] = bottomleft;

        View bottomcenter = new View(getContext());
        RelativeLayout.LayoutParams bottomcenterparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        bottomcenterparams.addRule(RelativeLayout.BELOW, 100005);
        bottomcenterparams.addRule(RelativeLayout.RIGHT_OF, 100007);
        bottomcenterparams.setMargins(elementmargin, elementmargin, 0, 0);
        bottomcenter.setLayoutParams(bottomcenterparams);
        bottomcenter.setId(100008);
        bottomcenter.setBackgroundColor(Color.WHITE);
        addView(bottomcenter);
        views[5] = bottomcenter;

        View bottomright = new View(getContext());
        RelativeLayout.LayoutParams bottomrightparams = new RelativeLayout.LayoutParams(elementsize, elementsize);
        bottomrightparams.addRule(RelativeLayout.BELOW, 100006);
        bottomrightparams.addRule(RelativeLayout.RIGHT_OF, 100008);
        bottomrightparams.setMargins(elementmargin, elementmargin, 0, 0);
        bottomright.setLayoutParams(bottomrightparams);
        bottomright.setId(100009);
        GradientDrawable bottomrightshape = new GradientDrawable();
        bottomrightshape.setColor(Color.WHITE);
        bottomrightshape.setCornerRadii(new float[]{0, 0, 0, 0, cornerSize, cornerSize, 0, 0});
        bottomright.setBackground(bottomrightshape);
        addView(bottomright);
        views[4] = bottomright;
    }

    /**
     * Sets running and starts a new worker thread each time it is called. The thread loops until
     * stop clears the flag.
     */
    public void start() {

        running = true;

        // Dit zou in een animator moeten gebeuren
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Starts above the 150 threshold so the first step fires on the first pass,
                // without waiting.
                int elaspedtime = 201;

                while(running) {

                    // The counter goes up in 10 ms steps from 0, so it first passes 150 at 160. A
                    // new tile is picked about every 160 ms plus the time the loop itself takes.
                    if (elaspedtime > 150) {

                        currentView++;
                        // Wraps after index 7 so the loop goes round the eight tiles again.
                        if (currentView > 7) {
                            currentView = 0;
                        }

                        final View currentTile = views[currentView];
                        // The view and animation calls run through post, on the UI thread, because
                        // this loop runs on a worker thread.
                        currentTile.post(new Runnable() {
                            @Override
                            public void run() {

                                // Resets alpha to full so the fade starts from an opaque tile
                                // whatever alpha it had before.
                                currentTile.setAlpha(1.0f);

                                AlphaAnimation animation = new AlphaAnimation(1, 0);
                                animation.setInterpolator(new LinearInterpolator());
                                animation.setDuration(150);
                                // Fill-after keeps the tile transparent once the fade-out ends,
                                // until the fade-in starts in onAnimationEnd.
                                animation.setFillAfter(true);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        AlphaAnimation animation2 = new AlphaAnimation(0, 1);
                                        animation2.setInterpolator(new LinearInterpolator());
                                        // At 400 ms the fade-in outlasts the 160 ms step, so about
                                        // two or three earlier tiles are still fading back when
                                        // the next one starts.
                                        animation2.setDuration(400);
                                        animation2.setFillAfter(true);
                                        currentTile.startAnimation(animation2);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                currentTile.setVisibility(View.VISIBLE);
                                currentTile.startAnimation(animation);
                            }
                        });
                        // Resets the counter to begin the next interval.
                        elaspedtime = 0;
                    }

                    try {
                        Thread.sleep(10);
                        // The time is only counted after a finished sleep. An interrupt skips the
                        // increment and the loop goes on.
                        elaspedtime += 10;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void stop() {
        // The worker exits at its next check, at most about one 10 ms sleep later. Animations it
        // has already posted still play out.
        running = false;
    }
}
