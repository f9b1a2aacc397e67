package com.draravan.cfpapp.provider;

import com.amazonaws.services.s3.model.AmazonS3Exception;

/**
 * Defines an interface for our Custom Amazon S3 Client wrapper class to implement
 * This interface mirrors AmazonS3Client and only exposes the custom methods we use
 *
 */
public interface CFPAmazonS3ClientInterface {
    /**
     * Throws AmazonS3Exception so the provider can read the S3 error code and decide whether to
     * fail over.
     */
    String connectS3(CFPAmazonS3Configuration cfpAmazonS3Configuration, String path) throws AmazonS3Exception;
}
