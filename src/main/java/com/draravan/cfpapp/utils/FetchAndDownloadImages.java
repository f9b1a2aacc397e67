/*
 * Prefetches remote images into Fresco's disk cache without decoding them. It works either for
 * every database row flagged for download or for a single given URI. Each request allows a full
 * network fetch and carries a CFPRequestListener built with the caller's image type, which
 * receives that request's pipeline events.
 */
package com.draravan.cfpapp.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.draravan.cfpapp.custom.CFPRequestListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FetchAndDownloadImages {

    /**
     * Selects the name and path columns of rows whose download column equals the string "true",
     * ordered by name. All rows share one listener; its company name is set to the current row
     * just before that row's request is built.
     */
    public static void queryAndDownloadImagePaths(Object callerContext,
                                                  SQLiteDatabase sqLiteDatabase,
                                                  String table,
                                                  String downloadImageColumnName,
                                                  String companyNameColumnName,
                                                  String companyImagePathColumnName,
                                                  String imageType) {


        Cursor cursor = sqLiteDatabase.query(table,
                new String[] {companyNameColumnName, companyImagePathColumnName},
                downloadImageColumnName+" =?",
                new String[] { "true" },
                null,
                null,

                // Sorted by company name
                companyNameColumnName+" ASC");

        Uri companyImageUri;

        // An empty result skips the pipeline entirely, but the cursor is still closed below.
        if (cursor.moveToFirst()) {

            ImagePipeline imagePipeline = Fresco.getImagePipeline();

            if (imagePipeline != null) {

                CFPRequestListener requestListener = new CFPRequestListener(imageType);

                do {

                    // Looks up the column index on each row. A row with a null path still updates
                    // the listener's name but issues no request.
                    String imagePath = cursor.getString(cursor.getColumnIndex(companyImagePathColumnName));
                    requestListener.setCompanyName(cursor.getString(cursor.getColumnIndex(companyNameColumnName)));

                    if (imagePath != null) {

                        companyImageUri = Uri.parse(imagePath);

                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(companyImageUri)
                                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                                .setRequestListener(requestListener)
                                .build();

                        // The prefetch only writes to disk and does not block. callerContext is
                        // passed through to the pipeline with each request.
                        imagePipeline.prefetchToDiskCache(imageRequest, callerContext);

                    }

                } while (cursor.moveToNext());

            }

        }

        cursor.close();
    }

    /**
     * Single-image variant. A null or empty URI issues nothing. cacheChoice lets the caller choose
     * between Fresco's default and small disk caches.
     */
    public static void queryAndDownloadImagePaths(Object callerContext,
                                                  String imageType,
                                                  String companyLogoUri,
                                                  ImageRequest.CacheChoice cacheChoice
    ) {

        CFPRequestListener requestListener = new CFPRequestListener(imageType);

        if (companyLogoUri != null && !companyLogoUri.isEmpty()) {

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(companyLogoUri))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setRequestListener(requestListener)
                    .setCacheChoice(cacheChoice)
                    .build();

            Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, callerContext);

        }
    }

}
