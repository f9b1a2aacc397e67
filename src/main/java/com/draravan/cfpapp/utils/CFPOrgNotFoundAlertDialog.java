package com.draravan.cfpapp.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.draravan.cfpapp.R;

/**
 * Alert shown when a picked or linked organisation is not in the list or is no longer active.
 */
public class CFPOrgNotFoundAlertDialog {

    public static void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.org_not_found_title)
                .setMessage(R.string.org_not_found_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
