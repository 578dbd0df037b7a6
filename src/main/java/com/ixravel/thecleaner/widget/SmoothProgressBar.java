/*
 * A ProgressBar that moves to a new integer progress gradually instead of jumping there.
 * setSmoothProgress builds a SmoothProgressAnimation, sets its duration and start delay, and
 * starts it on this view. On each frame the animation's applyTransformation calls setProgress with
 * a value between the start and the target.
 */
package com.ixravel.thecleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothProgressBar(Context context) {
        super(context);
    }

    public void setSmoothProgress (int progress, long startOffset) {
        Animation anim = new SmoothProgressAnimation(progress);
        // The distance divided by 30 is cut to whole seconds before it is multiplied by 1000, then
        // clamped to 250..1000 ms. From 0 to 20: 0.67 becomes 0, so 250 ms. From 0 to 50: 1.67
        // becomes 1, so 1000 ms.
        anim.setDuration (Math.min (Math.max ((long)(Math.abs (getProgress () - progress) / 30.0f) * 1000L, 250), 1000));
        anim.setStartOffset (startOffset);
        startAnimation (anim);
    }

    public void setSmoothProgress (int progress) {
        setSmoothProgress (progress, 0);
    }

    /**
     * Custom animation that manipulates the progress of this progress bar.
     */
    final class SmoothProgressAnimation extends Animation {

        private float targetProgress;
        private float startProgress;

        public SmoothProgressAnimation(float progress) {
            this.targetProgress = progress;
            // The start value is read when the animation is built, so a start delay does not move
            // it.
            this.startProgress = getProgress ();
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {

            super.applyTransformation(interpolatedTime, t);

            if (targetProgress >= getProgress ()) {
                // For a start of 10 and a target of 40, time 0.5 gives 25. The int cast drops any
                // fraction.
                setProgress ((int)(startProgress + (targetProgress - startProgress) * interpolatedTime));
            } else {
                setProgress ((int)(startProgress - (startProgress - targetProgress) * interpolatedTime));
            }
        }

        @Override
        public final boolean willChangeBounds() {
            return true;
        }
    }
}
