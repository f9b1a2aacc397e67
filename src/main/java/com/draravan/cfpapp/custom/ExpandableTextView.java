package com.draravan.cfpapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravan.cfpapp.R;

/**
 * Expects two child TextViews with ids innerTextView and expand_collapse. After setText, the
 * layout itself listens for clicks, so a tap anywhere in it toggles.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
        private static final String TAG = "ExpandableTextView";

        // Holds the textView that is initially visible but is able to expand
        TextView mDescriptionTextView;

        // Holds the two options - expand/collapse
        TextView mExpandCollapseButton;

        private boolean mRelayout = false;
        private boolean mCollapsed = true;

        // The number of lines before the text is collapsed
        private int mMaxCollapsedLines = 5;

        public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public ExpandableTextView(Context context, AttributeSet attrs) {
            super(context, attrs, 0);
            init();
        }

        public ExpandableTextView(Context context) {
            super(context);
            init();
        }

        /*
        *  Set maxlines to collapsed or expanded when the button has been clicked
        */
        @Override
        public void onClick(View v) {
            // Text that fits within mMaxCollapsedLines leaves the button GONE, so taps on short
            // text do nothing.
            if (mExpandCollapseButton.getVisibility() != View.VISIBLE) {
                return;
            }
            mCollapsed = !mCollapsed;
            mExpandCollapseButton.setText(mCollapsed ? R.string.fair_info_description_expand : R.string.fair_info_description_collapse);
            // Integer.MAX_VALUE lifts the line limit entirely when expanded.
            mDescriptionTextView.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        }

        /**
         * Set the visibility of the textViews based on if it needs expanding/collapsing.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Only re-evaluate the layout after new text has been set
            if (!mRelayout || getVisibility() == View.GONE) {
                // The cheap path runs for ordinary measures. mRelayout stays set while the view is
                // GONE, so the check still runs once it is shown.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Cleared first so later measure passes take the cheap path until the next setText.
            mRelayout = false;

            // Measure with the full text to count its lines
            mExpandCollapseButton.setVisibility(View.GONE);
            // Lift the limit so getLineCount reports the full text rather than the clamped count.
            mDescriptionTextView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Text fits, so the button stays GONE and this single measure already matches the
            // final layout.
            if (mDescriptionTextView.getLineCount() <= mMaxCollapsedLines) {
                return;
            }


            // Collapse long text
            if (mCollapsed) {
                // setText always resets mCollapsed to true, so long text starts clamped.
                mDescriptionTextView.setMaxLines(mMaxCollapsedLines);
            }

            // Set the visibility
            mExpandCollapseButton.setVisibility(View.VISIBLE);

            // Measure the option button
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Called by every constructor; it does nothing, and the child views are looked up lazily
         * in setText.
         */
        public void init() {

        }

        /**
         * Set views to appropriate variables
         * If they don't exist Log that they don't match the right id's
         */
        private void findViews() {
            mDescriptionTextView = (TextView) findViewById(R.id.innerTextView);
            mExpandCollapseButton = (TextView) findViewById(R.id.expand_collapse);
            if (mDescriptionTextView == null || mExpandCollapseButton == null) {
                Log.d(TAG, "Unable to locate inner views. Please ensure that the two textViews with the correct Identifiers are embedded within.");
            }
            // Registers the whole layout, not the button, as the click target.
            setOnClickListener(this);
        }

        /*
        * Pass in the text you want viewed with the correct expand and collapse buttons
        * If the text fits in less than the desired number of lines the buttons won't be shown
        */
        public void setText(final String text) {
            // Makes the next onMeasure recount lines for the new text.
            mRelayout = true;
            mCollapsed = true;

            if (mDescriptionTextView == null) {
                // Looked up on first use because the children are not attached while the
                // constructors run.
                findViews();
            }
            mExpandCollapseButton.setText(R.string.fair_info_description_expand);

            final String trimmedText = text.trim();
            mDescriptionTextView.setText(trimmedText);
            // Whitespace-only text hides the whole view, button included.
            setVisibility(trimmedText.length() == 0 ? View.GONE : View.VISIBLE);
        }

        public CharSequence getText() {
            // Returns an empty string before the first setText, because the child views are not
            // looked up until then.
            if (mDescriptionTextView == null) {
                return "";
            }
            return mDescriptionTextView.getText();
        }
    }
