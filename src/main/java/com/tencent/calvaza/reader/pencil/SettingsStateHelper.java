/*
 * Reads named string settings from a content provider through a process-wide singleton.
 * getInstance creates the instance on first use with that context's ContentResolver, and later
 * calls ignore their context. querySettingState selects the row whose name equals the argument and
 * returns its value column.
 */
package com.tencent.calvaza.reader.pencil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SettingsStateHelper {
    private static SettingsStateHelper INSTANCE;
    private Uri uri = Uri.parse("content://com.ratta.supernote.settings.provider/varchar");
    private String[] projection = new String[]{"value"};
    private String selection = "name = ?";
    private ContentResolver contentResolver;

    public static final String DIFF_X = "diffX";
    public static final String DIFF_Y = "diffY";

    public static SettingsStateHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (SettingsStateHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SettingsStateHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    private SettingsStateHelper(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * 查询指定设置状态
     *
     * @param name 名称，如 {@link SettingsStateHelper#DIFF_X} 或 {@link SettingsStateHelper#DIFF_Y}
     * @return 指定设置状态，查询不到时为 null
     */
    public String querySettingState(String name) {
        String[] selectionArgs = new String[]{name};
        String result = null;
        // The result stays null when the provider returns no cursor or no row. Only the first
        // matching row is read, and the cursor is closed afterwards.
        Cursor query = contentResolver.query(uri, projection, selection, selectionArgs, null);
        if (query != null) {
            if (query.moveToFirst()) {
                int columnIndex = query.getColumnIndexOrThrow("value");
                if (columnIndex != -1) {
                    result = query.getString(columnIndex);
                }
            }
            query.close();
        }
        return result;
    }
}
