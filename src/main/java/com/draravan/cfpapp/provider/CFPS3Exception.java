/*
 * Lists the S3 error codes that make the provider fail over. It wraps a failed retry as an
 * exception whose message combines code and resolution, e.g. "S3 Exception occurred with Type
 * NoSuchKey with Resolution CRITICAL FAILURE".
 */
package com.draravan.cfpapp.provider;

import com.amazonaws.services.s3.model.AmazonS3Exception;

public class CFPS3Exception extends Exception {

    /**
     * S3 error codes that trigger fail over to the secondary configuration
     */
    public enum ERROR_CODES {
        INTERNAL_ERROR("InternalError"),
        NO_SUCH_BUCKET("NoSuchBucket"),
        NO_SUCH_KEY("NoSuchKey"),
        NO_SUCH_BUCKET_POLICY("NoSuchBucketPolicy"),
        SERVICE_UNAVAILABLE("ServiceUnavailable"),
        SLOWDOWN("SlowDown");

        private String mErrorCode;

        ERROR_CODES(String errorCode) {
            mErrorCode = errorCode;
        }

        public String getErrorCode() {
            return mErrorCode;
        }

        @Override
        public String toString() {
            return mErrorCode;
        }

        /**
         * Matches case-insensitively, so "nosuchkey" gives NO_SUCH_KEY. An unknown or null code
         * returns null, which shouldS3ExceptionBeHandledForFailOver treats as not eligible.
         */
        public static ERROR_CODES fromString(String errorCodeStr) {
            for (ERROR_CODES val : ERROR_CODES.values()) {
                if (val.getErrorCode().equalsIgnoreCase(errorCodeStr)) {
                    return val;
                }
            }
            return null;
        }
    }

    public enum RESOLUTIONS {
        CRITICAL_FAILURE("CRITICAL FAILURE");

        private String mResolution;

        RESOLUTIONS(String resolution) {
            mResolution = resolution;
        }

        public String getResolution() {
            return mResolution;
        }

        @Override
        public String toString() {
            return mResolution;
        }
    }

    public CFPS3Exception(ERROR_CODES errorCode, RESOLUTIONS resolution) {
        // Both enums override toString, so the message shows the S3 code string and "CRITICAL
        // FAILURE" rather than constant names. A null errorCode prints as "null".
        super("S3 Exception occurred with Type " + errorCode + " with Resolution " + resolution);
    }

    public static boolean shouldS3ExceptionBeHandledForFailOver(AmazonS3Exception amazonS3Exception) {
        return ERROR_CODES.fromString(amazonS3Exception.getErrorCode()) != null;
    }
}
