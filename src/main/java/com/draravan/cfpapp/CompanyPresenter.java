package com.draravan.cfpapp;

import android.database.Cursor;
import android.text.TextUtils;

import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.TitleOverrides;

/**
 * Builds the one-line "day | booth" label shown under a company's name in the list, the details
 * header and the map sheet.
 */
public class CompanyPresenter {

    private static final String SEPARATOR = " | ";

    /**
     * Reads day_attending and booth_number from the cursor's current row.
     */
    public static String getCombinedDayAndBoothDisplayName(Cursor cursor, boolean isMultiDay) {
        return getCombinedDayAndBoothDisplayName(getString(cursor, "day_attending"),
                getString(cursor, "booth_number"), isMultiDay);
    }

    /**
     * The day is shown only for multi-day fairs. Each value is prefixed with its field's display
     * name when that field is active, e.g. "Day Monday | Booth 12". An empty booth shows the
     * (overridable) "booth not yet assigned" title instead.
     */
    public static String getCombinedDayAndBoothDisplayName(String dayAttending, String boothNumber, boolean isMultiDay) {
        String booth = TextUtils.isEmpty(boothNumber)
                ? TitleOverrides.getInstance().getTitle(R.string.company_booth_not_yet_assigned)
                : withDisplayName("booth_number", boothNumber);
        if (!isMultiDay || TextUtils.isEmpty(dayAttending)) {
            return booth;
        }
        String day = withDisplayName("day_attending", dayAttending);
        return TextUtils.isEmpty(booth) ? day : day + SEPARATOR + booth;
    }

    /**
     * The field is hidden when there is nothing to show (e.g. the title override is empty).
     */
    public static boolean shouldShowDayBoothField(String dayAndBooth) {
        return !TextUtils.isEmpty(dayAndBooth) && dayAndBooth.trim().length() > 0;
    }

    private static String withDisplayName(String fieldName, String value) {
        FieldsAccessor fields = FieldsAccessor.getInstance();
        String displayName = fields.getFieldDisplayName(fieldName);
        if (fields.fieldIsActive(fieldName) && !TextUtils.isEmpty(displayName)) {
            return displayName + " " + value;
        }
        return value;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
