package com.caltavex.android.apps.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.CaltavexResourceManager;

import java.util.Random;

/**
 * A burst of coins: every particle leaves the origin in the initial direction give or take the
 * spread (degrees), at about the initial velocity (pixels per 16 ms step), slowed by air resistance
 * and pulled down by gravity. The effect is its own window (a View over the bounds); it runs once
 * attached, for travelDistance fifths of a second, and then removes itself.
 */
public class ParticleEffect extends View
{
    private static final float STEP_MS = 16;

    private final Bitmap coin;
    private final float[][] particles; // x, y, vx, vy, angle, spin
    private final float gravity;
    private final float airResistance;
    private final long durationMs;
    private final float initialVelocity;
    private final float spread;
    private final double baseAngle;
    private final PointF multiplier = new PointF(1, 1);
    private final Point origin;
    private final float rotation;
    private int steps = 0;

    public ParticleEffect(Rect bounds, Point origin, PointF initialDirection, float rotation, float initialVelocity, float gravity,
                          int particleCount, float airResistance, float spread, int drawableResId, int travelDistance) {
        super(App.context());
        setLayoutParams(new RelativeLayout.LayoutParams(bounds.width(), bounds.height()));
        setX(bounds.left);
        setY(bounds.top);
        this.origin = origin;
        baseAngle = Math.atan2(initialDirection.y, initialDirection.x);
        this.rotation = rotation;
        this.initialVelocity = initialVelocity;
        this.gravity = gravity;
        this.airResistance = airResistance;
        this.spread = spread;
        this.durationMs = travelDistance * 200L;
        coin = CaltavexResourceManager.getBitmapFromResource(drawableResId);
        particles = new float[particleCount][6];
    }

    /** Scales every particle's starting velocity in x and in y. */
    public void setDirectionMultiplier(float x, float y) {
        multiplier.set(x, y);
    }

    public View GetParticleWindow() {
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Random random = new Random();
        for (float[] p : particles) {
            double angle = baseAngle + Math.toRadians((random.nextFloat() * 2 - 1) * spread);
            float velocity = initialVelocity * (0.5f + random.nextFloat());
            p[0] = origin.x;
            p[1] = origin.y;
            p[2] = (float) Math.cos(angle) * velocity * multiplier.x;
            p[3] = (float) Math.sin(angle) * velocity * multiplier.y;
            p[5] = (random.nextFloat() * 2 - 1) * rotation * 10;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                // Steps by elapsed time, so the path does not depend on the frame rate.
                while (steps < a.getCurrentPlayTime() / STEP_MS) {
                    for (float[] p : particles) {
                        p[2] *= airResistance;
                        p[3] = p[3] * airResistance + gravity;
                        p[0] += p[2];
                        p[1] += p[3];
                        p[4] += p[5];
                    }
                    steps++;
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (getParent() != null)
                    ((ViewGroup) getParent()).removeView(ParticleEffect.this);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] p : particles) {
            canvas.save();
            canvas.rotate(p[4], p[0], p[1]);
            canvas.drawBitmap(coin, p[0] - coin.getWidth() / 2f, p[1] - coin.getHeight() / 2f, null);
            canvas.restore();
        }
    }
}
