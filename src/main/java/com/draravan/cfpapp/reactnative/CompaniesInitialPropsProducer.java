/*
 * Builds the JSON list of companies at the active fair that React Native receives as initial
 * props. getContentUri, getProjection, getSelectionClause, getSelectionArgs and getSortOrder
 * describe one content resolver query. getInitialPropsForCursor then turns the returned Cursor
 * into a JSON array string with one object per row. The clause and its arguments each read the
 * fair's feature flags from ActiveFairAccessor on their own, so those flags must not change
 * between the two calls, or the placeholder count and the argument count will differ.
 */
package com.draravan.cfpapp.reactnative;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.Server;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompaniesInitialPropsProducer implements STLInitialPropsProducerInterface {

    private static final String TAG = "COMP_INTL_PROP_PRO";
    /**
     * Each constant holds the JSON key it writes into a company object, and toString returns that
     * key.
     */
    private enum STL_COMPANY_FIELDS {
        FAIR_APP_ID("fairAppID"),
        APP_ID("appID"),
        NAME("name"),
        LOGO_URL("logoURL"),
        BOOTH("booth"),
        DAY_ATTENDING("dayAttending");


        private String mFieldName;

        STL_COMPANY_FIELDS(String fieldName) {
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
        return Server.Companies.CONTENT_URI;
    }

    @Override
    public String[] getProjection() {
        return new String[]{ "app_id",
        "name",
        "logo_path",
        "booth_number",
        "day_attending",
        "skip_the_line",
        "is_active"};
    }

    @Override
    public String getSelectionClause() {
        // If this is not an Exhibitor fair, then we want to filter by Skip the Line
        boolean resumeDropEnabled = ActiveFairAccessor.getInstance().resumeDropEnabled();
        boolean eventCheckInEnabled = ActiveFairAccessor.getInstance().eventCheckInEnabled();
        boolean boothCheckInEnabled = ActiveFairAccessor.getInstance().boothCheckInEnabled();
        // A fair counts as an exhibitor fair when any one of resume drop, event check-in or booth
        // check-in is enabled. Only fairs that are not exhibitor fairs get the extra skip_the_line
        // filter.
        boolean isExhibitorFair = resumeDropEnabled || eventCheckInEnabled || boothCheckInEnabled;
        String selectionClause = "fair_id = ? "
                + "AND is_active = ? ";
        if (!isExhibitorFair) {
            selectionClause = selectionClause + "AND skip_the_line = ? ";
        }
        // In SQLite, COLLATE binds to the operand just before it, so NOCASE affects only the last
        // comparison. That is skip_the_line for a non-exhibitor fair and is_active for an
        // exhibitor fair.
        selectionClause = selectionClause + "COLLATE NOCASE";

        return selectionClause;
    }

    @Override
    public String[] getSelectionArgs() {
        int fairDbId = ActiveFairAccessor.getInstance().getDBId();

        // If this is not an Exhibitor fair, then we want to filter by Skip the Line
        boolean resumeDropEnabled = ActiveFairAccessor.getInstance().resumeDropEnabled();
        boolean eventCheckInEnabled = ActiveFairAccessor.getInstance().eventCheckInEnabled();
        boolean boothCheckInEnabled = ActiveFairAccessor.getInstance().boothCheckInEnabled();
        boolean isExhibitorFair = resumeDropEnabled || eventCheckInEnabled || boothCheckInEnabled;
        String[] selectionArgs;
        // The arguments must line up with the placeholders built in getSelectionClause: two for an
        // exhibitor fair, three otherwise. For example, fair DB id 12 on a non-exhibitor fair
        // gives {"12", "true", "Yes"}.
        if (isExhibitorFair) {
            selectionArgs = new String[]{Integer.toString(fairDbId), "true"};
        } else {
            selectionArgs = new String[]{Integer.toString(fairDbId), "true", "Yes"};
        }
        return selectionArgs;
    }

    @Override
    public String getInitialPropsForCursor(Cursor data) {
        int activeFairAppId;

        // Every company object carries the active fair's app ID. A non-numeric value such as "abc"
        // is logged and replaced by -1. A null value makes requireNonNull throw
        // NullPointerException, which this catch does not handle, so it propagates to the caller.
        try {
            String appId = ActiveFairAccessor.getInstance().getAppId();
            Objects.requireNonNull(appId);
            activeFairAppId = Integer.parseInt(appId);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "Active Fair ID is invalid: " + ActiveFairAccessor.getInstance().getAppId());
            activeFairAppId = -1;
        }

        // The JSONArray that will hold our cursor data
        JSONArray companies = new JSONArray();

        // Serialize the cursor into Company models that we can iterate through
        ArrayList<CFPCursorModel> cursorModels = CFPCursorModel.getCursorModels(data);

        // Iterate through each Company and add to our JSON array
        if (cursorModels != null) {
            for (CFPCursorModel cursorModel : cursorModels) {
                try {

                    // The object is added to the array only after all its puts succeed. A
                    // JSONException therefore drops just this company, and the loop moves on to
                    // the next row.
                    JSONObject companyObject = new JSONObject();
                    companyObject.put(STL_COMPANY_FIELDS.FAIR_APP_ID.toString(), activeFairAppId);
                    companyObject.put(STL_COMPANY_FIELDS.APP_ID.toString(), cursorModel.getInteger("app_id", 0));
                    // When getString yields the null default, Android's JSONObject.put removes the
                    // key, so the object lacks that field instead of holding JSON null.
                    companyObject.put(STL_COMPANY_FIELDS.NAME.toString(), cursorModel.getString("name", null));
                    companyObject.put(STL_COMPANY_FIELDS.LOGO_URL.toString(), cursorModel.getString("logo_path", null));
                    companyObject.put(STL_COMPANY_FIELDS.BOOTH.toString(), cursorModel.getString("booth_number", null));
                    companyObject.put(STL_COMPANY_FIELDS.DAY_ATTENDING.toString(), cursorModel.getString("day_attending", null));
                    companies.put(companyObject);

                } catch (JSONException jsone) {
                    Log.d(TAG, "Company field is invalid: " + jsone.getMessage());
                }
            }
        }
        return companies.toString();
    }

    /**
     * A null sort order leaves the row order to the provider's default.
     */
    @Override
    public String getSortOrder() {
        return null;
    }
}
