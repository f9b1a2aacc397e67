/*
 * Binds rows of a cursor of organizations to list item views. newView inflates the layout given to
 * the constructor and stores its four child views in a ViewHolder tag. bindView reads the name,
 * logo URL, distance, in-radius flag and upcoming-fair count from the current row and fills those
 * cached views. The distance label is shown only for in-radius rows with a non-negative distance,
 * and the fair count becomes a none, singular or plural string.
 */
package com.draravan.cfpapp.custom;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.utils.LocationUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class AppListSuggestedCursorAdapter extends SimpleCursorAdapter {


    /**
     * Layout resource id kept so newView can inflate the same layout the superclass was given.
     */
    private int mLayout;

    public AppListSuggestedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mLayout = layout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(mLayout, null);

        ViewHolder holder = new ViewHolder();
        holder.orgLogoDrawee = v.findViewById(R.id.logoDraweeView);
        holder.organizationNameTextView = v.findViewById(R.id.organizationNameTextView);
        holder.organizationDistanceTextView = v.findViewById(R.id.organizationDistanceTextView);
        holder.organizationNumUpcomingFairsTextView = v.findViewById(R.id.organizationEventNumberTextView);

        // The tag carries the holder, so bindView can reach the child views of reused rows without
        // repeating findViewById.
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Assumes every view passed here was created by newView, which sets this tag.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Column indices
        int nameIndex = cursor.getColumnIndex("name");
        // Indices are looked up by name on each bind, so the cursor must contain all five columns.
        int logoIndex = cursor.getColumnIndex("logo_url");
        int distanceIndex = cursor.getColumnIndex("distance");
        int isInRadiusIndex = cursor.getColumnIndex("in_radius");
        int numUpcomingFairIndex = cursor.getColumnIndex("num_upcoming_fairs");

        // Values of the current row
        int numUpcomingFairs = cursor.getInt(numUpcomingFairIndex);
        double distanceInMiles = cursor.getDouble(distanceIndex);

        holder.organizationNumUpcomingFairsTextView.setText(getUpcomingFairString(context, numUpcomingFairs));
        // For example, distance 2.5 with in_radius 1 shows the label, while distance -1 or
        // in_radius 0 hides it with GONE so it takes no space; both branches set visibility
        // because row views are recycled.
        if (cursor.getDouble(distanceIndex) >= 0 && cursor.getInt(isInRadiusIndex) == 1) {
            holder.organizationDistanceTextView.setVisibility(View.VISIBLE);
            holder.organizationDistanceTextView.setText(LocationUtils.getDistanceText(context, distanceInMiles));
        } else {
            holder.organizationDistanceTextView.setVisibility(View.GONE);
        }

        String orgName = cursor.getString(nameIndex);
        holder.organizationNameTextView.setText(orgName);

        // The raw URL string from the row goes straight to the drawee, which loads the image
        // itself.
        holder.orgLogoDrawee.setImageURI(cursor.getString(logoIndex));

    }

    /**
     * Picks the string by count: 3 formats upcoming_fairs with 3, 1 formats upcoming_fair, and 0
     * or any negative value gives no_upcoming_fairs without formatting.
     */
    private String getUpcomingFairString(Context context, int numberOfUpcomingFairs) {
        if (numberOfUpcomingFairs > 1) {
            return String.format(context.getString(R.string.upcoming_fairs), numberOfUpcomingFairs);
        } else if (numberOfUpcomingFairs == 1) {
            return String.format(context.getString(R.string.upcoming_fair), numberOfUpcomingFairs);
        } else {
            return context.getString(R.string.no_upcoming_fairs);
        }
    }


    /**
     * Holds the child views of one inflated row; being static, it keeps no reference to the
     * adapter.
     */
    private static class ViewHolder {
        SimpleDraweeView orgLogoDrawee;
        TextView organizationNameTextView;
        TextView organizationDistanceTextView;
        TextView organizationNumUpcomingFairsTextView;
    }
}
