/*
 * Shared column constants: a missing-column index and integer booleans.
 */
package com.draravan.cfpapp.provider;

import android.provider.BaseColumns;

public interface CFPBaseColumns extends BaseColumns {
    int COLUMN_NOT_FOUND = -1;
    int INT_TRUE = 1;
    int INT_FALSE = 0;
}
