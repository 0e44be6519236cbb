/*
 * Draws a promotion control made of an animated page-curl image, an arrow and a call-to-action
 * label inside one RelativeLayout added to a given parent, and opens the promotion view when
 * pressed. The constructor builds the curl first, then positions the control and adds the arrow
 * and text. A Handler loop replays the one-shot curl animation every cycleDurationMs. During each
 * play a background thread fades the arrow and text out over the first half and back in over the
 * second. The isRunning, isPaused and isAnimating flags are shared by the UI thread and the fade
 * threads and gate each step.
 */
package com.caltavex.android.apps.general;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.activity.DrawerActivity;

import framework.androidonly.AndroidS;

public class PromotionButton
{

    ImageView animationView;
    ImageView arrow;
    TextView buttonText;
    AnimationDrawable animator;
    /**
     * Alpha change per millisecond of fade, 1 / halfDurationMs, so one fade of halfDurationMs
     * moves alpha fully between 0 and 1.
     */
    float deltaTime;

    /**
     * Volatile because these flags are written on the UI thread and read by the fade threads.
     */
    private volatile boolean isAnimating = true;
    private boolean isTop = true;
    /**
     * Sizes and offsets in this group are percentages of screen width, turned into pixels by
     * multiplying with onePct.
     */
    float buttonHeight = 14.63f;
    float buttonWidth = 12.78f;
    float arrowWidth = 3.33f;
    float textWidth = 50;
    float textHeight = 10;
    float topMargin = 1.39f;
    private int durationMs = 0;
    private float halfDurationMs = 0;
    /**
     * Full period of one loop: the animation plays for durationMs, and the next play starts
     * cycleDurationMs after the previous one began.
     */
    private int cycleDurationMs = 6000;
    private volatile boolean isRunning = false;
    private volatile boolean isPaused = false;
    private Context context = AndroidS.context;
    /**
     * Pixels per percent of screen width; this and context are read when the object is created, so
     * AndroidS.context and the screen size must be ready before a button is built.
     */
    private float onePct = Helper.getScreenSize().x / 100f;

    private RelativeLayout main = new RelativeLayout(context);
    RelativeLayout parent;
    Thread fadeThread;
    private final Handler handler = new Handler();
    int width, height;

    public PromotionButton(RelativeLayout Parent, boolean isTop, float x, float y, int textColor)
    {
        this.parent = Parent;
        Parent.addView(main);
        Helper.bringViewToFront(main);

        // Total width spans curl, arrow and text; on a 1080 px wide screen onePct is 10.8, so
        // width = round(66.11 * 10.8) = 714 and height = round(14.63 * 10.8) = 158.
        width = Math.round(buttonWidth * onePct + arrowWidth * onePct + textWidth * onePct);
        height = Math.round(buttonHeight * onePct);

        main.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        this.isTop = isTop;
        // AddAnimation runs first because it sizes the curl from height, and adding the curl
        // before the arrow and text puts it beneath them.
        AddAnimation(isTop);
        SetButton(x, y, textColor);

    }

    public void SetButton(float x, float y, int textColor)
    {
        // A bottom button ignores y and sits flush with the screen's bottom edge, one button
        // height above it.
        if (!isTop)
        {
            main.setY(Helper.getScreenSize().y - (buttonHeight * onePct));
        }
        else
        {
            main.setY(y);
        }
        main.setX(x);

        main.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent m)
            {
                // Pressing opens the promotion view, which needs AndroidS.context to be a
                // DrawerActivity for the cast; returning true consumes every touch event, not just
                // the press.
                switch (m.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ((DrawerActivity) AndroidS.context).GetPromotionCenter().ShowPromotionView();
                        break;
                    }
                }


                return true;
            }
        });

        // Each call adds a new arrow and label to main.
        AddText(topMargin, textColor);
    }

    private void AddText(float topMargin, int textColor)
    {

        arrow = new ImageView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(arrowWidth * onePct), Math.round(arrowWidth * onePct));
        arrow.setLayoutParams(params);


        // The local topMargin shadows the field; a bottom button shifts its text 5.8 percent
        // further down.
        if (!isTop)
            topMargin += 5.8f;

        arrow.setX(buttonWidth * onePct);

        int imageArrowResource = Helper.GetResourceDrawableID(context, "crosspromotion_home_textarrow");
        arrow.setImageResource(imageArrowResource);

        arrow.setColorFilter(textColor);
        main.addView(arrow);


        float fontSize = Helper.getFontSize(Helper.FontType.B3);
        int textHeightPx = Math.round(fontSize) + 1;

        buttonText = new TextView(context);
        // Label height is the rounded font size plus one pixel, with 1.2 percent of screen width
        // of extra room.
        params = new RelativeLayout.LayoutParams(Math.round(textWidth * onePct), Math.round(textHeightPx + 1.2f * onePct));
        buttonText.setLayoutParams(params);
        // Text starts after the curl and the arrow, with a 1.2 percent gap.
        buttonText.setX(arrowWidth * onePct + 1.2f * onePct + buttonWidth * onePct);
        buttonText.setY(topMargin * onePct);
        buttonText.setGravity(Gravity.TOP | Gravity.LEFT);
        buttonText.setText(Helper.GetResourceString(context, "shared_crosspromo_homescreen_cta"));
        buttonText.setTextColor(textColor);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        buttonText.setTypeface(CaltavexResourceManager.getBoldFont());

        // The arrow sits half the field topMargin below the text's top; at onePct 10.8 a top
        // button has text at y 15.0 and arrow at 22.5, and a bottom one (7.19 percent) has text at
        // 77.7 and arrow at 85.2.
        arrow.setY((topMargin * onePct) + (this.topMargin * onePct) / 2);

        main.addView(buttonText);
    }

    private void AddAnimation(boolean isTop)
    {
        animationView = new ImageView(context);
        animationView.setMinimumWidth(Math.round(buttonWidth * onePct));
        animationView.setMinimumHeight(height);
        animationView.setAdjustViewBounds(true);
        animationView.setScaleType(ImageView.ScaleType.FIT_START);


        // The local parent shadows the field and holds the curl in a box one button wide and high
        // at main's top-left.
        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(buttonWidth * onePct), Math.round(buttonHeight * onePct)));
        main.addView(parent);

        parent.addView(animationView);


        if (isTop)
        {
            animationView.setBackgroundResource(Helper.GetResourceDrawableID(context, "curltop"));
        }
        else
        {
            animationView.setBackgroundResource(Helper.GetResourceDrawableID(context, "curlbottom"));
        }

        // The "curltop" and "curlbottom" drawables must be animation lists, or this cast fails.
        animator = (AnimationDrawable) animationView.getBackground();

        durationMs = 0;
        for (int n = 0; n < animator.getNumberOfFrames(); n++)
        {
            durationMs += animator.getDuration(n);
        }
        // durationMs / 2 is integer division, so an odd total drops half a millisecond; for
        // example, frames summing to 2001 ms give halfDurationMs 1000 and deltaTime 0.001.
        halfDurationMs = durationMs / 2;

        deltaTime = 1f / halfDurationMs;

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PlayLooped();
            }
        }, 2670); // pause before the first run starts
    }

    public void WaitAndStartAnimation(int delay)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PlayLooped();
            }
        }, delay);
    }

    public void PlayLooped()
    {
        // A new play starts only when not paused and no fade is running, but the
        // stop-and-reschedule below is posted every time, so the loop keeps ticking while paused.
        if (!isPaused && !isRunning)
        {
            StartAnimation();

            fadeText(true);
        }

        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                StopAnimation();
                // Waits out the rest of the cycle: with durationMs 2000, the stop comes 2000 ms
                // after the start and the next PlayLooped 4000 ms later, 6000 ms after the start.
                WaitAndStartAnimation(cycleDurationMs - durationMs);
            }

        }, durationMs);
    }


    // fades arrow and text over half the animation, then fades them back in the other direction
    private void fadeText(final boolean fadeIn)
    {
        // Runs only while StartAnimation has set isAnimating, so the fade back in is skipped if
        // the animation was stopped or paused before the first half ended.
        if (isAnimating)
        {
            fadeThread = new Thread(new Runnable()
            {


                @Override
                public void run()
                {
                    isRunning = true;

                    float count = 0;

                    try
                    {
                        // Each step adds 10 ms and sleeps 10 ms, so a fade lasts about
                        // halfDurationMs; clearing isRunning, as DismissAnimation does, ends it
                        // early, and while paused the count holds but the loop keeps sleeping.
                        while ((count < halfDurationMs) && isRunning)
                        {

                            if (isRunning)
                            {
                                if (!isPaused)
                                {
                                    count += 10;
                                    final float value = count;

                                    // Alpha is set on the UI thread through post, because views
                                    // must not be changed from this worker thread.
                                    arrow.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // With fadeIn true alpha falls from 1 to 0, otherwise
                                            // it rises from 0 to 1; at count 500 with deltaTime
                                            // 0.001 it is 0.5 either way.
                                            if (fadeIn)
                                            {
                                                arrow.setAlpha(1 - value * deltaTime);
                                                buttonText.setAlpha(1 - value * deltaTime);
                                            }
                                            else
                                            {
                                                arrow.setAlpha(value * deltaTime);
                                                buttonText.setAlpha(value * deltaTime);
                                            }
                                        }
                                    });
                                }

                                Thread.sleep(10);
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        Log.w("animationError", e);
                    }

                    isRunning = false;

                    // After the first half, the same method runs again from this worker thread to
                    // bring the arrow and text back over the second half.
                    if (fadeIn)
                    {
                        fadeText(false);
                    }
                }

            });

            fadeThread.start();

            // Also set here so that a PlayLooped call made before the thread begins already sees a
            // fade in progress.
            isRunning = true;
        }
    }

    public void StartAnimation()
    {
        isAnimating = true;
        // One-shot so the curl plays once per call; the handler posts in PlayLooped supply the
        // repetition.
        animator.setOneShot(true);
        animator.start();
    }

    public void StopAnimation()
    {
        animator.stop();
        isAnimating = false;
    }

    public void DismissAnimation()
    {
        // Drops the scheduled stop and next cycle, so the loop does not start again.
        handler.removeCallbacksAndMessages(null);
        isRunning = false;
        animator.stop();
        isAnimating = false;
    }

    public void PauseAnimation(boolean setPaused)
    {
        // Pausing also freezes fade progress, since fade threads stop counting while isPaused is
        // set; the scheduled cycle posts stay in place.
        isPaused = setPaused;

        if (isPaused)
            StopAnimation();
        else
            StartAnimation();
    }

    public void Hide()
    {
        // INVISIBLE keeps the control's space in the layout, and the animation loop keeps running.
        main.setVisibility(View.INVISIBLE);
    }

    public void Show()
    {
        main.setVisibility(View.VISIBLE);
    }
}
