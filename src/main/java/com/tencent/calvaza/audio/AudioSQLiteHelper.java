/*
 * Reads and writes the saved playback position of an audio item through the account database that
 * the wrapped AccountSQLiteHelper opens. Reads run a parameterised query by audioId and map the
 * first row into an AudioProgress. Writes build a fresh AudioProgress and leave the
 * insert-or-replace to it.
 */
package com.tencent.calvaza.audio;

import android.database.Cursor;

import com.tencent.calvaza.account.AccountSQLiteHelper;
import com.tencent.calvaza.model.domain.AudioProgress;

public class AudioSQLiteHelper {

    /**
     * The audioId is bound through the ? placeholder, so ids are never spliced into the SQL text.
     */
    private static String sqlReadAudioProgress =
            "SELECT " + AudioProgress.getAllQueryFields() + " FROM AudioProgress WHERE AudioProgress.audioId =?";
    private final AccountSQLiteHelper helper;

    AudioSQLiteHelper(AccountSQLiteHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns null when the cursor is null or the id has no row. If several rows match, only the
     * first is mapped. The finally block closes the cursor on every path that obtained one.
     */
    public AudioProgress queryAudioProgress(String audioId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sqlReadAudioProgress, new String[] {audioId});
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AudioProgress progress = new AudioProgress();
            progress.convertFrom(cursor);
            return progress;
        } finally {
            cursor.close();
        }
    }

    /**
     * Only audioId and presentTime are set, so any other AudioProgress fields are written with
     * their defaults.
     */
    public void updateAudioProgress(String audioId, long presentTime) {
        AudioProgress progress = new AudioProgress();
        progress.setAudioId(audioId);
        progress.setPresentTime(presentTime);
        progress.updateOrReplace(helper.getWritableDatabase());
    }
}
