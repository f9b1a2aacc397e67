// Stand-in for FloatingSearchView (com.arlib.floatingsearchview): a search bar (an EditText on a
// white bar) that reports each change of its text to the OnQueryChangeListener. Its hint is the
// layout's android:hint.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

public class FloatingSearchView extends FrameLayout {
    private OnQueryChangeListener mOnQueryChangeListener;
    private String mOldQuery = "";

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads the hint from android:hint, while the library's FloatingSearchView reads
        // it from its own floatingSearch_searchHint attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        CharSequence hint = a.getText(0);
        a.recycle();

        EditText queryView = new EditText(context);
        queryView.setHint(hint);
        queryView.setSingleLine(true);
        queryView.setBackgroundColor(Color.WHITE);
        queryView.setTextColor(Color.BLACK);
        queryView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        queryView.setGravity(Gravity.CENTER_VERTICAL);
        addView(queryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (!newQuery.equals(mOldQuery) && mOnQueryChangeListener != null) {
                    mOnQueryChangeListener.onSearchTextChanged(mOldQuery, newQuery);
                }
                mOldQuery = newQuery;
            }
        });
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        mOnQueryChangeListener = listener;
    }
}
