/*
 * Decides whether the running app version meets a server-published minimum, falling back to the
 * last minimum saved in SharedPreferences. meetsMinAppVersion asks the network first through
 * getJSON and reads the cache only when that fails. Values that came from the network are written
 * back to SharedPreferences after a comparison. When neither source has data, or the comparison
 * throws, the check passes, so the app is never blocked for lack of data.
 */
package com.draravan.cfpapp.provider;

import android.content.SharedPreferences;
import android.util.Log;

import com.draravan.cfpapp.utils.ComparableVersion;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class ServerAppVersion {
    private String mUrl;
    private SharedPreferences mSp;
    /**
     * Holds whichever source ran last, network or cache; its three fields are read and written as
     * a set.
     */
    private AppVersionObj mParsedData = null;
    /**
     * Never reset, so after one network success getJSON keeps returning true even if later fetches
     * fail.
     */
    private boolean mRetrievedJSONSuccessfully = false;

    private static final String TAG = "ServerAppVersion";

    public ServerAppVersion(String url, SharedPreferences sp) {
        mUrl = url;
        mSp = sp;
    }

    /**
     * @param currentAppVersion the current app version name
     * @return if the current version meets or exceeds the minimum app version
     */
    public boolean meetsMinAppVersion(String currentAppVersion) {
        // Defaults to true: no data or a comparison error counts as meeting the minimum.
        Boolean result = true;

        // Short-circuits, so SharedPreferences is read only when the network fetch or parse
        // failed.
        if (getJSON() || loadCurrentValsFromSP()) {
            try {
                ComparableVersion currentVersion = new ComparableVersion(currentAppVersion);
                ComparableVersion minVersion = new ComparableVersion(mParsedData.minimumVersion);
                // A result of 0 or more means equal or newer, which meets the minimum.
                result  = (currentVersion.compareTo(minVersion) >= 0);

                // Only network data is written back; values just loaded from the cache are not
                // re-stored. This is skipped if the comparison threw.
                if (mRetrievedJSONSuccessfully) {
                    storeCurrentValsInSP();
                }
            } catch(Exception e) {
                Log.d(TAG, "Error encountered when comparing app version: " + e.toString());
            }
        } else {
            Log.d(TAG, "Skipping app version comparison due to lack of server or cached data.");
        }

        return result;
    }

    private boolean loadCurrentValsFromSP()
    {
        boolean dataAvailable = false;

        // Only the version key decides availability; a missing message or link becomes "".
        if (mSp.contains("SP_MIN_APP_VERSION")) {
            dataAvailable = true;

            if (mParsedData == null) {
                mParsedData = new AppVersionObj();
            }

            mParsedData.minimumVersion     = mSp.getString("SP_MIN_APP_VERSION", "");
            mParsedData.forcedUpdateMessage = mSp.getString("SP_MIN_APP_MESSAGE", "");
            mParsedData.updateLink          = mSp.getString("SP_MIN_APP_LINK", "");
        }

        return dataAvailable;
    }

    private void storeCurrentValsInSP() {
        SharedPreferences.Editor spe = mSp.edit();
        spe.putString("SP_MIN_APP_VERSION", mParsedData.minimumVersion);
        spe.putString("SP_MIN_APP_MESSAGE", mParsedData.forcedUpdateMessage);
        spe.putString("SP_MIN_APP_LINK", mParsedData.updateLink);
        // commit writes synchronously; its boolean result is ignored.
        spe.commit();
    }

    /**
     * Requires versions.android with all three string fields. A missing field throws after earlier
     * fields were already written into mParsedData, leaving the flag unchanged.
     */
    private boolean getJSON() {
        String result = connectAndRetrieve(mUrl);

        try {
            if (result.length() != 0) {
                JSONObject overallObj = new JSONObject(result);
                JSONObject androidObj = overallObj.getJSONObject("versions").getJSONObject("android");

                if (mParsedData == null) {
                    mParsedData = new AppVersionObj();
                }

                mParsedData.minimumVersion = androidObj.getString("minimumVersion");
                mParsedData.forcedUpdateMessage = androidObj.getString("forcedUpdateMessage");
                mParsedData.updateLink = androidObj.getString("updateLink");

                mRetrievedJSONSuccessfully = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error encountered when getting & parsing json object: " + e.toString());
        }

        return mRetrievedJSONSuccessfully;
    }

    /**
     * Same fetch as ServerApiLevel.connect, with 30-second connect and read timeouts, but it
     * installs no authenticator.
     */
    protected String connectAndRetrieve(String urlString) {
        String responseString = "";

        try {
            // No authenticator is set here; one installed elsewhere with Authenticator.setDefault
            // only answers challenges from the host of the request that installed it.
            URL url = new URL(urlString);
			/* Open connection */
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                responseString = convertStreamToString(in);
                in.close();
            } finally {
                urlConnection.disconnect();
            }
        } catch(Exception e) {
            // Failures are reported to Crashlytics, and the caller gets an empty string, which
            // getJSON treats as no data.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return responseString;
    }

    /**
     * Appends "\n" after every line and closes the passed stream; a read error keeps the partial
     * text.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * A plain holder filled by getJSON or loadCurrentValsFromSP and persisted by
     * storeCurrentValsInSP.
     */
    public static class AppVersionObj {
        public String minimumVersion;
        public String forcedUpdateMessage;
        public String updateLink;
    }
}
