package com.draravan.cfpapp.views.companies;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SimpleCursorAdapter;

import com.draravan.cfpapp.R;

/**
 * Lists one segment's filter values; each row's FilterItemName shows the value and is checked
 * while the row's is_selected is "true".
 */
public class CustomFilterListCursorAdapter extends SimpleCursorAdapter {

    public CustomFilterListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Stored as the text "true" or "false"; anything else reads as unselected.
        boolean isSelected = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_selected")));
        ((CheckedTextView) view.findViewById(R.id.FilterItemName)).setChecked(isSelected);
    }
}
