/*
 * Fetches a JSON description of the mobile apps and keeps it for later lookups. getMobileAppJSON
 * picks the source by build flag. getS3JSON reads it through the shared S3 client and keeps both
 * the "mobile_apps" array and its first element. getWebJSON downloads it over HTTP with the
 * credentials from ServerPathGen and keeps the whole body as the object. The retrieve methods read
 * only this stored state, so one of the get methods must succeed first.
 */
package com.draravan.cfpapp.provider;

import android.util.Log;

import com.draravan.cfpapp.BuildConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMobileApp {
    private static final String TAG = "ServerMobileApp";

    private JSONArray mMobileAppsJsonArray = null;
    private JSONObject mJSONObject = null;
    /**
     * Set once a fetch parses and never cleared, so after one success, later failed fetches still
     * report true and the older JSON stays in use.
     */
    private boolean mRetrievedJSON = false;

    public boolean getMobileAppJSON(String mobileAppJSONPath) {
        // The return values of both calls are ignored; the result is read from the field they set.
        if (BuildConfig.USE_S3) {
            // Get mobile app list from S3
            getS3JSON(mobileAppJSONPath);
        } else {
            // Get mobile app list from web server
            getWebJSON(mobileAppJSONPath);
        }
        return mRetrievedJSON;
    }

    public boolean getWebJSON(String mobileAppJSONPath) {
        String connectionResult = connect(mobileAppJSONPath);

        try {
            // connect returns an empty string on any failure, which leaves the flag and stored
            // object unchanged.
            if (connectionResult.length() != 0) {
                mJSONObject = new JSONObject(connectionResult);

                mRetrievedJSON = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error encountered when getting mobile app json object: " + e.toString());
        }
        return mRetrievedJSON;
    }


    public boolean getS3JSON(String mobileAppJSONPath) {
        String connectionResult = connectS3(mobileAppJSONPath);

        try {
            // An empty "mobile_apps" array makes getJSONObject(0) throw; the exception is
            // recorded, but the array field has already been replaced.
            if (connectionResult.length() != 0) {
                JSONObject rootObject = new JSONObject(connectionResult);

                mMobileAppsJsonArray = rootObject.getJSONArray("mobile_apps");

                // NOTE: Assumes the "mobile_apps" array always has at least one object.
                mJSONObject = mMobileAppsJsonArray.getJSONObject(0);
                mRetrievedJSON = true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Error encountered when getting mobile app json object: " + e.toString());
        }
        return mRetrievedJSON;
    }

    // Returns the mobile apps JSONArray, or null if no JSON was retrieved.
    public JSONArray retrieveJSONArray() {
        JSONArray jsonArray = null;
        if (mRetrievedJSON) {
            // Only getS3JSON fills this array, so after web fetches alone this returns null even
            // though the flag is set.
            jsonArray = mMobileAppsJsonArray;
        }
        return jsonArray;
    }

    // Retrieves a sub array of the mobile app json object. Returns the subJSONArray, or null
    // if no JSON was retrieved or subObjectName is not valid.
    public JSONArray retrieveSubObjectJSONArray(String subObjectName) {
        JSONArray subJSONArray = null;
        if (mRetrievedJSON) {
            try {
                // A missing key, or a value that is not an array, throws and leaves the result
                // null.
                subJSONArray = mJSONObject.getJSONArray(subObjectName);
            } catch (Exception e) {
                Log.e(TAG, "Error encountered when extracting " + subObjectName + " sub object json array: " + e.toString());
            }
        } else {
            Log.w(TAG, "Warning: retrieveFairJSONArray called without a successful getMobileAppJson call");
        }
        return subJSONArray;
    }

    protected String connectS3(String path) {
        return CFPAmazonS3ClientProvider.getInstance().connectS3(path);
    }

    protected String connect(String jsonUrl) {
        HttpURLConnection urlConnection = null;
        String result = "";
        try {
            final URL url = new URL(jsonUrl);
            // setDefault replaces the process-wide authenticator, so these credentials are only
            // given to challenges from this request's host.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (!url.getHost().equalsIgnoreCase(getRequestingHost())) {
                        return null;
                    }
                    return new PasswordAuthentication(ServerPathGen.getUser(),
                            ServerPathGen.getPass().toCharArray());
                }
            });
            urlConnection = (HttpURLConnection) url.openConnection();
            // Waits up to 30 s to connect and up to 30 s for each read.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(urlConnection.getInputStream());
                result = convertStreamToString(in);
                in.close();
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Any failure is reported to Crashlytics and returns the empty string, including
            // timeouts and HTTP error statuses that make getInputStream throw.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    //Converts the InputStreams into Strings
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so non-empty output always ends with \n.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error discards the partial text, so callers get an empty string and treat it
            // as no data.
            sb.setLength(0);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
