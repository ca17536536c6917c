/*
 * Backs proxy objects whose bean-style accessors read and write account settings held by
 * AccountSettingManager. A setter stores its first argument as text under the method name minus
 * "set". A getter or "is" method reads the same key and converts the text by return type. When a
 * Boolean or numeric value is absent, or the method has no such prefix, the call goes to
 * ClassProxyBuilder.callSuper instead.
 */
package com.tencent.calvaza.model.storage;

import com.google.common.a.ai;
import com.tencent.calvaza.account.model.AccountSettingManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;

import moai.proxy.ClassProxyBuilder;

public class JavaBeanAutoStorageHandler implements InvocationHandler {
    private static JavaBeanAutoStorageHandler handler = new JavaBeanAutoStorageHandler();

    public static JavaBeanAutoStorageHandler instance() {
        return handler;
    }
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        // Example: setFontSize(14) stores "14" under key "FontSize"; a later getFontSize()
        // declared as int reads that key and returns Integer 14.
        if (method.getName().startsWith("set")) {
            // Only args[0] is stored, so a setter called with no arguments is rejected rather than
            // writing a key.
            if (args == null || args.length == 0) {
                throw new InvalidParameterException("set method with no args:" + method.getName());
            }
            AccountSettingManager.Companion.getInstance().setAccountSetsValue(method.getName().substring(3), String.valueOf(args[0]));
            return null;
        }
        if (method.getName().startsWith("get")) {
            Class<?> retuanType = method.getReturnType();
            String val = AccountSettingManager.Companion.getInstance().getAccountSetsValue(method.getName().substring(3));
            // Boolean returns share boolValue with the "is" branch, so setNightMode(true) and
            // isNightMode() both use the key "NightMode".
            if (retuanType == Boolean.class || retuanType == Boolean.TYPE) {
                return boolValue(val, proxy, method, args);
            }
            // Each numeric branch falls back to callSuper when ai.isNullOrEmpty(val) holds;
            // otherwise stored text that is not a number makes valueOf throw NumberFormatException
            // to the caller.
            if (retuanType == Long.class || retuanType == Long.TYPE) {
                if (ai.isNullOrEmpty(val)) {
                    return ClassProxyBuilder.callSuper(proxy, method, args);
                } else {
                    return Long.valueOf(val);
                }
            }
            if (retuanType == Integer.class || retuanType == Integer.TYPE) {
                if (ai.isNullOrEmpty(val)) {
                    return ClassProxyBuilder.callSuper(proxy, method, args);
                } else {
                    return Integer.valueOf(val);
                }
            }
            if (retuanType == Float.class || retuanType == Float.TYPE) {
                if (ai.isNullOrEmpty(val)) {
                    return ClassProxyBuilder.callSuper(proxy, method, args);
                } else {
                    return Float.valueOf(val);
                }
            }
            if (retuanType == Double.class || retuanType == Double.TYPE) {
                if (ai.isNullOrEmpty(val)) {
                    return ClassProxyBuilder.callSuper(proxy, method, args);
                } else {
                    return Double.valueOf(val);
                }
            }
            // Any other return type gets the raw string with no callSuper fallback.
            return val;
        }
        if (method.getName().startsWith("is")) {
            String val = AccountSettingManager.Companion.getInstance().getAccountSetsValue(method.getName().substring(2));
            return boolValue(val, proxy, method, args);
        }
        return ClassProxyBuilder.callSuper(proxy, method, args);
    }

    /**
     * Boolean.valueOf yields true only for "true", ignoring case; any other non-empty text gives
     * false.
     */
    private Object boolValue(String val, Object obj, Method method, Object[] args) throws Throwable {
        if (ai.isNullOrEmpty(val)) {
            return ClassProxyBuilder.callSuper(obj, method, args);
        }
        return Boolean.valueOf(val);
    }
}
