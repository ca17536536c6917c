/*
 * Forwards user-action events to the Beacon reporting SDK through a dedicated tunnel. init must
 * run first: it checks that UserAction is loadable, reads the SDK version (falling back to
 * reflection when the direct call throws), and registers the tunnel only if that version compares
 * at or above "3.1.2". Until that registration sets the shared static flag, reportUserAction drops
 * every event.
 */
package com.tencent.rdelivery.report;

import android.content.Context;

import com.tencent.beacon.event.UserAction;
import com.tencent.beacon.upload.TunnelInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

class ReportInvoke {

  /**
   * Written by init just before the tunnel is registered and read by reportUserAction. It stays
   * false if init returns early or if the version check fails.
   */
  private static boolean tunnelRegistered = false;

  private static final String tunnelId = "0AND0SOBHI4GADI0";

  public static void init(Context context) {
    try {
      Class.forName("com.tencent.beacon.event.UserAction");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return;
    }
    String version = null;
    try {
      version = UserAction.getSDKVersion();
    } catch (Exception e) {
      try {
        e.printStackTrace();
        // 从异常信息中解析出实际的类名和方法名，再通过反射获取版本号
        String message = e.getMessage();
        // Takes the text from the first "com" up to the first "(". For example, a message
        // "com.x.Y.m(...)" yields the class "com.x.Y" and the method "m".
        String xValue = message.substring(message.indexOf("com"), message.indexOf("("));
        String className = xValue.substring(0, xValue.lastIndexOf('.'));
        String methodName = xValue.substring(xValue.lastIndexOf('.') + 1);
        Class<?> aClass = Class.forName(className);
        Object o = null;
        try {
          Constructor<?> declaredConstructor = aClass.getConstructor(Context.class);
          declaredConstructor.setAccessible(true);
          o = declaredConstructor.newInstance(context);
        } catch (Exception ex) {
          // 构造失败时改用静态方法 a(Context) 获取实例
          Method aStatic = aClass.getDeclaredMethod("a", Context.class);
          o = aStatic.invoke(null, context);
        }
        Method method = aClass.getMethod(methodName);
        Object result = method.invoke(o);
        version = (String) result;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    try {
      if (isVersionAtLeast(version, "3.1.2")) {
        tunnelRegistered = true;
        UserAction.registerTunnel(
                new TunnelInfo(tunnelId, "", ""));
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses String.compareTo, which compares character by character. For example, "3.2.0" passes
   * against "3.1.2" because '2' is greater than '1' at the third character.
   */
  private static boolean isVersionAtLeast(String version, String requiredVersion) {
    return version.compareTo(requiredVersion) >= 0;
  }

  public static void reportUserAction(
      String eventCode,
      Map<String, String> params,
      boolean isRealTime,
      boolean isSucceed) {
    // Returns without reporting anything when init has not registered the tunnel.
    if (!tunnelRegistered) {
      return;
    }
    UserAction.onUserActionToTunnel(tunnelId, eventCode,
            params, isRealTime, isSucceed);
  }
}
