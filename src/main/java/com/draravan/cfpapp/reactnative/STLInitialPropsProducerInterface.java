/*
 * Describes one content resolver query and how the Cursor it returns is turned into a JSON string.
 */
package com.draravan.cfpapp.reactnative;

import android.database.Cursor;
import android.net.Uri;

public interface STLInitialPropsProducerInterface {
    Uri getContentUri();
    String[] getProjection();
    String getSelectionClause();
    String[] getSelectionArgs();
    String getSortOrder();
    String getInitialPropsForCursor(Cursor data);
}
