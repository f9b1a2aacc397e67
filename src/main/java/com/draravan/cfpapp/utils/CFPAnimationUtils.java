package com.draravan.cfpapp.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Utility class that provides wrapper functions for UI Animations
 */

public class CFPAnimationUtils {


    /**
     * Class provides wrapper for expanding a view
     *
     * @param targetView The view to expand
     * @param startingHeightInPixels The height of the view when expanding
     * @param increaseHeightInPixels The height to increase by when expanding
     * @return The animator that expands the view
     */
    public static Animator expand(final View targetView, final int startingHeightInPixels, final int increaseHeightInPixels) {
        // The returned animator is not started; the caller starts it. Each frame scales the 0..1
        // fraction into a height.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate (ValueAnimator animation){
                float interpolatedTime = (float) animation.getAnimatedValue();
                // Needs non-null layout params. Example: start 100, increase 200, fraction 0.5
                // gives 100 + 100 = 200 px; the cast drops partial pixels.
                targetView.getLayoutParams().height = startingHeightInPixels + (int)(increaseHeightInPixels * interpolatedTime);
                // Changing the params alone does not relayout. The view must be attached so
                // getParent is non-null.
                targetView.getParent().requestLayout();
            }
        });

        // The duration is the starting height in dp, used as milliseconds: 300 px at density 2.0
        // runs 150 ms. A starting height of 0 gives a zero-length animation.
        anim.setDuration((int)(startingHeightInPixels / targetView.getContext().getResources().getDisplayMetrics().density));

        return anim;
    }

    /**
     * Class provides wrapper for collapsing a view
     *
     * @param targetView The view to collapse
     * @param startingHeightInPixels The height of the view collapsing
     * @param decreaseHeightInPixels The height to decrease by when collapsing
     * @return The animator that collapses the view
     */
    public static Animator collapse(final View targetView, final int startingHeightInPixels, final int decreaseHeightInPixels) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate (ValueAnimator animation){
                float interpolatedTime = (float) animation.getAnimatedValue();
                // The height counts down: start 300, decrease 300, fraction 0.5 gives 150 px. At
                // fraction 1 it reaches start minus decrease.
                targetView.getLayoutParams().height = startingHeightInPixels - (int)(decreaseHeightInPixels * interpolatedTime);
                targetView.getParent().requestLayout();
            }
        });

        // Same duration rule as expand, based on the starting height rather than the decrease.
        anim.setDuration((int)(startingHeightInPixels / targetView.getContext().getResources().getDisplayMetrics().density));

        return anim;
    }

    /**
     * Class that fades view from alpha 1 --> to alpha 0 and makes the view invisible when done.
     *
     * @param targetView The view to fade out
     * @param durationMs The duration of the animation in Milliseconds
     * @param animatorListener An animator listener to listen to when the animation happens.
     * @return The fade out animator
     */
    public static Animator fadeOut(final View targetView, long durationMs, Animator.AnimatorListener animatorListener) {
        Animator fadeAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f);
        fadeAnimator.setDuration(durationMs);

        // A caller's listener replaces this default, so hiding the view at the end becomes the
        // caller's job.
        if(animatorListener == null) {
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE keeps the view's layout space, unlike GONE.
                    targetView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
        } else {
            fadeAnimator.addListener(animatorListener);
        }
        return fadeAnimator;
    }

    /**
     * Class that fades view from alpha 0 --> to alpha 1 and makes the view visible when started.
     *
     * @param targetView The view to fade in
     * @param durationMs The duration of the animation in Milliseconds
     * @param animatorListener An animator listener to listen to when the animation happens.
     * @return The fade in animator
     */
    public static Animator fadeIn(final View targetView, long durationMs, Animator.AnimatorListener animatorListener) {
        Animator fadeAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f);
        fadeAnimator.setDuration(durationMs);

        // As in fadeOut, a supplied listener replaces this default, so the caller must make the
        // view visible.
        if(animatorListener == null) {
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible when the animation starts so that the fade up from alpha 0 can
                    // be seen.
                    targetView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
        } else {
            fadeAnimator.addListener(animatorListener);
        }
        return fadeAnimator;
    }
}
