/*
 * Reads text files from S3 through a client wrapper, failing over between a primary and a
 * secondary bucket/region configuration. getInstance builds one shared instance whose private
 * constructor sets two fixed configurations, downloads a JSON credentials document over HTTPS and
 * builds the client from it. The public constructor instead takes the client, crash logger and
 * configurations directly. connectS3 reads from whichever configuration mUseSecondaryConfig
 * selects, and on an eligible S3 error flips that flag and retries once. The flip persists for
 * later calls.
 */
package com.draravan.cfpapp.provider;

import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.draravan.cfpapp.custom.CrashlyticsWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CFPAmazonS3ClientProvider {

    private static final String TAG = "CFPAmznS3ClientProvider";

    private CFPAmazonS3ClientInterface mAmazonS3Client;
    private static CFPAmazonS3ClientProvider sPrivateInstance;

    private CFPAmazonS3Configuration mPrimaryS3Configuration;
    private CFPAmazonS3Configuration mSecondaryS3Configuration;

    /**
     * False selects the primary configuration. connectS3 flips it on each fail-over and nothing
     * resets it, so once a fail-over happens every later call starts on the secondary until
     * another one flips it back.
     */
    private boolean mUseSecondaryConfig = false;

    private CrashlyticsWrapper mCrashlyticsWrapper;

    private CFPAmazonS3ClientProvider() {
        initializeAmazonS3Configs();

        mCrashlyticsWrapper = new CrashlyticsWrapper();

        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Keeps the SDK's own retrying to one extra attempt, so a failing bucket gives up quickly
        // and the primary/secondary switch in connectS3 takes over.
        clientConfiguration.setMaxErrorRetry(1);

        // Credentials are fetched from the remote S3 info file
        BasicAWSCredentials credentials = getCredentials(ServerPathGen.getCDNClientsPath(Server.DataType.S3_INFO));
        mAmazonS3Client = new CFPAmazonS3Client(credentials, clientConfiguration);
    }

    /**
     * Reads fields "a" and "s" as the access and secret keys. Any failure is logged and recorded
     * and leaves the keys as empty strings, including an empty download, where new JSONObject("")
     * throws. Credentials are still returned, so construction does not stop here.
     */
    private BasicAWSCredentials getCredentials(String url) {
        String aKey = "";
        String sKey = "";

        String s3jsonString = getRemoteString(url);

        try {
            JSONObject jsonObject = new JSONObject(s3jsonString);

            aKey = jsonObject.getString("a");
            sKey = jsonObject.getString("s");

        } catch (Exception e) {
            Log.e(TAG, "Error encountered retrieving keys from JSON");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return new BasicAWSCredentials(aKey, sKey);
    }

    /**
     * Uses 30-second connect and read timeouts. Any exception is logged and reported and an empty
     * string is returned. This covers a URL whose connection is not HTTPS, which fails the cast,
     * and an error status, where getInputStream throws. The finally block disconnects either way.
     */
    private String getRemoteString(String dataURL) {
        String json = "";
        try {
            URL url = new URL(dataURL);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                json = convertStreamToString(in);

                in.close();
            } finally {
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error encountered retrieving JSON");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return json;
    }

    /**
     * Rejoins the lines with "\n", so "a\r\nb" becomes "a\nb\n", with each line getting a trailing
     * newline. A read error keeps whatever was read so far, and the stream is closed here in every
     * case.
     */
    private String convertStreamToString(InputStream inputStream) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * @param cfpAmazonS3Configurations the first element is the primary, and the second element is the secondary
     */
    public CFPAmazonS3ClientProvider(CrashlyticsWrapper crashlyticsWrapper, CFPAmazonS3ClientInterface cfpAmazonS3Client, ArrayList<CFPAmazonS3Configuration> cfpAmazonS3Configurations) {
        // The list needs at least two entries or get(1) throws IndexOutOfBoundsException. Entries
        // beyond the second are ignored, and no credentials are fetched on this path.
        mCrashlyticsWrapper = crashlyticsWrapper;
        mAmazonS3Client = cfpAmazonS3Client;
        mPrimaryS3Configuration = cfpAmazonS3Configurations.get(0);
        mSecondaryS3Configuration = cfpAmazonS3Configurations.get(1);
    }

    private void initializeAmazonS3Configs() {
        mPrimaryS3Configuration = new CFPAmazonS3Configuration("DraraVan", "us-east-1");
        mSecondaryS3Configuration = new CFPAmazonS3Configuration("draravan-us-east-2", "us-east-2");
    }

    public static CFPAmazonS3ClientProvider getInstance() {
        if (sPrivateInstance == null) {
            sPrivateInstance = new CFPAmazonS3ClientProvider();
        }

        return sPrivateInstance;
    }

    private CFPAmazonS3Configuration getActiveS3Config() {
        if (!mUseSecondaryConfig) {
            return mPrimaryS3Configuration;
        }

        return mSecondaryS3Configuration;
    }

    private void toggleS3ConfigurationBeingUsed() {
        mUseSecondaryConfig = !mUseSecondaryConfig;
    }

    /**
     * Get a connection to AWS S3
     * this is intentionally a wrapper class to AmazonS3Client
     * we funnel calls through this wrapper because there is fail over functionality
     * assume everything is successful and if there is an exception then return empty string
     *
     * @param key the path of the file within AWS S3
     * @return Returns the contents of the file on S3 at the specific key
     * Returns empty string if key is invalid or doesn't exist within the bucket
     */

    public String connectS3(String key) {
        String key_string = "";

        try {
            // Example: a primary read throwing NoSuchKey is eligible, so the flag flips and the
            // same key is read from the secondary bucket. A code outside
            // CFPS3Exception.ERROR_CODES skips the retry and the empty string is returned.
            key_string = mAmazonS3Client.connectS3(getActiveS3Config(), key);
        } catch (AmazonS3Exception e) {

            if (CFPS3Exception.shouldS3ExceptionBeHandledForFailOver(e)) {
                try {
                    toggleS3ConfigurationBeingUsed();
                    key_string = mAmazonS3Client.connectS3(getActiveS3Config(), key);
                } catch (AmazonS3Exception e2) {

                    // Only a second eligible failure is reported, as a CRITICAL_FAILURE
                    // CFPS3Exception. The flag stays on the configuration that just failed.
                    if (CFPS3Exception.shouldS3ExceptionBeHandledForFailOver(e2)) {
                        CFPS3Exception cfpS3Exception = new CFPS3Exception(CFPS3Exception.ERROR_CODES.fromString(e2.getErrorCode()), CFPS3Exception.RESOLUTIONS.CRITICAL_FAILURE);
                        mCrashlyticsWrapper.logException(cfpS3Exception);
                    }
                }
            }
        }

        return key_string;
    }
}
