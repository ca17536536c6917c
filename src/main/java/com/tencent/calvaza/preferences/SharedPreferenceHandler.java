/*
 * Backs a preference interface through a dynamic proxy. Each call opens the named
 * SharedPreferences file in the mode set by the method's PrefKey and uses that annotation's value
 * as the key. The method name prefix picks the action: set writes the first argument, get reads by
 * return type, and is reads a boolean. A missing key falls back to the PrefDefault value, or to
 * false, 0 or an empty string when that annotation is absent.
 */
package com.tencent.calvaza.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class SharedPreferenceHandler implements InvocationHandler {
    /**
     * This is the SharedPreferences file name passed to getSharedPreferences on every call.
     */
    private final String name;

    private final Context context;

    public SharedPreferenceHandler(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * The five default helpers share one rule: a PrefDefault annotation supplies the value,
     * otherwise the zero value of the type is used.
     */
    private boolean defaultBoolean(Method method) {
        PrefDefault def = method.getAnnotation(PrefDefault.class);
        if (def == null) {
            return false;
        }

        return def.booleanValue();
    }

    private float defaultFloat(Method method) {
        PrefDefault def = method.getAnnotation(PrefDefault.class);
        if (def == null) {
            return 0.0f;
        }

        return def.floatValue();
    }

    private int defaultInt(Method method) {
        PrefDefault def = method.getAnnotation(PrefDefault.class);
        if (def == null) {
            return 0;
        }

        return def.intValue();
    }

    private long defaultLong(Method method) {
        PrefDefault def = method.getAnnotation(PrefDefault.class);
        if (def == null) {
            return 0;
        }

        return def.longValue();
    }

    private String defaultString(Method method) {
        PrefDefault def = method.getAnnotation(PrefDefault.class);
        if (def == null) {
            return "";
        }

        return def.stringValue();
    }

    /**
     * A method without PrefKey fails here with a NullPointerException. invoke calls this for every
     * method whose declaring class is not Object.
     */
    private String keyFor(Method method) {
        return method.getAnnotation(PrefKey.class).value();
    }

    private int prefMode(Method method) {
        return method.getAnnotation(PrefKey.class).prefMode();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // InterfaceA 继承自 Object，有时会默认使用 Object 中定义的方法，运行时会发生异常。
        if (method.getDeclaringClass() == Object.class) {
            // Object methods such as toString or hashCode run on the handler itself, not on the
            // proxy.
            return method.invoke(this, args);
        }

        int mode = prefMode(method);
        // The preferences are fetched again on every call, so each method can use its own mode.
        SharedPreferences preferences = context.getSharedPreferences(name, mode);
        String key = keyFor(method);

        // The set branch is tested before get and is, so a set-prefixed name always writes.
        if (method.getName().startsWith("set")) {
            // A setter called with no arguments stores nothing and returns null.
            if (args != null && args.length > 0) {
                Object value = args[0];
                SharedPreferences.Editor editor = preferences.edit();
                // A null argument fails here, because getClass is called on it.
                Class<?> clazz = value.getClass();
                if (clazz == Boolean.class || clazz == boolean.class) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (clazz == Long.class || clazz == long.class) {
                    editor.putLong(key, (Long) value);
                } else if (clazz == Integer.class || clazz == int.class) {
                    editor.putInt(key, (Integer) value);
                } else if (clazz == Float.class || clazz == float.class) {
                    editor.putFloat(key, (Float) value);
                } else if (clazz == String.class) {
                    editor.putString(key, value.toString());
                } else {
                    // Types that are not handled above are stored as fastjson text and parsed back
                    // by the get branch.
                    editor.putString(key, JSON.toJSONString(value));
                }
                // apply writes asynchronously, so the write may not be on disk when the setter
                // returns.
                editor.apply();
            }
            return null;
        }

        if (method.getName().startsWith("get")) {
            Class<?> returnClass = method.getReturnType();
            if (returnClass == Boolean.class || returnClass == boolean.class) {
                return preferences.getBoolean(key, defaultBoolean(method));
            } else if (returnClass == Long.class || returnClass == long.class) {
                return preferences.getLong(key, defaultLong(method));
            } else if (returnClass == Integer.class || returnClass == int.class) {
                return preferences.getInt(key, defaultInt(method));
            } else if (returnClass == Float.class || returnClass == float.class) {
                return preferences.getFloat(key, defaultFloat(method));
            } else {
                // Strings and all other object types go through getString. For a non-String type,
                // the stored text is parsed into the return type.
                String value = preferences.getString(key, defaultString(method));
                if (value != null) {
                    if (returnClass == String.class) {
                        return value;
                    } else {
                        return JSON.parseObject(value, returnClass);
                    }
                }
                return null;
            }
        }

        // An is-prefixed method is always read as a boolean, whatever its declared return type.
        if (method.getName().startsWith("is")) {
            return preferences.getBoolean(key, defaultBoolean(method));
        }

        // A name with none of the three prefixes returns null.
        return null;
    }
}
