/*
 * Checks through the application's ContentResolver that a company inserted with only a name and
 * booth number is read back from its returned row URI with those values and with string flags for
 * active and favourite.
 */
package com.draravan.cfpapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerContentProviderTest {

    @Test
    public void insertedCompanyIsAnsweredBackWithItsDefaults() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "Acme Robotics");
        values.put("booth_number", "A1");

        // The insert returns the new row's own URI, so the query below reads only that row, not
        // the whole table.
        Uri uri = resolver.insert(Server.Companies.CONTENT_URI, values);

        try (Cursor cursor = resolver.query(uri, new String[]{"name", "booth_number", "is_active", "is_favorite"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Acme Robotics", cursor.getString(0));
            assertEquals("A1", cursor.getString(1));
            // Neither flag was put in the values, so these come from the table's defaults, read
            // back as the strings "true" and "false".
            assertEquals("true", cursor.getString(2));
            assertEquals("false", cursor.getString(3));
        }
    }
}
