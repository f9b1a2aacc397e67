/*
 * Builds an ACTION_SENDTO email intent: the constructor creates the mailto intent, the setters
 * only store recipients, subject and a support-template body, and build() copies whichever of them
 * are set into the intent's extras. build() puts extras on the same intent instance each time and
 * returns that instance, so calling it twice gives back the same object.
 */
package com.draravan.cfpapp.custom;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

/**
 * A wrapper for email {@link Intent} that contains helper functions for inserting email address,
 * subject and body.
 * Once the intent is built, it can be passed into {@link android.app.Activity#startActivity(Intent)}
 * to trigger an {@link Intent#ACTION_SENDTO} activity.
 */
public class CFPEmailIntentBuilder {
    private Intent mIntent;
    private String[] mEmailRecipients;
    private String mEmailSubject;
    private String mEmailBody;

    public CFPEmailIntentBuilder() {
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        mIntent.setType("message/rfc822");
        // A bare mailto: data URI limits ACTION_SENDTO to apps that handle that scheme, while the
        // recipients themselves travel in EXTRA_EMAIL.
        mIntent.setData(Uri.parse("mailto:"));
        this.mIntent = mIntent;
    }


    public CFPEmailIntentBuilder setRecipients(String[] emailRecipients) {
        mEmailRecipients = emailRecipients;
        return this;
    }

    public CFPEmailIntentBuilder setEmailSubject(String emailSubject) {
        mEmailSubject = emailSubject;
        return this;
    }

    /**
     * Builds the body between two DO NOT DELETE marker lines, adding a labelled line for each
     * non-empty value checked below; for example an app name "CFP" with version "2.1" gives the
     * line "App: CFP (2.1)".
     */
    public CFPEmailIntentBuilder setTechnicalSupportEmailBody(String appName, String appVersion,
                                                              String orgName, String fairName,
                                                              String roleName) {
        String emailBody = "-------- DO NOT DELETE --------\n";

        if (!TextUtils.isEmpty(appName)) {
            emailBody += ("App: " + appName + " (" + appVersion + ")\n");
        }

        if (!TextUtils.isEmpty(appVersion)) {
            emailBody += ("Platform: Android (" + Build.VERSION.RELEASE + ")\n");
        }

        if (!TextUtils.isEmpty(orgName)) {
            emailBody +=("Org: " + orgName + "\n");
        }

        if (!TextUtils.isEmpty(fairName)) {
            emailBody += ("Fair: " + fairName + "\n");
        }

        if (!TextUtils.isEmpty((roleName))) {
            emailBody += "Role: " + roleName + "\n";
        }

        emailBody += "-------- DO NOT DELETE --------\n<Please tell us how we can help you below.>\n\n";

        mEmailBody = emailBody;
        return this;
    }

    public Intent build() {
        // Empty or missing fields are left out of the extras rather than put as empty values.
        if (mEmailRecipients != null && mEmailRecipients.length > 0) {
            mIntent.putExtra(Intent.EXTRA_EMAIL, mEmailRecipients);
        }
        if (!TextUtils.isEmpty(mEmailSubject)) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, mEmailSubject);
        }

        if (!TextUtils.isEmpty(mEmailBody)){
            mIntent.putExtra(Intent.EXTRA_TEXT, mEmailBody);
        }

        return mIntent;
    }

}
