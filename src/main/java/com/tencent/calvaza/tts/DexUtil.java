/*
 * Places a dex file ahead of the app's own code. inject loads the file with a DexClassLoader and
 * reads both loaders' pathList.dexElements arrays by reflection. It joins them with the patch
 * entries first and writes the result back into the app loader's pathList. Class lookup walks
 * dexElements in order, so classes in the patch are then found before same-named app classes.
 * Reflection failures are caught and only printed.
 */
package com.tencent.calvaza.tts;

import android.content.Context;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class DexUtil {

    /**
     * 两个数组合并
     */
    private static Object combineArray(Object arrayLhs, Object arrayRhs) {
        // The result has the left array's component type and length i + j. For example, lengths 2
        // and 3 give lhs[0], lhs[1], rhs[0], rhs[1], rhs[2].
        Class<?> localClass = arrayLhs.getClass()
                .getComponentType();
        int i = Array.getLength(arrayLhs);
        int j = Array.getLength(arrayRhs);
        int k = i + j;
        Object result = Array.newInstance(localClass, k);
        for (int m = 0; m < k; m++) {
            if (m < i) {
                Array.set(result, m, Array.get(arrayLhs, m));
            } else {
                Array.set(result, m, Array.get(arrayRhs, m - i));
            }
        }
        return result;
    }

    private static Object getDexElements(Object pathList)
            throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        return getField(pathList, pathList.getClass(), "dexElements");
    }

    private static Object getField(Object target, Class<?> clazz, String fieldName)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    private static Object getPathList(Object classLoader)
            throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException,
            ClassNotFoundException {
        // pathList is declared on BaseDexClassLoader, not on its PathClassLoader or DexClassLoader
        // subclasses, so the lookup must name that class.
        return getField(classLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * 将给定 dex 文件的元素放在应用类加载器的 dexElements 之前。
     */
    public static void inject(Context context, File patch) {

        try {
            // Without BaseDexClassLoader on this runtime there is no pathList to patch, so
            // injection is skipped.
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException e) {
            return;
        }
        PathClassLoader pathLoader = (PathClassLoader) context.getClassLoader();
        // The patch's own directory doubles as the optimized-dex output directory and is created
        // if it is missing.
        File dexOpt = patch.getParentFile();
        dexOpt.mkdirs();

        DexClassLoader dexLoader =
                new DexClassLoader(patch.getAbsolutePath(), dexOpt.getAbsolutePath(), null,
                        context.getClassLoader());
        try {
            // Patch elements go first so they win the lookup. The app loader's pathList is then
            // fetched to receive the merged array.
            Object dexElements =
                    combineArray(getDexElements(getPathList(dexLoader)),
                            getDexElements(getPathList(pathLoader)));
            Object pathList = getPathList(pathLoader);

            setField(pathList, pathList.getClass(), "dexElements", dexElements);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void setField(Object obj, Class<?> cl, String field, Object value)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        localField.set(obj, value);
    }
}
