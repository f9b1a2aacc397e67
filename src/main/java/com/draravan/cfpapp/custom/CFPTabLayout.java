package com.draravan.cfpapp.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * CFPTabLayout is a {@link TabLayout} that carries a flag telling whether tab selection
 * should be handled.
 */
public class  CFPTabLayout extends TabLayout {
    /**
     * True in every constructor. This class stores the flag but never reads it; callers decide
     * what it means.
     */
    private boolean mHandleSelection;

    public CFPTabLayout(Context context) {
        super(context);

        mHandleSelection = true;
    }

    public CFPTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHandleSelection = true;
    }

    public CFPTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandleSelection = true;
    }

    /**
     * Current value of the selection flag. It stays true unless setHandleSelection changes it.
     */
    public boolean isHandleSelection() {
        return mHandleSelection;
    }

    /**
     * Sets whether tab selection should be handled.
     *
     * @param handleSelection Whether to handle selection.
     */
    public void setHandleSelection(boolean handleSelection){
        mHandleSelection = handleSelection;
    }
}
