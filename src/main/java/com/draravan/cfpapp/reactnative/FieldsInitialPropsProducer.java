/*
 * Builds the JSON list of filter field definitions for the active fair, which React Native
 * receives as initial props. The query methods select rows from the fields table by the fair's
 * database id only. getInitialPropsForCursor turns each returned row into one object in a JSON
 * array string. Inactive fields are not filtered out; isActive is passed through so the consumer
 * can decide.
 */
package com.draravan.cfpapp.reactnative;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.Server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldsInitialPropsProducer implements STLInitialPropsProducerInterface {

    private static final String TAG = "FLDS_INTL_PROP_PRO";
    private enum STL_FIELD_FIELDS {
        CATCH_ALL("catchAll"),
        DISPLAY_NAME("displayName"),
        FIELD_NAME("fieldName"),
        FILTERS_SEGMENT_TITLE("filtersSegmentTitle"),
        IS_ACTIVE("isActive"),
        IS_FILTERABLE("isFilterable"),
        SORT_ORDER("sortOrder");

        private String mFieldName;

        STL_FIELD_FIELDS(String fieldName) {
            mFieldName = fieldName;
        }

        /**
         * the string that will be used to represent this value in the JSON object
         * passed to React Native
         * @return the fieldName
         */
        @Override
        public String toString() { return mFieldName; }
    }

    @Override
    public Uri getContentUri() {
        return Server.Fields.CONTENT_URI;
    }

    @Override
    public String[] getProjection() {
        return new String[]{"display_name",
                "field_name",
                "filters_segment_title",
                "is_active",
                "is_filterable",
                "sort_order"};
    }

    @Override
    public String getSelectionClause() {
        // There is a single placeholder, filled by the single argument from getSelectionArgs, and
        // NOCASE applies to this fair_id comparison.
        return "fair_id = ? COLLATE NOCASE";
    }

    @Override
    public String[] getSelectionArgs() {
        int fairDbId = ActiveFairAccessor.getInstance().getDBId();

        // For example, DB id 7 gives {"7"}.
        String[] selectionArgs = new String[]{Integer.toString(fairDbId)};
        return selectionArgs;
    }

    @Override
    public String getInitialPropsForCursor(Cursor data) {
        // The JSONArray that will hold our cursor data
        JSONArray fields = new JSONArray();

        // Serialize the cursor into Field models that we can iterate through
        ArrayList<CFPCursorModel> cursorModels = CFPCursorModel.getCursorModels(data);

        // Iterate through each Field and add to our JSON array
        if (cursorModels != null) {
            for (CFPCursorModel cursorModel : cursorModels) {
                // The object joins the array only after every put succeeds, so a JSONException
                // skips just this field row.
                try {
                    JSONObject fieldsObject = new JSONObject();
                    fieldsObject.put(STL_FIELD_FIELDS.CATCH_ALL.toString(), ""); // For Filter Search purposes, it mimics type any because we search for all fields
                    fieldsObject.put(STL_FIELD_FIELDS.DISPLAY_NAME.toString(), cursorModel.getString("display_name", null));
                    fieldsObject.put(STL_FIELD_FIELDS.FIELD_NAME.toString(), cursorModel.getString("field_name", null));
                    fieldsObject.put(STL_FIELD_FIELDS.FILTERS_SEGMENT_TITLE.toString(), cursorModel.getString("filters_segment_title", null));
                    // is_active and is_filterable are read with getString, so they reach the JSON
                    // as strings rather than booleans. A null result drops the key, because
                    // Android's JSONObject.put removes names mapped to null.
                    fieldsObject.put(STL_FIELD_FIELDS.IS_ACTIVE.toString(), cursorModel.getString("is_active", null));
                    fieldsObject.put(STL_FIELD_FIELDS.IS_FILTERABLE.toString(), cursorModel.getString("is_filterable", null));
                    // sort_order is read as an integer, with 0 passed as the default.
                    fieldsObject.put(STL_FIELD_FIELDS.SORT_ORDER.toString(), cursorModel.getInteger("sort_order", 0));
                    fields.put(fieldsObject);
                } catch (JSONException jsone) {
                    Log.d(TAG, "Field field is invalid: " + jsone.getMessage());
                }
            }
        }
        return fields.toString();
    }

    /**
     * A null sort order leaves the row order to the provider's default.
     */
    @Override
    public String getSortOrder() {
        return null;
    }
}
