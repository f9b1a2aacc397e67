package com.draravan.cfpapp.views.applist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;

/**
 * Tells the user that this version is below the server's minimum, with the server's message, and
 * offers its update link. It is shown once per run: showing it sets the app-wide displayed flag.
 */
public class AppUpdateDialogFragment extends DialogFragment {

    private static final String TAG = "AppUpdateDialogFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ServerAppVersion caches the server's message and link under these keys.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        String message = sharedPreferences.getString("SP_MIN_APP_MESSAGE", "");
        final String link = sharedPreferences.getString("SP_MIN_APP_LINK", "");

        DraraVan.setAppNeedsUpdateDisplayed(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_update_title)
                .setMessage(TextUtils.isEmpty(message) ? getString(R.string.app_update_default_message) : message)
                .setPositiveButton(R.string.app_update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        if (TextUtils.isEmpty(link)) {
                            return;
                        }
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "No app can open the update link " + link, e);
                        }
                    }
                })
                .create();
    }
}
