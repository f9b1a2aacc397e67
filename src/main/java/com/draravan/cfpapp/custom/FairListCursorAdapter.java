/*
 * Binds fair rows from a cursor into list items. newView inflates the row layout once and caches
 * its child views in a ViewHolder stored as the view's tag. bindView then reads columns by name on
 * each bind to fill that holder. The date line is built from the start and end times through
 * TimeUtils, and the location and organization rows are hidden when empty. Logos show only while
 * the owning fragment still exists and asks for them.
 */
package com.draravan.cfpapp.custom;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.utils.TimeUtils;
import com.draravan.cfpapp.views.fairlist.FairListFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

/**
 * A custom cursor adapter used in the fairs list. Fairs may display
 * additional details depending on the values set in the cursor.
 */
public class FairListCursorAdapter extends SimpleCursorAdapter {

    /**
     * Layout resource inflated for every new row, since newView inflates it directly instead of
     * leaving that to the superclass.
     */
    private int mLayout;
    /**
     * Held weakly so the adapter does not keep the fragment alive; bindView treats a cleared
     * reference the same as logos being turned off.
     */
    private WeakReference<FairListFragment> fairListFragmentWeakReference;

    public FairListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, FairListFragment fairListFragment) {
        super(context, layout, c, from, to, flags);
        mLayout = layout;
        fairListFragmentWeakReference = new WeakReference<>(fairListFragment);
    }

    /**
     * Runs only when no recycled row is available, so the child lookups here keep findViewById out
     * of bindView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v;
        v = LayoutInflater.from(context).inflate(mLayout, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.fairLogoDrawee = v.findViewById(R.id.fairLogoDraweeView);
        viewHolder.fairTextLinearLayout = v.findViewById(R.id.fairTextLinearLayout);
        viewHolder.fairNameTextView = v.findViewById(R.id.fairName);
        viewHolder.fairOrganizationNameTextView = v.findViewById(R.id.fairOrganizationName);
        viewHolder.fairStartDateTextView = v.findViewById(R.id.fairStartDate);
        viewHolder.fairLocationTextView = v.findViewById(R.id.fairLocation);

        // bindView casts this tag back to ViewHolder, so every view it receives must have been
        // created by this method.
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Indexes are looked up by name on every bind; getColumnIndex returns -1 for a column the
        // cursor does not have.
        int fairNameIndex = cursor.getColumnIndex("name");
        int fairOrganizationNameIndex = cursor.getColumnIndex("org_name");
        int fairStartDateIndex = cursor.getColumnIndex("start_date");
        int fairEndDateIndex = cursor.getColumnIndex("end_date");
        cursor.getColumnIndex("formatted_time");
        int fairLocationIndex = cursor.getColumnIndex("location");
        int fairAddressIndex = cursor.getColumnIndex("address");
        int fairLogoUrlIndex = cursor.getColumnIndex("logo_url");

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String fairName = cursor.getString(fairNameIndex);
        viewHolder.fairNameTextView.setText(fairName);

        long fairStartDate = cursor.getLong(fairStartDateIndex);
        long fairEndDate = cursor.getLong(fairEndDateIndex);
        // Both the start and end longs go to TimeUtils, and its single string fills the view named
        // for the start date.
        String fairFormattedTime = TimeUtils.getAdjustedDateTimeString(fairStartDate, fairEndDate);
        viewHolder.fairStartDateTextView.setText(fairFormattedTime);

        // Address wins over location: the location column is used only when the address is null or
        // empty. For example, address "" and location "Hall B" shows "Hall B". If both are empty,
        // the row's location view is hidden.
        String fairAddress = cursor.getString(fairAddressIndex);
        if (TextUtils.isEmpty(fairAddress)) {
            fairAddress = cursor.getString(fairLocationIndex);
        }

        TextView fairLocationTextView = viewHolder.fairLocationTextView;
        if (TextUtils.isEmpty(fairAddress)) {
            fairLocationTextView.setVisibility(View.GONE);
        } else {
            fairLocationTextView.setText(fairAddress);
            fairLocationTextView.setVisibility(View.VISIBLE);
        }

        // VISIBLE is set again here because a recycled row may still be GONE from an earlier fair
        // with no organization.
        String fairOrganizationName = cursor.getString(fairOrganizationNameIndex);
        TextView fairOrganizationNameTextView = viewHolder.fairOrganizationNameTextView;
        if (TextUtils.isEmpty(fairOrganizationName)) {
            fairOrganizationNameTextView.setVisibility(View.GONE);
        } else {
            fairOrganizationNameTextView.setText(fairOrganizationName);
            fairOrganizationNameTextView.setVisibility(View.VISIBLE);
        }

        SimpleDraweeView fairLogoDrawee = viewHolder.fairLogoDrawee;
        // Logos show only when the fragment still exists and isShowFairLogos returns true;
        // otherwise the drawee is set GONE, and VISIBLE is reset each time for recycled rows.
        if (fairListFragmentWeakReference.get() != null && fairListFragmentWeakReference.get().isShowFairLogos()) {
            String fairLogoURL = cursor.getString(fairLogoUrlIndex);

            fairLogoDrawee.setImageURI(fairLogoURL);
            fairLogoDrawee.setVisibility(View.VISIBLE);
        } else {
            fairLogoDrawee.setVisibility(View.GONE);
        }
    }

    /**
     * Child views of one row, looked up once in newView and kept as that row's tag.
     */
    static class ViewHolder {

        public SimpleDraweeView fairLogoDrawee;
        public LinearLayout fairTextLinearLayout;
        public TextView fairNameTextView;
        public TextView fairOrganizationNameTextView;
        public TextView fairStartDateTextView;
        public TextView fairLocationTextView;
    }

}
