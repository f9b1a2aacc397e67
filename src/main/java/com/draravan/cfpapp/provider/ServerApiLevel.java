/*
 * Fetches one JSON document from the server and answers revision-level queries from it. getJSON
 * picks the S3 or web source from a build flag and parses the response into mJSONObject. After one
 * successful fetch, later getJSON calls reuse the cached object without going back to the network,
 * while a failed fetch is tried again on the next call. currentMobileAppRevLevel and
 * currentFairRevLevel both call getJSON first and return 0 when the fetch or the lookup fails.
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

public class ServerApiLevel {
    /**
     * Stays null until a fetch parses; a later failed parse throws before assignment, so a
     * previously parsed object is kept.
     */
    private JSONObject mJSONObject = null;
    private String  mConnectionString;
    /**
     * Once true it is never reset, so getJSON stops contacting the server for the life of this
     * instance.
     */
    private boolean mRetrievedJSONSuccess = false;

    private static final String TAG = "ServerApiLevel";

    public ServerApiLevel(String connectionString) {
        mConnectionString = connectionString;

    }

    /**
     * Returns the cached flag. A fetch is made only while no earlier fetch has succeeded.
     */
    public boolean getJSON()
    {
        //	      JSON ** Get Data ** from server
        if (!mRetrievedJSONSuccess)
        {
            // The source is fixed at build time; both branches set the same fields.
            if (BuildConfig.USE_S3) {
                getS3JSON();
            } else {
                getWebJSON();
            }
        }

        return mRetrievedJSONSuccess;
    }

    /**
     * Fetches unconditionally, ignoring the cached flag. An empty response leaves state untouched,
     * and a parse error is only logged.
     */
    public boolean getWebJSON() {
        String result = connect(mConnectionString);

        try {
            // connect returns an empty string on any failure, so empty means no data.
            if (result.length() != 0) {
                mJSONObject = new JSONObject(result);
                mRetrievedJSONSuccess = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error encountered when getting json object: " + e.toString());
        }

        return mRetrievedJSONSuccess;
    }

    /**
     * Same parsing as getWebJSON, but the text comes from the S3 provider.
     */
    public boolean getS3JSON() {
        String result = connectS3(mConnectionString);

        try {
            if (result.length() != 0) {
                mJSONObject = new JSONObject(result);
                mRetrievedJSONSuccess = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error encountered when getting json object: " + e.toString());
        }

        return mRetrievedJSONSuccess;
    }

    /*
       returns 0 if unable to get JSON from server
    */
    Integer currentMobileAppRevLevel()
    {
        // 0 doubles as the failure value, so callers cannot tell "no data" from a real revision of
        // 0.
        Integer  intRevLevel = 0;

        if (getJSON())
        {
            try
            {
                // getInt throws if the key is absent or not numeric; the catch below leaves 0.
                intRevLevel = mJSONObject.getInt("mobile_app_rev");
            }
            catch(Exception e)
            {
                Log.d(TAG, "Error encountered when getting Mobile App rev level: " + e.toString());
            }
        }
        else
        {
            Log.e(TAG, "Failure getting JSON.");
        }

        return intRevLevel;
    }

    /*
       returns 0 if unable to get JSON from server
    */
    Integer currentFairRevLevel(Integer fairID)
    {
        Integer  intRevLevel = 0;

        if (getJSON())
        {
            try
            {
                int      index;
                int      fairRevCnt;
                JSONArray fairRevs;
                JSONObject   jsonItem;


                // A missing fair_revs array throws and yields 0.
                fairRevs = mJSONObject.getJSONArray("fair_revs");
                fairRevCnt = fairRevs.length();
                for (index=0; index<fairRevCnt;index++) {

                    jsonItem =  fairRevs.getJSONObject(index);
                    // Linear search where the first matching fair_id wins. For example, with
                    // [{fair_id:3,fair_rev:7}], fairID 3 gives 7 and fairID 4 gives 0. A null
                    // fairID throws when unboxed and is caught, also giving 0.
                    if (jsonItem.getInt("fair_id") == fairID) {
                        intRevLevel = jsonItem.getInt("fair_rev");
                        break;
                    }

                }


            }
            catch(Exception e)
            {
                Log.d(TAG, "Error encountered when getting Mobile App rev level: " + e.toString());
            }
        }
        else
        {
            Log.e(TAG, "Failure getting JSON.");
        }

        return intRevLevel;
    }

    protected String connect(String urlString) {
        String responseString = "";

        try {
        final URL url = new URL(urlString);
		/* Authenticate with the server */
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Answering null for any other host keeps the ServerPathGen credentials to the
                // host of this URL.
                if (!url.getHost().equalsIgnoreCase(getRequestingHost())) {
                    return null;
                }
                return new PasswordAuthentication(ServerPathGen.getUser(), ServerPathGen.getPass().toCharArray());
            }
        });
		/* Open connection */
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // 30 seconds, bounding the connect phase and each read.
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);
        try {
            // getInputStream throws on connection failures and HTTP error statuses, which skips to
            // the outer catch and returns "".
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            responseString = convertStreamToString(in);
            in.close();
        } finally {
            urlConnection.disconnect();
        }
        } catch(Exception e) {
            // Any failure is reported to Crashlytics, and the caller sees an empty string.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return responseString;
    }

    protected String connectS3(String urlString) {
        return CFPAmazonS3ClientProvider.getInstance().connectS3(urlString);
    }

    /**
     * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n". A read
     * error keeps the text read so far.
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
                // Closes the caller's stream here, so the caller's own close is a second close.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
