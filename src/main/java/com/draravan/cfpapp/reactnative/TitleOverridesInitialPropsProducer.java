/*
 * Builds the JSON list of title overrides for the active fair, which React Native receives as
 * initial props. The query keeps rows whose fair_id matches the active fair's app ID and whose
 * android column equals "true". getInitialPropsForCursor turns each of those rows into one object
 * in a JSON array string.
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

public class TitleOverridesInitialPropsProducer implements STLInitialPropsProducerInterface {

    private static final String TAG = "TOVR_INTL_PROP_PRO";
    private enum STL_TITLE_OVERRIDE_FIELDS {
        ELEMENT("element"),
        VALUE("value"),
        EMPLOYER_VISIBLE("employerVisible"),
        STUDENT_VISIBLE("studentVisible"),
        IS_ACTIVE("isActive");

        private String mFieldName;

        STL_TITLE_OVERRIDE_FIELDS(String fieldName) {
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
        return Server.Title_Overrides.CONTENT_URI;
    }

    @Override
    public String[] getProjection() {
        return new String[]{"element",
                "value",
                "employer_visible",
                "student_visible",
                "is_active"};
    }

    @Override
    public String getSelectionClause() {
        // NOCASE binds only to the android comparison, so stored values such as "TRUE" or "True"
        // also match.
        return "fair_id = ? "
                + "AND android = ? "
                + "COLLATE NOCASE";
    }

    @Override
    public String[] getSelectionArgs() {
        // This filter compares fair_id with the fair's app ID string, not with the database id the
        // other two producers use. The two arguments fill the two placeholders in order.
        String activeFairAppId = ActiveFairAccessor.getInstance().getAppId();

        String[] selectionArgs = new String[]{activeFairAppId, "true"};

        return selectionArgs;
    }

    @Override
    public String getInitialPropsForCursor(Cursor data) {
        // The JSONArray that will hold our cursor data
        JSONArray titleOverrides = new JSONArray();

        // Serialize the cursor into Title Override models that we can iterate through
        ArrayList<CFPCursorModel> cursorModels = CFPCursorModel.getCursorModels(data);

        // Iterate through each Title Override and add to our JSON array
        if (cursorModels != null) {
            for (CFPCursorModel cursorModel : cursorModels) {
                // The object is added only after all its puts succeed, so a JSONException leaves
                // out just this override and the loop continues.
                try {
                    JSONObject boothTitleObject = new JSONObject();
                    boothTitleObject.put(STL_TITLE_OVERRIDE_FIELDS.ELEMENT.toString(), cursorModel.getString("element", null));
                    boothTitleObject.put(STL_TITLE_OVERRIDE_FIELDS.VALUE.toString(), cursorModel.getString("value", null));
                    // The visibility flags and is_active are read with getString, so they reach
                    // the JSON as strings. Any of them that comes back null is dropped as a key by
                    // JSONObject.put.
                    boothTitleObject.put(STL_TITLE_OVERRIDE_FIELDS.EMPLOYER_VISIBLE.toString(), cursorModel.getString("employer_visible", null));
                    boothTitleObject.put(STL_TITLE_OVERRIDE_FIELDS.STUDENT_VISIBLE.toString(), cursorModel.getString("student_visible", null));
                    boothTitleObject.put(STL_TITLE_OVERRIDE_FIELDS.IS_ACTIVE.toString(), cursorModel.getString("is_active", null));
                    titleOverrides.put(boothTitleObject);
                } catch (JSONException jsone) {
                    Log.d(TAG, "Title Override field is invalid: " + jsone.getMessage());
                }
            }
        }

        return titleOverrides.toString();
    }

    /**
     * A null sort order leaves the row order to the provider's default.
     */
    @Override
    public String getSortOrder() {
        return null;
    }
}
