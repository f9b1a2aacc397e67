/*
 * Lets a component say whether it handled a forwarded activity result.
 */
package com.draravan.cfpapp.views;

import android.content.Intent;

public interface ActivityResultInterface {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
