/*
 * Fixed integer ids for bindable property names, numbered 0 to 11, which
 * DataBinderMapperImpl.InnerBrLookup maps back to the same names, so the two must change together.
 */
package com.tencent.calvaza.eink;

public class BR {
  public static final int _all = 0;

  public static final int detailedState = 1;

  public static final int disableReason = 2;

  public static final int imageState = 3;

  public static final int password = 4;

  public static final int scanResult = 5;

  public static final int security = 6;

  public static final int securityMode = 7;

  public static final int securityString = 8;

  public static final int signalLevel = 9;

  public static final int wifiConfiguration = 10;

  public static final int wifiInfo = 11;
}
