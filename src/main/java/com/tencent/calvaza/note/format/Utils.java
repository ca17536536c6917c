/*
 * Loads note-format HTML templates from the app's assets and keeps each one in a static map, so an
 * asset is read once per process. loadTemplate trims and joins the lines. On an open or read error
 * it logs and returns "", and getTemplateHtml caches that empty result as well, so a failed
 * template is not retried.
 */
package com.tencent.calvaza.note.format;

import android.content.Context;
import android.util.Log;

import com.tencent.calvaza.noteservice.format.NoteFormat;
import com.tencent.calvaza.util.WRLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    private static final String TAG = "FormatUtils";
    private static Map<NoteFormat.Template, String> templates = new HashMap();

    public static String getTemplateHtml(Context context, NoteFormat.Template template) {
        String str = (String) templates.get(template);
        if (str != null) {
            return str;
        }
        str = loadTemplate(context, template.getPath());
        templates.put(template, str);
        return str;
    }

    private static String loadTemplate(Context context, String path) {
        InputStream open;
        try {
            // If the asset can't be opened, no reader exists yet, so it returns before the finally
            // block that closes one.
            open = context.getAssets().open(path);
        } catch (IOException e) {
            WRLog.log(3, TAG, "Error on opening template's asset:" + e.toString());
            return "";
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return stringBuilder.toString();
                }
                // Each line is trimmed and appended with no separator, dropping indentation and
                // line breaks; for example "<p>" followed by "  text" becomes "<p>text".
                stringBuilder.append(line.trim());
            }
        } catch (IOException e) {
            WRLog.log(3, TAG, "Error on reading template's asset:" + e.toString());
            return "";
        } finally {
            try {
                // Closing the BufferedReader also closes the InputStreamReader and asset stream it
                // wraps, after success or failure.
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
