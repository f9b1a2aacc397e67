/*
 * Drives a card, inflated from a layout, that asks for location access and moves between normal,
 * loading and error content at an expanded or collapsed height. The public showError, showLoading,
 * showCollapsed, show and hide methods do not change views directly. Each wraps its work in a
 * Runnable handed to mRunnableQueue, and that task calls mRunnableQueue.onFinish() when its
 * animation ends, or right away when there is no animation. The tasks share mContentState,
 * mHeightState, mErrorState and mIsShown, and the analytics method reads them too, so the order of
 * queued tasks decides which loading view, fade-outs and analytics string apply. Clicks on the
 * card's buttons are passed to a LocationRequestCardCallback when one is set.
 */
package com.draravan.cfpapp.views.applist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.utils.CFPAnimationUtils;
import com.draravan.cfpapp.utils.RunnableQueue;
import com.google.android.gms.common.api.ResolvableApiException;

import java.util.ArrayList;

public class LocationRequestCard extends LinearLayout{
    /**
     * Set true only when a queued show() task runs and false when a hide() task runs; with normal
     * content it decides whether analytics reports "None".
     */
    private boolean mIsShown = false;
    private int mErrorState = STATE_NORMAL;
    private View mErrorView;
    private View mCollapsedView;
    private View mLocationRequestContainerView;
    private CardView mLocationRequestCardView;
    private int mContentState = STATE_NORMAL;
    private int mHeightState = STATE_EXPANDED;

    /**
     * Whether the card should be shown in the suggested list.
     */
    public boolean mShouldBeShown = true;

    /**
     * Set only by the constructor that takes a callback; every click listener checks it for null
     * at click time, so clicks before it is set do nothing.
     */
    private LocationRequestCardCallback mLocationRequestCardCallback;

    /**
     * Fade durations in ms: the error and collapsed fade-ins take 300, the loading fade-in only
     * 30, and every fade-out 100.
     */
    private static final int ERROR_VIEW_FADE_IN_DURATION_IN_MS = 300;
    private static final int LOADING_VIEW_FADE_IN_DURATION_IN_MS = 30;
    private static final int COLLAPSED_VIEW_FADE_IN_DURATION_IN_MS = 300;

    private static final int LOADING_VIEW_FADE_OUT_DURATION_IN_MS = 100;
    private static final int COLLAPSED_VIEW_FADE_OUT_DURATION_IN_MS = 100;
    private static final int EXPANDED_VIEW_FADE_OUT_DURATION_IN_MS = 100;

    /**
     * Only ERROR_LOCATION_SERVICES_OFF gets its own text, icon and button in showError; the other
     * three codes share the generic error text and retry button.
     */
    @IntDef({ERROR_LOCATION_UNKNOWN, ERROR_LOCATION_SERVICES_OFF, ERROR_LOCATION_IS_NOT_AVAILABLE, ERROR_LOCATION_SETTINGS_NOT_AVAILABLE})
    public @interface Error {}
    public static final int ERROR_LOCATION_UNKNOWN = 0;
    public static final int ERROR_LOCATION_SERVICES_OFF = 1;
    public static final int ERROR_LOCATION_IS_NOT_AVAILABLE = 2;
    public static final int ERROR_LOCATION_SETTINGS_NOT_AVAILABLE = 3;

    @IntDef({STATE_NORMAL, STATE_LOADING, STATE_ERROR})
    public @interface Content {}
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;

    @IntDef({STATE_EXPANDED, STATE_COLLAPSED})
    public @interface HeightState {}
    public static final int STATE_EXPANDED = 0;
    public static final int STATE_COLLAPSED = 1;

    /**
     * Receives every task built by the public show and hide methods; each task ends with
     * onFinish(), including the paths that skip animation.
     */
    RunnableQueue mRunnableQueue = new RunnableQueue();

    // Callback
    public interface LocationRequestCardCallback {
        void onDismissClicked();
        void onUseLocationClicked();
        void onCollapsedViewClicked();
        void onLocationErrorClick();
        /**
         * Called from the error button in the location-services-off state with the exception given
         * to showError; a SendIntentException thrown here is caught and replaced by
         * showError(ERROR_LOCATION_UNKNOWN, null).
         */
        void onLocationServicesOffErrorClick(ResolvableApiException exception) throws IntentSender.SendIntentException;
        /**
         * Called from the queued show() and hide() tasks, so they fire when the task runs, not
         * when show() or hide() is called.
         */
        void onAppear();
        void onDisappear();
    }

    /**
     * Every constructor ends in init(), so the layout and click listeners exist as soon as the
     * object is built.
     */
    public LocationRequestCard(Context context) {
        super(context);
        init();
    }

    public LocationRequestCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationRequestCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LocationRequestCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Delegates to the one-argument constructor, so init() has already run; the listeners
     * installed there read this field on each click, which is why assigning it afterwards still
     * takes effect.
     */
    public LocationRequestCard(Context context, LocationRequestCardCallback callback) {
        this(context);

        mLocationRequestCardCallback = callback;
    }

    /**
     * Inflates with the application context and this as root; View.inflate attaches the layout to
     * this and returns the root, so mLocationRequestContainerView is this card itself.
     */
    public void init() {
        Context applicationContext = getContext().getApplicationContext();
        mLocationRequestContainerView = inflate(applicationContext, R.layout.location_request_card, this);
        mLocationRequestCardView = (CardView) mLocationRequestContainerView.findViewById(R.id.card_view);
        // use_location, collapsed_view and dismiss each forward a click to the matching callback
        // method; none of them changes the card's state.
        View useLocationView = mLocationRequestCardView.findViewById(R.id.use_location);
        useLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationRequestCardCallback != null) {
                    mLocationRequestCardCallback.onUseLocationClicked();
                }
            }
        });

        mCollapsedView = mLocationRequestCardView.findViewById(R.id.collapsed_view);
        mCollapsedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationRequestCardCallback != null) {
                    mLocationRequestCardCallback.onCollapsedViewClicked();
                }
            }
        });

        View dismissView = mLocationRequestCardView.findViewById(R.id.dismiss);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocationRequestCardCallback != null) {
                    mLocationRequestCardCallback.onDismissClicked();
                }
            }
        });

        // Kept in a field because showError fills its text, image and button, and showLoading and
        // showCollapsed hide it.
        mErrorView = mLocationRequestCardView.findViewById(R.id.error_view);

        // Measures the error view once, at its first layout with a nonzero height, and stores the
        // height that showError later animates the card to.
        mErrorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mErrorView.getHeight() != 0) {
                    saveErrorViewHeight();
                    // The listener is removed only once a nonzero height has been stored.
                    mErrorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Returns the location request card view
     * Must be called after init()
     */
    public View getView() {
        // Returns the inflated root, which is the same object as this card.
        return mLocationRequestContainerView;
    }

    /**
     * Shows an error state in the location request card view
     * @param error the error code to show
     * @param resolvable used to resolve the error when location services are off
     */
    public void showError(final @Error int error, final ResolvableApiException resolvable) {
        // Built now but run later by mRunnableQueue, so error and resolvable are captured as final
        // parameters, while the card state is read when the task runs, not when showError is
        // called.
        Runnable doTask = new Runnable() {
            @Override
            public void run() {
                // Only a loading state leaves loading views showing; they are made INVISIBLE at
                // once, without a fade.
                if (mContentState == STATE_LOADING) {
                    getView().findViewById(R.id.loading_view_collapsed).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
                }


                mContentState = STATE_ERROR;
                mErrorState = error;

                String errorText;
                Drawable drawable;

                String errorButtonText;
                OnClickListener errorButtonListener;

                // Any code other than ERROR_LOCATION_SERVICES_OFF, including values outside
                // @Error, falls to default and gets the generic text, error icon and retry button.
                switch (error) {
                    case ERROR_LOCATION_SERVICES_OFF:
                        errorText = getContext().getString(R.string.location_services_off_error);
                        errorButtonText = getContext().getString(R.string.turn_on_location_services);
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_location_off_24dp, null);
                        errorButtonListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mLocationRequestCardCallback != null) {
                                    try {
                                        mLocationRequestCardCallback.onLocationServicesOffErrorClick(resolvable);
                                    } catch(IntentSender.SendIntentException e) {
                                        // Queues a new task that shows the generic error in place
                                        // of the services-off one; the null resolvable is never
                                        // read because that code takes the default branch.
                                        showError(ERROR_LOCATION_UNKNOWN, null);
                                    }
                                }
                            }
                        };
                        break;
                    default:
                        errorText = getContext().getString(R.string.location_error);
                        errorButtonText = getContext().getString(R.string.retry);
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_error_24dp, null);
                        errorButtonListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mLocationRequestCardCallback != null) {
                                    mLocationRequestCardCallback.onLocationErrorClick();
                                }
                            }
                        };
                        break;
                }

                TextView errorTextView = (TextView)mErrorView.findViewById(R.id.error_text);
                errorTextView.setText(errorText);

                TextView errorButtonTextView = (TextView)mErrorView.findViewById(R.id.error_button_text);
                errorButtonTextView.setText(errorButtonText);
                errorButtonTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_color));

                ((AppCompatImageView) mErrorView.findViewById(R.id.error_image)).setImageDrawable(drawable);
                // Replaces any earlier listener, so the button always acts for the most recent
                // error shown.
                mErrorView.findViewById(R.id.error_button).setOnClickListener(errorButtonListener);
                mErrorView.requestLayout();

                // The animation is built in a posted runnable, after the texts, icon and button
                // have been set and a layout requested.
                mErrorView.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimatorSet transitionAnimSet = new AnimatorSet();
                        Animator errorViewAnimator;
                        // Capacity 4 covers the error fade-in, the height change and up to two
                        // fade-outs for the collapsed and expanded views.
                        ArrayList<Animator> animatorArrayList = new ArrayList<>(4);

                        errorViewAnimator = CFPAnimationUtils.fadeIn(mErrorView, ERROR_VIEW_FADE_IN_DURATION_IN_MS, null);
                        animatorArrayList.add(errorViewAnimator);

                        // Example: a stored error height of 420 px and a card measured at 300 px
                        // give deltaHeight 120, so expand starts from 300 with 120 passed as the
                        // duration; a 500 px card gives -80 and collapse with 80. With no stored
                        // height, getErrorViewHeight returns 0 and the delta is minus the card
                        // height.
                        int locationRequestCardTopViewInitialHeight = mLocationRequestCardView.getMeasuredHeight();
                        int deltaHeight = getErrorViewHeight() - locationRequestCardTopViewInitialHeight;
                        int errorViewAnimatorDurationInMs = Math.abs(deltaHeight);
                        if (deltaHeight >= 0) {
                            errorViewAnimator = CFPAnimationUtils.expand(mLocationRequestCardView,
                                    locationRequestCardTopViewInitialHeight, errorViewAnimatorDurationInMs);
                        } else {
                            errorViewAnimator = CFPAnimationUtils.collapse(mLocationRequestCardView,
                                    locationRequestCardTopViewInitialHeight, errorViewAnimatorDurationInMs);
                        }
                        animatorArrayList.add(errorViewAnimator);
                        // Marks the card collapsed even when it grows to the error height, so a
                        // later showLoading picks loading_view_collapsed and a later showCollapsed
                        // skips its height animation.
                        mHeightState = STATE_COLLAPSED;

                        Animator otherViewAnimator;
                        // Only views that are currently visible get a fade-out.
                        if (mCollapsedView.getVisibility() == View.VISIBLE) {
                            otherViewAnimator = CFPAnimationUtils.fadeOut(mLocationRequestContainerView.findViewById(R.id.collapsed_view),
                                    COLLAPSED_VIEW_FADE_OUT_DURATION_IN_MS, null);
                            animatorArrayList.add(otherViewAnimator);
                        }

                        if (mLocationRequestCardView.findViewById(R.id.location_request_expanded)
                                .getVisibility() == View.VISIBLE) {
                            otherViewAnimator = CFPAnimationUtils.fadeOut(mLocationRequestContainerView.findViewById(R.id.location_request_expanded),
                                    EXPANDED_VIEW_FADE_OUT_DURATION_IN_MS, null);
                            animatorArrayList.add(otherViewAnimator);
                        }

                        // Run individual view animations together
                        transitionAnimSet.playTogether(animatorArrayList);
                        transitionAnimSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The error view is set VISIBLE only after every animator in the
                                // set has ended, and the task reports completion to mRunnableQueue
                                // here.
                                mErrorView.setVisibility(View.VISIBLE);
                                mErrorView.requestLayout();
                                mRunnableQueue.onFinish();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                        });
                        transitionAnimSet.start();
                    }
                });
            }
        };

        mRunnableQueue.add(doTask);
    }

    /**
     * Fades out the loading views in the location request card view
     * @see LocationRequestCard#showLoading(boolean)
     */
    private void hideLoading() {
        // Fades both loading views at once, whichever is showing; this helper never calls
        // onFinish, so the task that calls it has to.
        AnimatorSet fadeOutLoadingAnimSet = new AnimatorSet();
        Animator loadingViewFadeOutAnim = CFPAnimationUtils.fadeOut(mLocationRequestContainerView.findViewById(R.id.loading_view),
                LOADING_VIEW_FADE_OUT_DURATION_IN_MS, null);
        Animator loadingViewCollapsedFadeOutAnim = CFPAnimationUtils.fadeOut(mLocationRequestContainerView.findViewById(R.id.loading_view_collapsed),
                LOADING_VIEW_FADE_OUT_DURATION_IN_MS, null);
        fadeOutLoadingAnimSet.playTogether(loadingViewFadeOutAnim, loadingViewCollapsedFadeOutAnim);
        fadeOutLoadingAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // showCollapsed finishes its queued task itself.
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeOutLoadingAnimSet.start();
    }

    /**
     * Hides the error view in the location request card view
     * @see LocationRequestCard#showError(int, ResolvableApiException)
     */
    private void hideError() {
        // Hides at once, without animation; showLoading and showCollapsed call it when leaving the
        // error state.
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Shows a loading state in the location request card view in the
     * current height state (collapsed/expanded)
     */
    public void showLoading(final boolean animate) {
        // Hides the error view when leaving the error state, then shows the loading view that
        // matches the current height state and makes the other loading view INVISIBLE.
        Runnable doTask = new Runnable() {
            @Override
            public void run() {
                if (mContentState == STATE_ERROR) {
                    hideError();
                }

                mContentState = STATE_LOADING;
                final View loadingView;

                if (mHeightState == STATE_COLLAPSED) {
                    loadingView = getView().findViewById(R.id.loading_view_collapsed);
                    getView().findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
                } else {
                    loadingView = getView().findViewById(R.id.loading_view);
                    getView().findViewById(R.id.loading_view_collapsed).setVisibility(View.INVISIBLE);
                }

                if (animate) {
                    // The circular reveal is used from API 23 (M) on; older versions cross-fade
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Holds the container's measured height in pixels, not yet a duration; it
                        // is divided by the display density below.
                        int duration = mLocationRequestContainerView.getMeasuredHeight();

                        // The reveal duration in ms equals the container height in dp
                        final Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                                loadingView,
                                mLocationRequestContainerView.getWidth() / 2,
                                mLocationRequestContainerView.getHeight() / 2, 0, mLocationRequestContainerView.getWidth());

                        // Example: a 480 px container at density 3.0 gives 160, so the reveal
                        // lasts 160 ms; it grows from the container centre with a radius from 0 to
                        // the container width.
                        final int dpHeight = (int) (duration / mLocationRequestContainerView.getContext().getResources().getDisplayMetrics().density);
                        circularReveal.setDuration(dpHeight);

                        circularReveal.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The loading view keeps its earlier visibility until the reveal
                                // actually starts.
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Finishes the task, then hides the expanded content behind the
                                // loading view; the collapsed view is left as it was.
                                mRunnableQueue.onFinish();
                                mLocationRequestContainerView.findViewById(R.id.location_request_expanded)
                                        .setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        circularReveal.start();
                    } else {
                        AnimatorSet animatorSet = new AnimatorSet();

                        // Fades out whichever content matches the height state; both choices use
                        // COLLAPSED_VIEW_FADE_OUT_DURATION_IN_MS, which is 100 ms like the
                        // expanded fade-out.
                        View viewToBeFadeOut = (mHeightState == STATE_COLLAPSED ?
                                mLocationRequestCardView.findViewById(R.id.collapsed_view)
                                : mLocationRequestContainerView.findViewById(R.id.location_request_expanded));

                        Animator loadingViewAnim = CFPAnimationUtils.fadeIn(loadingView,
                                LOADING_VIEW_FADE_IN_DURATION_IN_MS, null);
                        Animator viewFadeOutAnim = CFPAnimationUtils.fadeOut(viewToBeFadeOut,
                                COLLAPSED_VIEW_FADE_OUT_DURATION_IN_MS, null);

                        // Run individual view animations together
                        animatorSet.playTogether(loadingViewAnim, viewFadeOutAnim);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mRunnableQueue.onFinish();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                        });
                        animatorSet.start();
                    }
                } else {
                    // Don't animate views, just set visibility directly
                    loadingView.setVisibility(View.VISIBLE);
                    // Without animation the expanded content is hidden only when the card is
                    // expanded, while the collapsed view is hidden at either height.
                    if (mHeightState == STATE_EXPANDED) {
                        mLocationRequestContainerView.findViewById(R.id.location_request_expanded)
                                .setVisibility(View.INVISIBLE);
                    }
                    mLocationRequestCardView.findViewById(R.id.collapsed_view).setVisibility(View.INVISIBLE);

                    // Done!
                    mRunnableQueue.onFinish();
                }
            }
        };

        mRunnableQueue.add(doTask);
    }

    /**
     * Collapses the location request card view from the expanded state
     * Note: Equivalent to a no-op in the collapsed state
     */
    public void showCollapsed() {
        // Clears any error or loading content, then, only when expanded, shrinks the card to the
        // collapsed view's height while fading the collapsed view in and the expanded content out.
        Runnable doTask = new Runnable() {
            @Override
            public void run() {
                if (mContentState == STATE_ERROR) {
                    hideError();
                    // Alpha is reset to 1 because showError may have faded this view out; it
                    // becomes visible right away instead of through an animation.
                    mCollapsedView.setAlpha(1f);
                    mCollapsedView.setVisibility(View.VISIBLE);
                }

                if (mContentState == STATE_LOADING) {
                    // Starts a fade of the loading views that is not tied to this task's
                    // completion.
                    hideLoading();
                }

                if (mHeightState == STATE_EXPANDED) {
                    mHeightState = STATE_COLLAPSED;
                    int locationRequestCardTopViewInitialHeight =
                            mLocationRequestCardView.getMeasuredHeight();
                    // Example: a card measured at 600 px and a collapsed view at 200 px give
                    // deltaHeight 400, passed to collapse together with the start height 600.
                    int deltaHeight = locationRequestCardTopViewInitialHeight -
                            mCollapsedView.getMeasuredHeight();

                    AnimatorSet expandedViewHeightAnimSet = new AnimatorSet();
                    ArrayList<Animator> animatorArrayList = new ArrayList<>(3);
                    Animator cardViewHeightChangeAnim;
                    Animator collapsedViewFadeInAnim;
                    Animator expandedViewFadeOutAnim;

                    // Only a card with a nonzero measured height is animated, and then the list
                    // holds three animators.
                    if (locationRequestCardTopViewInitialHeight != 0) {
                        cardViewHeightChangeAnim = CFPAnimationUtils.collapse(mLocationRequestCardView,
                                locationRequestCardTopViewInitialHeight,
                                deltaHeight);
                        // Animate in collapsed view
                        collapsedViewFadeInAnim = CFPAnimationUtils.fadeIn(mCollapsedView,
                                COLLAPSED_VIEW_FADE_IN_DURATION_IN_MS, null);

                        // Animate out expanded view
                        expandedViewFadeOutAnim = CFPAnimationUtils.fadeOut(mLocationRequestContainerView.findViewById(R.id.location_request_expanded),
                                EXPANDED_VIEW_FADE_OUT_DURATION_IN_MS, null);
                        animatorArrayList.add(collapsedViewFadeInAnim);
                        animatorArrayList.add(expandedViewFadeOutAnim);
                        animatorArrayList.add(cardViewHeightChangeAnim);
                    } else {
                        // If the initial height of cardview is zero, that means the cardview has never been drawn in the
                        // screen before. So we do not animate view change since there is no view before.
                        mLocationRequestCardView.findViewById(R.id.collapsed_view)
                                .setVisibility(View.VISIBLE);
                        mLocationRequestCardView.findViewById(R.id.location_request_expanded)
                                .setVisibility(View.GONE);
                        // In this branch the error and both loading views become GONE rather than
                        // INVISIBLE, so they take no space in the first layout.
                        mErrorView.setVisibility(View.GONE);
                        mLocationRequestCardView.findViewById(R.id.loading_view).setVisibility(View.GONE);
                        mLocationRequestCardView.findViewById(R.id.loading_view_collapsed).setVisibility(View.GONE);
                    }

                    // When the card was not animated, the list is empty and the set starts with no
                    // animators; its end listener is still the only place this branch calls
                    // onFinish.
                    expandedViewHeightAnimSet.playTogether(animatorArrayList);
                    expandedViewHeightAnimSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mRunnableQueue.onFinish();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    expandedViewHeightAnimSet.start();
                } else {
                    // Already collapsed: the task finishes at once, even though the fade started
                    // by hideLoading above may still be running.
                    mRunnableQueue.onFinish(); // Done
                }
            }
        };

        mRunnableQueue.add(doTask);
    }

    /**
     * Hides the location request card
     */
    public void hide() {
        // Always queued, with no check of mIsShown, so onDisappear fires for every call.
        Runnable doTask = new Runnable() {
            @Override
            public void run() {
                if (mLocationRequestCardCallback != null) {
                    mLocationRequestCardCallback.onDisappear();
                }

                mIsShown = false;
                mRunnableQueue.onFinish();
            }
        };

        mRunnableQueue.add(doTask);
    }


    /**
     * Shows the location request if it isn't shown already
     */
    public void show() {
        // mIsShown is checked at call time but turns true only when the queued task runs, so two
        // show() calls before that both queue a task and onAppear fires twice.
        if (mIsShown) {
            return;
        }

        Runnable doTask = new Runnable() {
            @Override
            public void run() {
                if (mLocationRequestCardCallback != null) {
                    mLocationRequestCardCallback.onAppear();
                }

                mIsShown = true;
                mRunnableQueue.onFinish();
            }
        };

        mRunnableQueue.add(doTask);
    }

    /**
     * Gets the stored error view height
     * @return the previously stored error view height, or 0 if no view was stored yet
     */
    private int getErrorViewHeight() {
        // Reads the preferences file named by DraraVan.getSP(), so the stored height is shared by
        // every card using that file and survives across instances.
        SharedPreferences preferences = getContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        int storedHeight = preferences.getInt("SP_LOCATION_REQUEST_CARD_ERROR_VIEW_HEIGHT", 0);

        return storedHeight;
    }

    private void saveErrorViewHeight() {
        SharedPreferences preferences = getContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        int storedHeight = preferences.getInt("SP_LOCATION_REQUEST_CARD_ERROR_VIEW_HEIGHT", 0);

        // The stored height only grows: with 300 stored, a measured 280 is ignored and 320
        // replaces it; apply() updates the in-memory value at once and writes to disk later.
        if (mErrorView.getHeight() != 0 && mErrorView.getHeight() > storedHeight) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt("SP_LOCATION_REQUEST_CARD_ERROR_VIEW_HEIGHT", mErrorView.getHeight());
            preferencesEditor.apply();
        }
    }

    /**
     * Translates the card state into an analytics recommendation content
     */
    public String getAnalyticsRecommendationStateForContent() {
        // Normal content maps by visibility and height, loading maps to "Loading", and error
        // separates location services off from every other code; any other content value keeps
        // "None".
        String recommendationStateContent = "None";
        if (mContentState == STATE_NORMAL) {
            if (mIsShown) {
                if (mHeightState == STATE_EXPANDED) {
                    recommendationStateContent = "Full LS Request Cell";
                } else {
                    recommendationStateContent = "Minimized LS Request Cell";
                }
            } else {
                recommendationStateContent = "None";
            }
        } else if (mContentState == STATE_LOADING) {
            recommendationStateContent = "Loading";
        } else if (mContentState == STATE_ERROR) {
            if (mErrorState == ERROR_LOCATION_SERVICES_OFF) {
                recommendationStateContent = "LS Disabled for Device";
            } else {
                recommendationStateContent = "Error";
            }
        }

        return recommendationStateContent;
    }

    /**
     * Only stores the flag; in this class nothing but the getter below reads it.
     */
    public void setShouldBeShownInSuggestedList(boolean shouldBeShown) {
        mShouldBeShown = shouldBeShown;
    }

    public boolean shouldBeShownInSuggestedList() {
        return mShouldBeShown;
    }
}
