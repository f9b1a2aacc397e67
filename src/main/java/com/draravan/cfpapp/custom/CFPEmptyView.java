/*
 * A full-size placeholder layout that shows an optional progress bar, icon, title, description and
 * button. Each constructor inflates empty_view into itself and caches its child views. The nested
 * builder collects settings and passes them to updateEmptyViewWithBuilder, which calls one setter
 * per part. Every setter shows its part for a non-empty value and sets it GONE otherwise, so
 * reapplying a builder also hides parts an earlier one showed. The builder holds its Context
 * weakly, and build() returns null once that Context is gone.
 */
package com.draravan.cfpapp.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.draravan.cfpapp.R;

import java.lang.ref.WeakReference;

public class CFPEmptyView extends RelativeLayout {

    private LinearLayout mContainerLinearLayout;
    private ImageView mIconImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private ProgressBar mProgressBar;
    private Button mButton;

    /**
     * Every constructor runs init, so the child view fields are set before any setter can be
     * called.
     */
    public CFPEmptyView(Context context) {
        super(context, null);
        init(context);
    }

    public CFPEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CFPEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CFPEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout's root as this view's first child, which is
     * why getChildAt(0) is taken as the container; the lookups then search within that container.
     */
    private void init(Context context) {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.empty_view, this, true);
        invalidate();

        mContainerLinearLayout = (LinearLayout) this.getChildAt(0);
        mIconImageView = (ImageView) mContainerLinearLayout.findViewById(R.id.emptyViewImageView);
        mTitleTextView = (TextView) mContainerLinearLayout.findViewById(R.id.emptyViewTitleTextView);
        mDescriptionTextView = (TextView) mContainerLinearLayout.findViewById(R.id.emptyViewDescriptionTextView);
        mProgressBar = (ProgressBar) mContainerLinearLayout.findViewById(R.id.emptyProgressBar);
        mButton = (Button) mContainerLinearLayout.findViewById(R.id.emptyViewButton);
    }

    /**
     * Builds the view and immediately applies the builder's settings; build() goes through this
     * constructor.
     */
    public CFPEmptyView(Context context, EmptyViewBuilder emptyViewBuilder) {
        super(context, null);
        init(context);
        updateEmptyViewWithBuilder(emptyViewBuilder);
    }

    /**
     * Reads every builder field, so unset ones fall to their defaults of false, null or 0, which
     * hide the matching parts.
     */
    public void updateEmptyViewWithBuilder(EmptyViewBuilder emptyViewBuilder) {
        this.setProgressBarVisible(emptyViewBuilder.shouldShowProgressBar());
        this.setIconDrawable(emptyViewBuilder.getDrawableId());
        this.setTitleText(emptyViewBuilder.getTitleText());
        this.setDescriptionText(emptyViewBuilder.getDescriptionText());
        this.setButton(emptyViewBuilder.getButtonText(), emptyViewBuilder.getButtonBackgroundColor(),
                emptyViewBuilder.getButtonTextColor(), emptyViewBuilder.getButtonClickListener());
    }

    /**
     * 0 is the builder's default when no drawable was set, and it hides the icon instead of
     * loading a resource.
     */
    public void setIconDrawable(int drawableId) {
        if (drawableId != 0) {
            mIconImageView.setVisibility(VISIBLE);
            mIconImageView.setImageResource(drawableId);
        } else {
            mIconImageView.setVisibility(GONE);
        }
    }

    public void setProgressBarVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(VISIBLE);
        } else {
            mProgressBar.setVisibility(GONE);
        }
    }

    public void setTitleText(String titleText) {
        if (TextUtils.isEmpty(titleText)) {
            mTitleTextView.setVisibility(GONE);
        } else {
            mTitleTextView.setVisibility(VISIBLE);
            mTitleTextView.setText(titleText);
        }
    }

    public void setDescriptionText(String descriptionText) {

        if (TextUtils.isEmpty(descriptionText)) {
            mDescriptionTextView.setVisibility(GONE);
        } else {
            mDescriptionTextView.setVisibility(VISIBLE);
            mDescriptionTextView.setText(descriptionText);
        }
    }


    /**
     * With empty text the button is only hidden; its earlier text, colors and listener stay set.
     * The background color is applied as a tint, so the button's own background drawable is kept
     * and recolored.
     */
    public void setButton(String buttonText, int buttonBackgroundColor, int buttonTextColor, View.OnClickListener onClickListener) {
        if (TextUtils.isEmpty(buttonText)) {
            mButton.setVisibility(GONE);
        } else {
            mButton.setVisibility(VISIBLE);
            mButton.setText(buttonText);
            ViewCompat.setBackgroundTintList(mButton, ColorStateList.valueOf(buttonBackgroundColor));
            mButton.setTextColor(buttonTextColor);
            mButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Chained setters only store values; nothing touches a view until build() or
     * updateEmptyViewWithBuilder reads them through the getters.
     */
    public static class EmptyViewBuilder {
        private boolean mShowProgressBar;
        private String mTitleText;
        private String mDescriptionText;
        private int mDrawableId;
        private String mButtonText;
        private int mButtonBackgroundColor;
        private int mButtonTextColor;
        private View.OnClickListener mButtonClickListener;
        /**
         * Only a weak reference to the Context is kept, so a builder held past its screen does not
         * keep that Context alive.
         */
        private WeakReference<Context> mContextWeakReference;

        public EmptyViewBuilder(Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        public EmptyViewBuilder setTitle(String title) {
            mTitleText = title;
            return this;
        }

        /**
         * Replaces every {REPLACE_NOUN} marker, e.g. "No {REPLACE_NOUN} yet" with noun "notes"
         * becomes "No notes yet"; a title without the marker is kept as is. title must be non-null
         * because contains is called on it.
         */
        public EmptyViewBuilder setTitleWithNounReplacement(String title, String noun) {
            if (title.contains("{REPLACE_NOUN}")) {
                mTitleText = title.replace("{REPLACE_NOUN}", noun);
            } else {
                mTitleText = title;
            }
            return this;
        }

        public EmptyViewBuilder showProgress(boolean showProgress) {
            mShowProgressBar = showProgress;
            return this;
        }

        public EmptyViewBuilder setDescription(String description) {
            mDescriptionText = description;
            return this;
        }

        /**
         * Same marker replacement as setTitleWithNounReplacement, applied to the description;
         * description must be non-null.
         */
        public EmptyViewBuilder setDescriptionWithNounReplacement(String description, String noun) {
            if (description.contains("{REPLACE_NOUN}")) {
                mDescriptionText = description.replace("{REPLACE_NOUN}", noun);
            } else {
                mDescriptionText = description;
            }
            return this;
        }

        public EmptyViewBuilder setDrawableResource(int drawableId) {
            mDrawableId = drawableId;
            return this;
        }

        /**
         * The colors are color values, not resource ids, and they are applied only when the text
         * is non-empty.
         */
        public EmptyViewBuilder setButton(String text, int backgroundColor, int textColor,
                                          View.OnClickListener listener) {
            mButtonText = text;
            mButtonBackgroundColor = backgroundColor;
            mButtonTextColor = textColor;
            mButtonClickListener = listener;
            return this;
        }

        public boolean shouldShowProgressBar() {
            return mShowProgressBar;
        }

        public String getTitleText() {
            return mTitleText;
        }

        public String getDescriptionText() {
            return mDescriptionText;
        }

        public int getDrawableId() {
            return mDrawableId;
        }

        public String getButtonText() {
            return mButtonText;
        }

        public int getButtonBackgroundColor() {
            return mButtonBackgroundColor;
        }

        public int getButtonTextColor() {
            return mButtonTextColor;
        }

        public View.OnClickListener getButtonClickListener() {
            return mButtonClickListener;
        }


        /**
         * Returns null if the Context has been garbage-collected, so callers must check the result
         * before adding the view.
         */
        public @Nullable CFPEmptyView build() {
            Context context = mContextWeakReference.get();
            if (context != null) {
                return new CFPEmptyView(context, this);
            } else {
                return null;
            }
        }
    }
}
