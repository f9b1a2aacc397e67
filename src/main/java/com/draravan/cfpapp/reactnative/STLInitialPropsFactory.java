package com.draravan.cfpapp.reactnative;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.draravan.cfpapp.DraraVan;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Picks the producer for a props type, runs its query through the app's ContentResolver and
 * returns the producer's JSON string.
 */
public class STLInitialPropsFactory {

    private static final String TAG = "STL_INTL_PROPS_FACT";
    public enum InitialPropsType {
        COMPANIES, TITLE_OVERRIDES, FIELDS
    }

    /**
     * Get the initial props for the specified InitialPropsType
     * @param type which InitialPropsType we want to query for
     * @return the requested InitialProps as a JSON string
     */
    public String getInitialPropsForType(InitialPropsType type){
        STLInitialPropsProducerInterface initialPropsProducer = null;

        /*
         Get the InitialPropProducer for the specified type and then call getInitialPropsForCursor with
         the result of the fetch for the specified producer
         */
        switch (type) {
            case COMPANIES:
                initialPropsProducer = new CompaniesInitialPropsProducer();
                break;
            case TITLE_OVERRIDES:
                initialPropsProducer = new TitleOverridesInitialPropsProducer();
                break;
            case FIELDS:
                initialPropsProducer = new FieldsInitialPropsProducer();
                break;
            // Reached only for an enum constant added without a case here; a null type throws
            // before any case is tested.
            default:
                String errMessage = "Error: Invalid type " + type + " when generating initial props.";
                Log.e(TAG, errMessage);
                FirebaseCrashlytics.getInstance().recordException(new Exception(errMessage));
                break;
        }
        // Returns null, not "[]", when no producer matched, so callers must handle both.
        return initialPropsProducer != null ? initialPropsProducer.getInitialPropsForCursor(fetchDataForProducer(initialPropsProducer)) : null;
    }

    /**
     * Fetch Cursor data for a specified STLInitialPropsProducerInterface
     * @param producer the producer that translates the cursor data to a JSON Array string
     * @return a Cursor for the specified producer
     */
    private Cursor fetchDataForProducer(STLInitialPropsProducerInterface producer) {
        ContentResolver resolver = DraraVan.getAppContext().getContentResolver();
        // Arguments map in order to uri, projection, selection, selectionArgs and sortOrder; each
        // producer must keep its clause and args consistent.
        Cursor cursor = resolver.query(producer.getContentUri(),
                producer.getProjection(),
                producer.getSelectionClause(),
                producer.getSelectionArgs(),
                producer.getSortOrder());

        return cursor;
    }
}
