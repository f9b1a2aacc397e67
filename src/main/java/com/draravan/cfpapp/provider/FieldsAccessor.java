/*
 * Caches the field definitions of the currently selected fair, read from the fields content
 * provider. The single instance is built when the class loads, and its constructor runs
 * loadFields. That call rebuilds three views of the same rows: a map by field name, the active
 * fields in sort_order order, and the active field names. Calling loadFields again assigns new
 * lists rather than updating the old ones, so references obtained earlier keep their old contents.
 */
package com.draravan.cfpapp.provider;

import android.database.Cursor;
import android.net.Uri;

import com.draravan.cfpapp.DraraVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * Singleton class will load, hold, and manage fields
 */
public class FieldsAccessor {
    private static FieldsAccessor privateInstance = new FieldsAccessor();

    private static final String TAG = "FieldsAccessor";

    private Map<String,FieldObject> mFields;
    private ArrayList<FieldObject> mActiveFields;
    private ArrayList<String> mSearchableFields;

    public static FieldsAccessor getInstance() {
        return privateInstance;
    }

    private FieldsAccessor() {
        mFields = new HashMap<>();
        mActiveFields = new ArrayList<FieldObject>();
        mSearchableFields = new ArrayList<String>();
        loadFields();
    }

    public String getFieldDisplayName(String fieldName) {
        return mFields.containsKey(fieldName) ? mFields.get(fieldName).displayName : "";
    }

    public boolean fieldIsActive(String fieldName) {
        // Only the exact text "true" counts as active. "TRUE", "1" or an unknown field name all
        // give false.
        return mFields.containsKey(fieldName) && mFields.get(fieldName).isActive.equals("true");
    }

    /**
     * Walks the HashMap keys, so names come out in hash order, not sort_order. getActiveFields is
     * the list that keeps sort_order.
     */
    private void generateSearchableFieldsArrayList(){
        mSearchableFields = new ArrayList<String>();
        for (String fieldName : mFields.keySet()){
            if(fieldIsActive(fieldName)){
                mSearchableFields.add(fieldName);
            }
        }
    }

    public ArrayList<String> getSearchableFields() {
        return mSearchableFields;
    }

    public ArrayList<FieldsAccessor.FieldObject> getActiveFields() {
        return mActiveFields;
    }

    /***
     * Load the fields into memory
     */
    public void loadFields() {
        // Uses fair ID 0 when no "selectedFairID" has been stored.
        Integer fairID = DraraVan.getAppContext()
                                       .getSharedPreferences(DraraVan.getSP(), 0)
                                       .getInt("selectedFairID", 0);
        Map<String,FieldObject> fields = new HashMap<String,FieldObject>();

        // Setup query
        Uri baseUri = Server.Fields.CONTENT_URI;
        String[] projection = new String[] {
                "field_name",
                "sort_order",
                "display_name",
                "is_active",
                "is_filterable",
                "filters_segment_title"
        };
        String mSelection = "fair_id = ?";
        String[] mSelectionArgs = {fairID.toString()};
        String sortOrder = "sort_order ASC";
        Cursor cursor = DraraVan.getAppContext().getContentResolver().query(
                baseUri,  // The content URI of the fields table
                projection,      // The columns to return for each row
                mSelection,                    // Selection criteria
                mSelectionArgs,                     // Selection criteria
                sortOrder);                    // The sort order for the returned rows

        // Loop through the cursor and store the fields, keeping track of the active ones.
        // If the query fails, the previously loaded fields are kept.
        if (cursor != null) {
            mActiveFields = new ArrayList<FieldObject>();
            int cursorCount = cursor.getCount();
            // With zero rows the loop never runs, and the map and both lists become empty.
            if (cursorCount != 0) cursor.moveToFirst();

            for (int i=0; i<cursorCount; i++) {
                FieldObject field = new FieldObject();
                field.fieldName = cursor.getString( cursor.getColumnIndex("field_name") );
                field.sortOrder = cursor.getString( cursor.getColumnIndex("sort_order") );
                field.displayName = cursor.getString( cursor.getColumnIndex("display_name") );
                field.isFilterable = cursor.getString( cursor.getColumnIndex("is_filterable") );
                field.filtersSegmentTitle = cursor.getString( cursor.getColumnIndex("filters_segment_title") );
                field.isActive = cursor.getString( cursor.getColumnIndex("is_active") );
                // A duplicate field_name keeps the later row in the map, while mActiveFields holds
                // every active row.
                fields.put(field.fieldName,field);
                if (field.isActive.equals("true")) mActiveFields.add(field);

                cursor.moveToNext();
            }
            cursor.close();
            // The map is replaced only after the cursor is fully read.
            // generateSearchableFieldsArrayList must run after this assignment because it reads
            // mFields.
            mFields = fields;
            generateSearchableFieldsArrayList();
        }
    }

    public class FieldObject {
        public String fieldName;
        public String sortOrder;
        public String displayName;
        public String isActive;
        public String isFilterable;
        public String filtersSegmentTitle;
    }
}
