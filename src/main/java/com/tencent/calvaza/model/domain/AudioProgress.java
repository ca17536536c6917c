/*
 * Maps one row of the AudioProgress SQLite table to an object and back, and keeps a bit mask of
 * which fields hold a value. Each setter sets its field's flag. convertTo writes only flagged
 * columns, while convertFrom fills fields from a cursor by matching each column's name hash, or
 * takes a copy from the per-database Cache and stores full rows back into it. The integer id is
 * derived from audioId by hashId, so audioId must be set before the key is generated or read.
 * Changing audioId clears the id flag so the id is derived again.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * Per audio (by audioId): where playback was left (presentTime, ms) and the volume gain measured for
 * it (0 until measured). Each write sets only what it knows; the other column keeps its value.
 */
public class AudioProgress extends Domain implements Cloneable {

    /**
     * Column names and SQL types come from COLUMNS, in its insertion order.
     */
    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    /**
     * The where clause and its arguments go straight to the database's delete on this table, so
     * null arguments follow SQLiteDatabase's own rules.
     */
    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of audioId. */
    public static int generateId(String audioId) {
        // Uses the same hash as the private instance generateId, so a row's key can be computed
        // for a lookup without building an object.
        return hashId(audioId);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameAudioIdRaw, fieldNamePresentTimeRaw, fieldNameGainRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: ("gain") has no id, so the fields become ("gain", "id"). ("id", "gain") is
        // passed on as given. An empty call yields just ("id").
        for (int i = 0; i < _fields.length; i++) {
            if (_fields[i].equals(fieldNameIdRaw)) {
                return generatePrefixedFields(tableName, _fields);
            }
        }
        String[] _prefixedFields = new String[_fields.length + 1];
        System.arraycopy(_fields, 0, _prefixedFields, 0, _fields.length);
        _prefixedFields[_fields.length] = fieldNameIdRaw;
        return generatePrefixedFields(tableName, _prefixedFields);
    }

    /**
     * Brings an existing table in line with COLUMNS and returns whatever map the base method
     * yields.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskAudioId)) {
            throw new RuntimeException("audioId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Only another AudioProgress can be copied from. Fields not flagged in it keep their
        // current values here.
        if (!(_another instanceof AudioProgress)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final AudioProgress another = (AudioProgress) _another;
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        // audioId is copied after id, and setAudioId clears the id flag. When both are copied, the
        // id is derived again from audioId on the next read.
        if (another.hasMask(fieldMaskAudioId)) {
            setAudioId(another.getAudioId());
        }
        if (another.hasMask(fieldMaskPresentTime)) {
            setPresentTime(another.getPresentTime());
        }
        if (another.hasMask(fieldMaskGain)) {
            setGain(another.getGain());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor that gives no column names, or is not a moai AbstractCursor, leaves this object
        // unchanged.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When this database's cache can fill the object, it does so and no columns are read.
        if (Cache.from(_sc.getDatabase()).getCache(AudioProgress.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are matched by the String.hashCode of their name against the precomputed
            // constants. A column that matches none of them is skipped.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAudioId) {
                this.audioId = _sc.getString(i);
                this.setMask(fieldMaskAudioId);
                continue;
            }
            if (_columnHashCode == fieldHashCodePresentTime) {
                this.presentTime = _sc.getLong(i);
                this.setMask(fieldMaskPresentTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeGain) {
                this.gain = _sc.getFloat(i);
                this.setMask(fieldMaskGain);
                continue;
            }
        }
        // Only a cursor with as many columns as COLUMNS (four) counts as a full row and is cached
        // under its key. A partial projection is never cached.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(AudioProgress.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        // Only flagged fields are put, so an update leaves the row's other columns as they were.
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskAudioId)) {
            _values.put(fieldNameAudioIdRaw, this.audioId);
        }
        if (this.hasMask(fieldMaskPresentTime)) {
            _values.put(fieldNamePresentTimeRaw, this.presentTime);
        }
        if (this.hasMask(fieldMaskGain)) {
            _values.put(fieldNameGainRaw, this.gain);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Fails when audioId was never set. An id that was set by hand must equal the hash of
        // audioId: for example, after setId(5) with an audioId hashing to 9, this throws instead
        // of saving under the wrong key.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(audioId)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "AudioProgress.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 1653838551;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from audioId on first access; throws when they were never set. */
    public int getId() {
        // Deriving the id here also sets its flag, so later reads return the stored value without
        // hashing again.
        if (!this.hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    private int generateId() {
        return hashId(audioId);
    }

    public void setId(int _id) {
        // No check against audioId is made here. generatePrimaryKeyOrThrow checks the match before
        // saving.
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String audioId;
    private final static int fieldMaskAudioId = 2;
    public final static String fieldNameAudioId = "AudioProgress.audioId";
    public final static String fieldNameAudioIdRaw = "audioId";
    private final static int fieldHashCodeAudioId = 1329379157;

    public String getAudioId() {
        return this.audioId;
    }

    public void setAudioId(String _audioId) {
        this.setMask(fieldMaskAudioId);
        // The old id belongs to the old audioId, so its flag is dropped and getId derives it anew.
        this.clearMask(fieldMaskId);
        this.audioId = _audioId;
    }

    private long presentTime;
    private final static int fieldMaskPresentTime = 3;
    public final static String fieldNamePresentTime = "AudioProgress.presentTime";
    public final static String fieldNamePresentTimeRaw = "presentTime";
    private final static int fieldHashCodePresentTime = 394237932;

    public long getPresentTime() {
        return this.presentTime;
    }

    public void setPresentTime(long _presentTime) {
        this.setMask(fieldMaskPresentTime);
        this.presentTime = _presentTime;
    }

    private float gain;
    private final static int fieldMaskGain = 4;
    public final static String fieldNameGain = "AudioProgress.gain";
    public final static String fieldNameGainRaw = "gain";
    private final static int fieldHashCodeGain = 200888891;

    public float getGain() {
        return this.gain;
    }

    public void setGain(float _gain) {
        this.setMask(fieldMaskGain);
        this.gain = _gain;
    }

    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "AudioProgress";
    static {
        // The id column is SQLite's integer primary key. gain is declared double in the table
        // although the field is a float.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameAudioIdRaw, "varchar");
        COLUMNS.put(fieldNamePresentTimeRaw, "integer");
        COLUMNS.put(fieldNameGainRaw, "double");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // The trailing ", " is cut off below. For example, "audioId=abc, " becomes "audioId=abc".
        _sb.append("audioId=").append(getAudioId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public AudioProgress clone() throws CloneNotSupportedException {
        return (AudioProgress) super.clone();
    }

}
