package com.draravan.cfpapp.provider;

import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * CFPAmazonS3Client implements the CFPAmazonS3ClientInterface.
 */

public class CFPAmazonS3Client extends AmazonS3Client implements CFPAmazonS3ClientInterface {

    public static final String TAG = "CFPAmazonS3Client-";

    public CFPAmazonS3Client(BasicAWSCredentials basicAWSCredentials, ClientConfiguration clientConfiguration) {
        super(basicAWSCredentials, clientConfiguration);
        // Requests go to S3 dual-stack endpoints, which accept both IPv4 and IPv6.
        setS3ClientOptions(S3ClientOptions.builder().enableDualstack().build());
    }

    /**
     * Connect to an S3 bucket using the provided Amazon S3 configuration details and file name
     * @param config a populated Amazon S3 configuration to connect to the S3 bucket
     * @param fileName name of the file in the s3
     * @return String returned by s3 if the connection and retrieval is successful, empty otherwise
     * @throws AmazonS3Exception if something goes wrong with the connection to S3
     */
    @Override
    public String connectS3(final CFPAmazonS3Configuration config,
                            final String fileName) throws AmazonS3Exception {
        S3ObjectInputStream input = null;
        S3Object s3Object = null;
        String s3String = "";
        try {
            // The region is set on this client on every call, so it also applies to later requests
            // until it is changed.
            setRegion(Region.getRegion(config.getRegion()));
            s3Object = getObject(config.getBucket(), fileName);
            input = s3Object.getObjectContent();
            s3String = IOUtils.toString(input);
        } catch (AmazonS3Exception amazonS3Exception) {
            // S3 service errors reach the caller. Any other failure is only logged, and the method
            // returns "".
            throw amazonS3Exception;
        } catch (Exception e) {
            Log.w(TAG, "connectS3: " + e.getMessage());
        } finally {
            // The stream is closed before the object. A failed close is only logged and does not
            // change the returned string.
            InputStream stream = input;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.w(TAG, "connectS3: " + "Failed to close input stream.");
                }
            }
            if (s3Object != null) {
                try {
                    s3Object.close();
                } catch (IOException e) {
                    Log.w(TAG, "connectS3: " + "Failed to close s3 object.");
                }
            }
        }
        // An empty object also yields "", the same value returned after a logged failure.
        return s3String;
    }
}
