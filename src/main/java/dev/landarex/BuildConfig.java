package dev.landarex;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "dev.landarex";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 47;

  public static final String VERSION_NAME = "1.1.30";

  /** Endpoint of the licence server. */
  public static final String LICENSE_SERVER_URL = "https://api.licence-server.example";

  /** Base64 public key for licence verification. */
  public static final String LICENSE_PUBLIC_KEY = "TgwmvsJWICywlXBplZ9662DGrelUd9os0lLEFyQqaNo=";

  public static final String HELPER_BROADCAST_ACTION = "dev.landarex.action.HELPER_BINDER";

  public static final String HELPER_PROCESS_NAME = "bydunlockhelper";

  public static final String HELPER_SERVICE_NAME = "dev.landarex.helper";

  /**
   * Compact identity of the running build.
   * Format: {@code "<versionCode>/<versionName>/<git-describe>"}.
   */
  public static final String BUILD_IDENTITY = "47/1.1.30/v1.1.27-113-ga8441ac86a0c";
}
