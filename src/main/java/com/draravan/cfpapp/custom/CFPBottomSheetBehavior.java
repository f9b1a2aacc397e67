package com.draravan.cfpapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Bottom sheet behaviour of the map's company sheet (set with app:layout_behavior). States:
 * 1 dragging, 2 settling, 4 expanded (sheet at the top of the parent), 5 collapsed (the peek height
 * shows at the parent's bottom), 6 dismissed and 7 loading (both just below the parent). Only the
 * header strip at the sheet's top drags it; on release it settles to the nearest of expanded,
 * collapsed and dismissed. The sheet can be dragged down until only the occlusion height (the part
 * of the parent covered at the bottom) would still hold it.
 */
public class CFPBottomSheetBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Told of every state the sheet reaches and of every move. The slide offset is 0 when
     * collapsed, 1 when expanded and negative below the collapsed position.
     */
    public interface BottomSheetCallback {
        void onStateChanged(View bottomSheet, int newState);

        void onSlide(View bottomSheet, float slideOffset);
    }

    private int mState = 6;
    private int mTargetState;
    private int mPeekHeight;
    private int mDraggableHeaderHeight;
    private int mOcclusionHeight;
    private int mParentHeight;
    private int mExpandedOffset;
    private boolean mTouchOnHeader;
    private boolean mSettling;
    private ViewDragHelper mDragHelper;
    private WeakReference<View> mViewRef;
    private final ArrayList<BottomSheetCallback> mCallbacks = new ArrayList<>();

    public CFPBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @throws IllegalArgumentException when the view is not laid out by this behaviour
     */
    public static CFPBottomSheetBehavior from(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)
                || !(((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof CFPBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view has no CFPBottomSheetBehavior");
        }
        CFPBottomSheetBehavior behavior = (CFPBottomSheetBehavior) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        // Kept so states set before the first layout can be reported with their sheet.
        if (behavior.mViewRef == null) {
            behavior.mViewRef = new WeakReference<>(view);
        }
        return behavior;
    }

    public static String getBottomSheetStateString(int state) {
        switch (state) {
            case 1: return "Dragging";
            case 2: return "Settling";
            case 4: return "Expanded";
            case 5: return "Collapsed";
            case 6: return "Dismissed";
            case 7: return "Loading";
            default: return "Undefined";
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Moves the sheet to the state, sliding it there when animate is set and it is laid out. Every
     * state reached, the dismissed one included, is reported to all callbacks; the callers mark an
     * outside dismissal themselves, so suppressDismissCallback changes nothing here.
     */
    public void setState(int state, boolean suppressDismissCallback, boolean animate) {
        if (state == mState) {
            return;
        }
        View child = getView();
        if (child == null || mDragHelper == null || !ViewCompat.isLaidOut(child)) {
            setStateInternal(state);
        } else if (animate) {
            startSettling(child, state);
        } else {
            mDragHelper.abort();
            ViewCompat.offsetTopAndBottom(child, getOffsetForState(state) - child.getTop());
            dispatchOnSlide(child);
            setStateInternal(state);
        }
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
        View child = getView();
        if (child != null && mState == 5) {
            child.requestLayout();
        }
    }

    public void setDraggableHeaderHeight(int draggableHeaderHeight) {
        mDraggableHeaderHeight = draggableHeaderHeight;
    }

    public void setOcclusionHeight(int occlusionHeight) {
        mOcclusionHeight = occlusionHeight;
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        mParentHeight = parent.getHeight();
        mExpandedOffset = child.getTop();
        mViewRef = new WeakReference<>(child);
        if (mDragHelper == null) {
            mDragHelper = ViewDragHelper.create(parent, mDragCallback);
        }
        // A sheet on the move keeps its place; a settled one sits at its state's offset.
        int top = (mState == 1 || mState == 2) ? savedTop : getOffsetForState(mState);
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
        if (mDragHelper == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchOnHeader = isOnHeader(parent, child, ev);
        }
        return mTouchOnHeader && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
        if (mDragHelper == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchOnHeader = isOnHeader(parent, child, ev);
        }
        if (!mTouchOnHeader) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    private boolean isOnHeader(CoordinatorLayout parent, View child, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        return mState != 6 && mState != 7 && parent.isPointInChildBounds(child, x, y)
                && y < child.getTop() + mDraggableHeaderHeight;
    }

    private View getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    private int getCollapsedOffset() {
        return Math.max(mExpandedOffset, mParentHeight - mPeekHeight);
    }

    /**
     * The lowest a drag can take the sheet: where all but the occluded strip would be gone.
     */
    private int getDragLimit() {
        return Math.max(getCollapsedOffset(), mParentHeight - mOcclusionHeight);
    }

    private int getOffsetForState(int state) {
        if (state == 4) {
            return mExpandedOffset;
        } else if (state == 5) {
            return getCollapsedOffset();
        }
        return mParentHeight;
    }

    private void startSettling(View child, int state) {
        mTargetState = state;
        if (mDragHelper.smoothSlideViewTo(child, child.getLeft(), getOffsetForState(state))) {
            setStateInternal(2);
            if (!mSettling) {
                mSettling = true;
                ViewCompat.postOnAnimation(child, mSettleRunnable);
            }
        } else {
            setStateInternal(state);
        }
    }

    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            View child = getView();
            if (child != null && mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(child, this);
            } else {
                mSettling = false;
                // A drag that caught the sheet on its way owns the state now.
                if (mState == 2) {
                    setStateInternal(mTargetState);
                }
            }
        }
    };

    private void setStateInternal(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        View child = getView();
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onStateChanged(child, state);
        }
    }

    private void dispatchOnSlide(View child) {
        int top = child.getTop();
        int collapsed = getCollapsedOffset();
        float offset;
        if (top > collapsed) {
            offset = mParentHeight == collapsed ? 0 : (float) (collapsed - top) / (mParentHeight - collapsed);
        } else {
            offset = collapsed == mExpandedOffset ? 1 : (float) (collapsed - top) / (collapsed - mExpandedOffset);
        }
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onSlide(child, offset);
        }
    }

    private final ViewDragHelper.Callback mDragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return mTouchOnHeader && child == getView();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(1);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(changedView);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            int collapsed = getCollapsedOffset();
            int state;
            if (Math.abs(yvel) > mDragHelper.getMinVelocity()) {
                // A fling goes one step in its direction.
                if (yvel < 0) {
                    state = top > collapsed ? 5 : 4;
                } else {
                    state = top < collapsed ? 5 : 6;
                }
            } else if (top < collapsed) {
                state = top - mExpandedOffset < collapsed - top ? 4 : 5;
            } else {
                state = top - collapsed < getDragLimit() - top ? 5 : 6;
            }
            startSettling(releasedChild, state);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return Math.max(mExpandedOffset, Math.min(top, getDragLimit()));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getDragLimit() - mExpandedOffset;
        }
    };
}
