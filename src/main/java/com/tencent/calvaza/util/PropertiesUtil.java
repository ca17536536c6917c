/*
 * Loads a Properties set from an app asset file, logs any open or parse failure, and returns
 * whatever was loaded, so callers always get a non-null, possibly empty, Properties.
 */
package com.tencent.calvaza.util;

import android.content.Context;

import com.google.common.d.i;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    public static Properties getProperties(Context context, String filename) {
        InputStream in = null;
        Properties props = new Properties();

        try {
            in = context.getAssets().open(filename);
            props.load(in);
        } catch (Exception e) {
            WRLog.log(3, "PropertiesUtil", "load file err:" + filename + "," + e.toString());
        } finally {
            i.c(in);
        }

        return props;
    }
}
