package com.draravan.cfpapp.provider;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Copies one cursor row into a map from column name to value. The row data stays usable after the
 * cursor closes and can be passed in a Parcel.
 */
public class CFPCursorModel implements Parcelable {
    private static final String TAG = "CFPCursorModel";

    private HashMap<String, Object> mColumnNameToValueMap;

    public CFPCursorModel() {
        this.mColumnNameToValueMap = new HashMap<>();
    }

    /**
     * Reads the map written by writeToParcel. All values must be Serializable; Integer, Float,
     * String, byte[] and null are.
     */
    public CFPCursorModel(Parcel in) {
        this.mColumnNameToValueMap = (HashMap<String, Object>) in.readSerializable();
    }

    /**
     * columnValues needs at least as many entries as columnNames. If a name appears twice, the
     * last value wins.
     */
    public CFPCursorModel(String[] columnNames, ArrayList<Object> columnValues) {
        this.mColumnNameToValueMap = new HashMap<>();

        for (int i = 0; i < columnNames.length; i++) {
            this.mColumnNameToValueMap.put(columnNames[i], columnValues.get(i));
        }
    }

    public CFPCursorModel(Cursor cursor) {
        mColumnNameToValueMap = new HashMap<>();

        // Copies only the row the cursor currently points at. A null or empty cursor, or one
        // before the first or after the last row, gives an empty map.
        if (cursor != null && cursor.getCount() > 0 && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {

            for (String columnName : cursor.getColumnNames()) {

                int columnIndex = cursor.getColumnIndex(columnName);

                int type = cursor.getType(columnIndex);

                switch (type) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        // Stored as Integer via getInt, the type getInteger checks for.
                        mColumnNameToValueMap.put(columnName, cursor.getInt(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        mColumnNameToValueMap.put(columnName, cursor.getBlob(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        mColumnNameToValueMap.put(columnName, cursor.getFloat(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        mColumnNameToValueMap.put(columnName, cursor.getString(columnIndex));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        // The key is kept with a null value. getString then returns the default
                        // without logging, while getInteger and getBoolean log a type error.
                        mColumnNameToValueMap.put(columnName, null);
                        break;
                    default:
                        Log.e(TAG, "CFPCursorModel: Unsupported Column DataType - " + type);
                        break;
                }
            }
        } else {
            Log.e(TAG, "CFPCursorModel: Cursor is null, empty, or is on an invalid index (before or after)");
        }
    }

    /**
     * Transforms a {@link Cursor} into an ArrayList<CFPCursorModel>
     *
     * @param cursor the cursor to transform
     * @return a list of objects that is used to represent the cursor itself
     */
    public static ArrayList<CFPCursorModel> getCursorModels(Cursor cursor) {
        ArrayList<CFPCursorModel> cfpCursorModels = new ArrayList<>();

        // Walks every row from the first one, then moves back to the first row so the caller can
        // read the cursor again. The cursor is not closed. A null or empty cursor gives an empty
        // list.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CFPCursorModel cfpCursorModel = new CFPCursorModel(cursor);
                cfpCursorModels.add(cfpCursorModel);

                cursor.moveToNext();
            }

            cursor.moveToFirst();
        }

        return cfpCursorModels;
    }

    /**
     * Gets the string value of the column that we are interested in from the cursor object
     *
     * @param columnName   the column name
     * @param defaultValue the default value to use as a fall back
     * @return the string value of the column to return
     */
    public String getString(String columnName, String defaultValue) {
        if (this.mColumnNameToValueMap.containsKey(columnName)) {

            if (this.mColumnNameToValueMap.get(columnName) instanceof String) {
                return String.valueOf(this.mColumnNameToValueMap.get(columnName));

            } else if (this.mColumnNameToValueMap.get(columnName) != null) {
                Log.e(TAG, "getString: Cannot call getString on a non-string column: " + columnName);
            }

        } else {
            Log.e(TAG, "getString: Cursor does not have column name:" + columnName);
        }

        return defaultValue;
    }

    /**
     * Gets the integer value of the column that we are interested in from the cursor object
     *
     * @param columnName   the column name
     * @param defaultValue the default value to use as a fall back
     * @return the integer value of the column to return
     */
    public int getInteger(String columnName, int defaultValue) {

        if (this.mColumnNameToValueMap.containsKey(columnName)) {

            // Only an Integer value matches. A FLOAT column or a numeric string returns the
            // default.
            if (this.mColumnNameToValueMap.get(columnName) instanceof Integer) {
                return (int) this.mColumnNameToValueMap.get(columnName);

            } else {
                Log.e(TAG, "getInteger: Cannot call getInteger on a non-Integer column: " + columnName);
            }

        } else {
            Log.e(TAG, "getInteger: Cursor does not have column name:" + columnName);
        }

        return defaultValue;
    }

    /**
     * Gets the boolean value of the column that we are interested in from cursor object
     *
     * @param columnName   the column name
     * @param defaultValue the default value to use as a fall back
     * @return the boolean value of the column to return
     */
    public boolean getBoolean(String columnName, boolean defaultValue) {

        if (this.mColumnNameToValueMap.containsKey(columnName)) {
            Object someObject = this.mColumnNameToValueMap.get(columnName);
            // Accepts only the exact strings "true" and "false". An INTEGER 1 or 0 column returns
            // the default.
            if (someObject instanceof String && (someObject.equals("true") || someObject.equals("false"))) {
                return Boolean.parseBoolean(this.mColumnNameToValueMap.get(columnName).toString());
            } else {
                Log.e(TAG, "getBoolean: Cannot call getBoolean on a non-boolean column: " + columnName);
            }

        } else {
            Log.e(TAG, "getBoolean: Cursor does not have column name:" + columnName);
        }

        return defaultValue;
    }

    @Override
    public boolean equals(Object someObject) {
        if (this == someObject) {
            return true;
        }

        if (someObject == null || getClass() != someObject.getClass()) {
            return false;
        }

        CFPCursorModel that = (CFPCursorModel) someObject;

        // Compares the maps. byte[] values are compared by reference, so two models holding blobs
        // are equal only when they share the same array.
        return mColumnNameToValueMap != null ? mColumnNameToValueMap.equals(that.mColumnNameToValueMap) : that.mColumnNameToValueMap == null;
    }

    @Override
    public int hashCode() {
        return mColumnNameToValueMap != null ? mColumnNameToValueMap.hashCode() : 0;
    }

    public static final Creator<CFPCursorModel> CREATOR = new Creator<CFPCursorModel>() {
        @Override
        public CFPCursorModel createFromParcel(Parcel in) {
            return new CFPCursorModel(in);
        }

        @Override
        public CFPCursorModel[] newArray(int size) {
            return new CFPCursorModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the whole HashMap. This must stay paired with readSerializable in the Parcel
        // constructor.
        parcel.writeSerializable(mColumnNameToValueMap);
    }

    @Override
    public String toString() {
        return mColumnNameToValueMap.toString();
    }
}
