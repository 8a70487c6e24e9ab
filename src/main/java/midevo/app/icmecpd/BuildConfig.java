package midevo.app.icmecpd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "midevo.app.icmecpd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "@string/version_number_name";
  // Fields from build type: release
  public static final String ServerURL = "https://www.cpdportal.example/app_service/";
  public static final String BroswerURL = "https://www.cpdportal.example/";
}
