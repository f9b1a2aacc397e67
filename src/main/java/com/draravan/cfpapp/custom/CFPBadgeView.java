package com.draravan.cfpapp.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A count badge laid over a tab or a More row. It starts hidden; show and hide run a circular
 * reveal from its centre when it is on screen and switch visibility at once otherwise.
 */
public class CFPBadgeView extends AppCompatTextView {

    /**
     * The running hide reveal, if any. A show cancels it so its end does not hide the badge again.
     */
    private Animator mHideAnimator;

    public CFPBadgeView(Context context) {
        this(context, null);
    }

    public CFPBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CFPBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setVisibility(INVISIBLE);
    }

    /**
     * 1 = top left, 2 = top right, 3 = bottom left, 4 = bottom right, 5 = centre. Applies when the
     * badge sits in a FrameLayout.
     */
    public void setBadgePosition(int position) {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case 1: params.gravity = Gravity.TOP | Gravity.START; break;
            case 2: params.gravity = Gravity.TOP | Gravity.END; break;
            case 3: params.gravity = Gravity.BOTTOM | Gravity.START; break;
            case 4: params.gravity = Gravity.BOTTOM | Gravity.END; break;
            default: params.gravity = Gravity.CENTER; break;
        }
        setLayoutParams(params);
    }

    public void setBadgeBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void showWithCircularReveal() {
        cancelHide();
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        if (canAnimate()) {
            ViewAnimationUtils.createCircularReveal(this, getWidth() / 2, getHeight() / 2, 0, getRevealRadius()).start();
        }
    }

    public void hideWithCircularReveal() {
        if (getVisibility() != VISIBLE || mHideAnimator != null) {
            return;
        }
        if (!canAnimate()) {
            hide();
            return;
        }
        mHideAnimator = ViewAnimationUtils.createCircularReveal(this, getWidth() / 2, getHeight() / 2, getRevealRadius(), 0);
        mHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == mHideAnimator) {
                    mHideAnimator = null;
                    hide();
                }
            }
        });
        mHideAnimator.start();
    }

    public void hide() {
        cancelHide();
        setVisibility(INVISIBLE);
    }

    private void cancelHide() {
        if (mHideAnimator != null) {
            Animator hideAnimator = mHideAnimator;
            mHideAnimator = null;
            hideAnimator.cancel();
        }
    }

    private boolean canAnimate() {
        return isAttachedToWindow() && getWidth() > 0 && getHeight() > 0;
    }

    private float getRevealRadius() {
        return (float) Math.hypot(getWidth(), getHeight()) / 2;
    }
}
