/*
 * Animator listener adapter whose start, cancel and repeat callbacks do nothing. Subclasses supply
 * only onAnimationEnd, which an Animator also calls after a cancel.
 */
package com.caltavex.android.apps.listener;

import android.animation.Animator;

/** An Animator listener that only needs onAnimationEnd. */
public abstract class AnimationEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
