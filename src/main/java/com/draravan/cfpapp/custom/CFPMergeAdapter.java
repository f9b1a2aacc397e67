/*
 * A MergeAdapter that also records the active flag given for each view or adapter when it is added
 * or toggled, so callers can query it through isActive.
 */
package com.draravan.cfpapp.custom;

import android.view.View;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;

import java.util.WeakHashMap;

public class CFPMergeAdapter extends MergeAdapter {

    /**
     * Weak keys let entries drop once a view or adapter is garbage-collected; addAdapter records
     * adapters as active.
     */
    private WeakHashMap<Object, Boolean> mIsActiveViews = new WeakHashMap<>();


    @Override
    public void setActive(View v, boolean flag) {
        super.setActive(v, flag);
        mIsActiveViews.put(v, flag);
    }

    @Override
    public void setActive(ListAdapter adapter, boolean flag) {
        super.setActive(adapter, flag);
        mIsActiveViews.put(adapter, flag);
    }

    @Override
    public void addView(View v, boolean active) {
        super.addView(v, active);
        mIsActiveViews.put(v, active);
    }

    @Override
    public void addAdapter(ListAdapter adapter) {
        super.addAdapter(adapter);
        mIsActiveViews.put(adapter, true);
    }

    public boolean isActive(Object viewOrAdapter) {
        return mIsActiveViews.get(viewOrAdapter);
    }


}
