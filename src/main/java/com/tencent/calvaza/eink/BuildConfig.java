package com.tencent.calvaza.eink;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.tencent.calvaza.eink";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "einkNone";

  public static final int VERSION_CODE = 10245863;

  public static final String VERSION_NAME = "2.1.1";

  public static final boolean DUMPDB = false;

  public static final boolean LEAK_DETECT = false;

  public static final boolean OSS_BROAD_CAST = false;

  public static final boolean PERFORMANCE_DETECT = false;

  public static final String FLAVOR_edition = "eink";

  public static final String FLAVOR_manufacturer = "none";

  public static final String DEFAULT_PATCH_ID = "20250710202255912";
}
