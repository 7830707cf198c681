package com.renlario.im;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cloud";
  public static final int VERSION_CODE = 5139;
  public static final String VERSION_NAME = "";
  public static final String FILESERVER = "http://www.school-app.example:9999/FileServer";
  public static final String SISERVICES = "https://www.school-app.example/siservices";
  public static final String SISERVICES_URL = "https://www.school-app.example";
  public static final String XMPP_HOST = "";
  public static final int XMPP_PORT = 5222;
}
