/*
 * Bucket name and region pair, never changed after construction, that the provider chooses
 * between.
 */
package com.draravan.cfpapp.provider;

public class CFPAmazonS3Configuration {
    private String mBucket;
    private String mRegion;

    public CFPAmazonS3Configuration(String bucket, String region) {
        mBucket = bucket;
        mRegion = region;
    }

    public String getBucket() {
        return mBucket;
    }

    public String getRegion() {
        return mRegion;
    }
}
