// Stand-in for OneSignal 4.x (com.onesignal:OneSignal): one push notification, built from the
// payload given to OneSignal.receiveNotification / openNotification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    final String mTitle;
    final String mBody;
    private final String mLaunchURL;
    private final JSONObject mAdditionalData;

    /** Reads "title", "body", "launchURL" and the "additionalData" object (each optional). */
    OSNotification(JSONObject payload) {
        mTitle = payload.optString("title");
        mBody = payload.optString("body");
        mLaunchURL = payload.optString("launchURL", null);
        mAdditionalData = payload.optJSONObject("additionalData");
    }

    public String getLaunchURL() {
        return mLaunchURL;
    }

    public JSONObject getAdditionalData() {
        return mAdditionalData;
    }
}
