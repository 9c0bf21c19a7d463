package com.dorrero.supervisor;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dorrero.supervisor";
  public static final String BUILD_TYPE = "fieldTest";
  public static final String DORRERO_API_BASE_URL = "${dorrero.api.base.url}";
  public static final String DORRERO_TENANT_CODE = "SBBS_SAAS";
  public static final String DORRERO_ENVIRONMENT = "production-test";
  public static final boolean DORRERO_ENABLE_NETWORK_CALLS = true;
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2.0.1";
}
