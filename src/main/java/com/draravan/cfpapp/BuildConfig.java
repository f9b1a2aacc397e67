/**
 * Hand-written in the shape of Android's generated BuildConfig: the flags of this build.
 */
package com.draravan.cfpapp;

public final class BuildConfig {
  // Field from product flavor: the app hosts several organisations (schools)
  public static final boolean CONTAINER_APP = true;
  // Field from product flavor: students and recruiters can pick their role
  public static final boolean MULTI_ROLE_APP = true;
  // Field from product flavor: server data is read through Amazon S3
  public static final boolean USE_S3 = true;
  // Field from product flavor: the CF+ app
  public static final boolean CF_PLUS = true;
}
