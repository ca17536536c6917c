/*
 * Constant custom permission name strings, grouped in a nested permission class so callers
 * reference them by field name.
 */
package com.tencent.calvaza.eink;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.tencent.calvaza.permission.C2D_MESSAGE";

    public static final String MESSAGE = "com.tencent.calvaza.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.tencent.calvaza.permission.MIPUSH_RECEIVE";
  }
}
