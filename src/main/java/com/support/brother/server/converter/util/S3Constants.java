package com.support.brother.server.converter.util;

import com.amazonaws.regions.Regions;

/**
 * Where the downloadable files live: the Cognito identity pool that hands out the download
 * credentials, the region of the pool and the bucket, and the bucket name.
 */
public class S3Constants {

    /** every file key the server lists is an object of this bucket */
    public static final String BUCKET_NAME = "example-gt-contents";

    /**
     * initConverterUtil sets the identity and the S3 client to the one region it is given, so the
     * pool and the bucket must share it.
     */
    private static final Regions DOWNLOAD_REGIONS = Regions.AP_NORTHEAST_1;

    public static Regions getDownloadRegions() {
        return DOWNLOAD_REGIONS;
    }

    /**
     * Cognito identity pools; the id starts with the region of the pool.
     */
    public enum CognitoPoolID {
        DEFAULT_POOL_ID("ap-northeast-1:00000000-0000-0000-0000-000000000000");

        private final String name;

        CognitoPoolID(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
