/*
 * Binds each announcement row's message and date text, and shows announcements not yet viewed in
 * bold. bindView finds columns by name, so the cursor must include message, visible_date_string
 * and has_been_viewed.
 */
package com.draravan.cfpapp.views.announcementsTwitter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.draravan.cfpapp.R;

public class CustomAnnouncementsListAdapter extends SimpleCursorAdapter {
    private static final String TAG = "CustomAnnouncementsListAdapter";
    private int layout;
    private Cursor cursor;

    public CustomAnnouncementsListAdapter(Context context, int layout, Cursor c,
                                          String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.layout = layout;
        this.cursor = c;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {

        int messageColumnIndex = c.getColumnIndex("message");
        int visibleDateStringColumnIndex = c.getColumnIndex("visible_date_string");
        int hasBeenViewedColumnIndex = c.getColumnIndex("has_been_viewed");

        // Set the view contents
        String message = c.getString(messageColumnIndex);
        String visibleDateString = c.getString(visibleDateStringColumnIndex);
        // Boolean.valueOf is true only for "true" in any letter case, so a null or other value
        // counts as unviewed and is shown bold.
        final boolean hasBeenViewed = Boolean.valueOf(c.getString(hasBeenViewedColumnIndex));

        final TextView messageTextView = (TextView)v.findViewById(R.id.message);
        messageTextView.setText(message);
        final TextView visibleDateTextView = (TextView)v.findViewById(R.id.visibleDate);
        visibleDateTextView.setText(visibleDateString);

        // Both typefaces are set in each branch because list rows are reused and would otherwise
        // keep the previous row's style.
        if (hasBeenViewed) {
            messageTextView.setTypeface(null, Typeface.NORMAL);
            visibleDateTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            messageTextView.setTypeface(null, Typeface.BOLD);
            visibleDateTextView.setTypeface(null, Typeface.BOLD);
        }

    }

    // Disable click listener makes items static
    @Override
    public boolean isEnabled(int position) {
        // Returning false for each position makes rows non-clickable.
        return false;
    }

}
