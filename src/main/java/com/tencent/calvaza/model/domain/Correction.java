/*
 * Maps one row of the Correction table, a record tied to a bookId, chapter index, position,
 * length, error text and screenshot, to an object with per-field marks that decide what convertTo
 * writes and what cloneFrom copies. The primary key id is derived by hashing time, and setTime
 * clears the id mark so getId or generatePrimaryKeyOrThrow recompute it from the current time.
 * convertFrom first tries the per-database cache, otherwise reads columns by hashed name, and
 * caches the object after a full-column read. The class extends OfflineDomain, and the errorCount
 * and offline columns appear in the schema but have no field, mask or accessor here. Static
 * helpers manage the table, build query column lists and delegate local id generation to
 * OfflineDomain.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class Correction extends OfflineDomain implements Cloneable {

    public static final String tableName = "Correction";

    /**
     * Mask numbers used by setMask, hasMask and clearMask; cloneFrom, convertTo and the validation
     * use the same numbers as literals, so they must change together.
     */
    private static final int fieldMaskId = 1;
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameId = "Correction.id";
    private static final int fieldMaskTime = 2;
    public static final String fieldNameTimeRaw = "time";
    public static final String fieldNameTime = "Correction.time";
    private static final int fieldMaskBookId = 3;
    public static final String fieldNameBookIdRaw = "bookId";
    public static final String fieldNameBookId = "Correction.bookId";
    private static final int fieldMaskChapterIdx = 4;
    public static final String fieldNameChapterIdxRaw = "chapterIdx";
    public static final String fieldNameChapterIdx = "Correction.chapterIdx";
    private static final int fieldMaskChapterPos = 5;
    public static final String fieldNameChapterPosRaw = "chapterPos";
    public static final String fieldNameChapterPos = "Correction.chapterPos";
    private static final int fieldMaskLen = 6;
    public static final String fieldNameLenRaw = "len";
    public static final String fieldNameLen = "Correction.len";
    private static final int fieldMaskErr = 7;
    public static final String fieldNameErrRaw = "err";
    public static final String fieldNameErr = "Correction.err";
    private static final int fieldMaskScreenShot = 8;
    public static final String fieldNameScreenShotRaw = "screenShot";
    public static final String fieldNameScreenShot = "Correction.screenShot";
    /**
     * errorCount and offline have column names and schema entries but no field, mask or hash
     * constant in this class, so convertFrom, convertTo and cloneFrom never read or write them.
     */
    public static final String fieldNameErrorCountRaw = "errorCount";
    public static final String fieldNameErrorCount = "Correction.errorCount";
    public static final String fieldNameOfflineRaw = "offline";
    public static final String fieldNameOffline = "Correction.offline";

    private static final String primaryKey = "id";

    /**
     * Ten columns, including errorCount with a default of 0 and offline; createTable and
     * upgradeTable build the schema from this map, and convertFrom uses its size to recognise a
     * full-row read.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put(primaryKey, "integer primary key");
        COLUMNS.put(fieldNameTimeRaw, "integer");
        COLUMNS.put(fieldNameBookIdRaw, "varchar");
        COLUMNS.put(fieldNameChapterIdxRaw, "integer");
        COLUMNS.put(fieldNameChapterPosRaw, "integer");
        COLUMNS.put(fieldNameLenRaw, "integer");
        COLUMNS.put(fieldNameErrRaw, "varchar");
        COLUMNS.put(fieldNameScreenShotRaw, "varchar");
        COLUMNS.put(fieldNameErrorCountRaw, "integer default 0");
        COLUMNS.put(fieldNameOfflineRaw, "integer");
    }

    private int id;
    private Date time;
    private String bookId;
    private int chapterIdx;
    private int chapterPos;
    private int len;
    private String err;
    private String screenShot;

    private static final int fieldCount = 8;
    /**
     * Compared with the String hashCode of each cursor column name in convertFrom, so a column is
     * matched by hash rather than by comparing strings.
     */
    private static final int fieldHashCodeId = 901832060;
    private static final int fieldHashCodeTime = -922448146;
    private static final int fieldHashCodeBookId = 2075846085;
    private static final int fieldHashCodeChapterIdx = 1054147217;
    private static final int fieldHashCodeChapterPos = 1054154280;
    private static final int fieldHashCodeLen = -2107974188;
    private static final int fieldHashCodeErr = -2107980508;
    private static final int fieldHashCodeScreenShot = 620615911;
    /**
     * Copies only the fields the source has marked, through the setters. setTime runs after setId
     * and clears the id mark, so a source with both id and time marked leaves this object's id to
     * be regenerated from time on the next getId.
     */
    @Override
    public <T extends Domain> void cloneFrom(T source) {
        if (!(source instanceof Correction)) {
            throw new RuntimeException("cloneFrom different type " + source.getClass());
        }
        Correction that = (Correction) source;
        if (that.hasMask(1)) {
            setId(that.getId());
        }
        if (that.hasMask(2)) {
            setTime(that.getTime());
        }
        if (that.hasMask(3)) {
            setBookId(that.getBookId());
        }
        if (that.hasMask(4)) {
            setChapterIdx(that.getChapterIdx());
        }
        if (that.hasMask(5)) {
            setChapterPos(that.getChapterPos());
        }
        if (that.hasMask(6)) {
            setLen(that.getLen());
        }
        if (that.hasMask(7)) {
            setErr(that.getErr());
        }
        if (that.hasMask(8)) {
            setScreenShot(that.getScreenShot());
        }
    }

    /**
     * Calls getId, so it throws when neither id nor time has been marked.
     */
    public String completeString() {
        return  "Id=" + getId() +
                " Time=" + getTime() +
                " BookId=" + getBookId() +
                " ChapterIdx=" + getChapterIdx() +
                " ChapterPos=" + getChapterPos() +
                " Len=" + getLen() +
                " Err=" + getErr() +
                " ScreenShot=" + getScreenShot() +
                " ";
    }

    @Override
    public void convertFrom(final Cursor cursor) {
        final String[] names = cursor.getColumnNames();
        // A cursor with no column names, or one that is not an AbstractCursor, leaves this object
        // unchanged.
        if (names == null) {
            return;
        }
        if (!(cursor instanceof AbstractCursor)) {
            return;
        }
        AbstractCursor realCursor = AbstractCursor.class.cast(cursor);
        Cache cache = Cache.from(realCursor.getDatabase());
        // When the cache reports that it filled this object for the row, the columns are not read.
        if (cache.getCache(Correction.class).clone(realCursor, this, null)) {
            return;
        }

        // Fields are written directly instead of through the setters, so reading time does not
        // clear the id mark that the id column set.
        for (int i = 0, compareValue; i < names.length; i++) {
            compareValue = names[i].hashCode();
            if (compareValue == fieldHashCodeId) {
                id = cursor.getInt(i);
                setMask(fieldMaskId);
            } else if (compareValue == fieldHashCodeTime) {
                // time is read through the AbstractCursor's getDate and is always marked, unlike
                // the later fields.
                time = realCursor.getDate(i);
                setMask(fieldMaskTime);
            } else if (compareValue == fieldHashCodeBookId) {
                // From here on a field is marked only when the read value differs from the current
                // one; on a fresh object an int column holding 0 matches the default and stays
                // unmarked, so convertTo would omit it.
                String stringValue = cursor.getString(i);
                if (bookId != stringValue) {
                    bookId = stringValue;
                    setMask(fieldMaskBookId);
                }
            } else if (compareValue == fieldHashCodeChapterIdx) {
                compareValue = cursor.getInt(i);
                if (chapterIdx != compareValue) {
                    chapterIdx = compareValue;
                    setMask(fieldMaskChapterIdx);
                }
            } else if (compareValue == fieldHashCodeChapterPos) {
                compareValue = cursor.getInt(i);
                if (chapterPos != compareValue) {
                    chapterPos = compareValue;
                    setMask(fieldMaskChapterPos);
                }
            } else if (compareValue == fieldHashCodeLen) {
                compareValue = cursor.getInt(i);
                if (len != compareValue) {
                    len = compareValue;
                    setMask(fieldMaskLen);
                }
            } else if (compareValue == fieldHashCodeErr) {
                String stringValue = cursor.getString(i);
                if (err != stringValue) {
                    err = stringValue;
                    setMask(fieldMaskErr);
                }
            } else if (compareValue == fieldHashCodeScreenShot) {
                String stringValue = cursor.getString(i);
                if (screenShot != stringValue) {
                    screenShot = stringValue;
                    setMask(fieldMaskScreenShot);
                }
            }
        }
        // The count includes errorCount and offline, so only a cursor that also carries those two
        // columns, ten in all, puts this object into the cache.
        if (COLUMNS.size() == names.length) { // select columns include all, update cache
            cache.getCache(Correction.class).put(getPrimaryKeyValue(), this);
        }
    }

    /**
     * Writes only marked fields, keyed by raw column names; time is stored as milliseconds from
     * Date.getTime, and a marked null time is written as 0.
     */
    public ContentValues convertTo() {
        ContentValues cv = new ContentValues();
        if (hasMask(1)) {
            cv.put(fieldNameIdRaw, id);
        }
        if (hasMask(2)) {
            cv.put(fieldNameTimeRaw, time != null ? time.getTime() : 0);
        }
        if (hasMask(3)) {
            cv.put(fieldNameBookIdRaw, bookId);
        }
        if (hasMask(4)) {
            cv.put(fieldNameChapterIdxRaw, chapterIdx);
        }
        if (hasMask(5)) {
            cv.put(fieldNameChapterPosRaw, chapterPos);
        }
        if (hasMask(6)) {
            cv.put(fieldNameLenRaw, len);
        }
        if (hasMask(7)) {
            cv.put(fieldNameErrRaw, err);
        }
        if (hasMask(8)) {
            cv.put(fieldNameScreenShotRaw, screenShot);
        }
        return cv;
    }

    /**
     * time must be marked before an id can be derived; a time explicitly set to null still counts
     * as marked.
     */
    private void validPrimaryKeyOrThrow() {
        if (!hasMask(2)) {
            throw new RuntimeException("time is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Derives id from time before saving. getId returns an explicitly set id or generates a
     * matching one, so only an id set after the last setTime can differ; for example setTime(d)
     * then setId(5) throws unless hashId(d) is 5.
     */
    @Override
    /**
     * {@inheritDoc}
     */
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        int generated = generateId();
        int pkValue = getId();
        if (hasMask(fieldMaskId) && generated != pkValue) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(time)=%d", pkValue, generated));
        }
        setId(generated);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onReplace(final SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onUpdate(final SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void onDelete(final SQLiteDatabase db) {
    }

    /**
     * Uses the same hashId as the static generateId, so a caller can compute the id a given time
     * will produce without building an object.
     */
    private int generateId() {
        return hashId(time);
    }

    /**
     * generate a static id for time inputed
     */
    public static int generateId(Date time) {
        return hashId(time);
    }

    private void updateRelation(SQLiteDatabase db) {

    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterIdx() {
        return chapterIdx;
    }

    public int getChapterPos() {
        return chapterPos;
    }

    public String getErr() {
        return err;
    }

    /**
     * Derives and marks id on first use when it is unmarked, throwing if time is unmarked too.
     */
    public int getId() {
        if (!hasMask(1)) {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return id;
    }

    public int getLen() {
        return len;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    public String getScreenShot() {
        return screenShot;
    }

    public Date getTime() {
        return time;
    }

    protected String getTableName() {
        return tableName;
    }

    public void setBookId(String bookId) {
        setMask(fieldMaskBookId);
        this.bookId = bookId;
    }

    public void setChapterIdx(int chapterIdx) {
        setMask(fieldMaskChapterIdx);
        this.chapterIdx = chapterIdx;
    }

    public void setChapterPos(int chapterPos) {
        setMask(fieldMaskChapterPos);
        this.chapterPos = chapterPos;
    }

    public void setErr(String err) {
        setMask(fieldMaskErr);
        this.err = err;
    }

    public void setId(int id) {
        setMask(fieldMaskId);
        this.id = id;
    }

    public void setLen(int len) {
        setMask(fieldMaskLen);
        this.len = len;
    }

    public void setScreenShot(String screenShot) {
        setMask(fieldMaskScreenShot);
        this.screenShot = screenShot;
    }

    public void setTime(Date time) {
        // Clearing the id mark makes the next getId or save derive id from the new time rather
        // than keep the previous one.
        setMask(fieldMaskTime);
        //clear the PK mask
        clearMask(fieldMaskId);
        this.time = time;
    }

    /**
     * Reads only time, so it never triggers id generation and cannot throw.
     */
    @Override
    public String toString() {
        return "time=" + getTime();
    }

    /**
     * Creates the table.
     * @param db
     */
    public static void createTable(final SQLiteDatabase db) {
        createTable(db, tableName, COLUMNS);
    }

    /**
     * Drops the table.
     * @param db
     */
    public static void dropTable(final SQLiteDatabase db) {
        dropTable(db, tableName);
    }

    public static void delete(final SQLiteDatabase db, final String whereClause, final String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Adds new columns to the table and migrates data.
     * @param db
     */
    public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
        // upgradeTable returns the columns it added; migrateData receives that map before it goes
        // back to the caller.
        LinkedHashMap<String, String> added = upgradeTable(db, tableName, COLUMNS);
        migrateData(db, added);
        return added;
    }

    public static void migrateData(final SQLiteDatabase db, LinkedHashMap<String, String> added) {
    }

    public static void createIndex(SQLiteDatabase db) {
    }

    public static String getAllQueryFields() {
        // Lists the eight fields this class maps, leaving out errorCount and offline, so a cursor
        // built from these names alone has fewer columns than COLUMNS.
        return generatePrefixedFields(tableName, new String[]{fieldNameIdRaw, fieldNameTimeRaw, fieldNameBookIdRaw, fieldNameChapterIdxRaw, fieldNameChapterPosRaw, fieldNameLenRaw, fieldNameErrRaw, fieldNameScreenShotRaw});
    }

    /**
     * Appends the primary key when the caller left it out, so every projection includes id; for
     * example ("bookId", "len") becomes ("bookId", "len", "id") before prefixing. No element of
     * fields may be null, since each is compared with equals.
     */
    public static String getQueryFields(String... fields) {
        boolean hasPrimaryKey = false;
        for (String fd : fields) {
            if (fd.equals(primaryKey)) {
                hasPrimaryKey = true;
                break;
            }
        }
        if (hasPrimaryKey) {
            return generatePrefixedFields(tableName, fields);
        }
        String[] copy = new String[fields.length + 1];
        System.arraycopy(fields, 0, copy, 0, fields.length);
        copy[fields.length] = primaryKey;
        return generatePrefixedFields(tableName, copy);
    }

    public Correction clone() throws CloneNotSupportedException {
        return (Correction) super.clone();
    }

    /**
     * Passes this table's name to the OfflineDomain generator, so callers need not supply it.
     */
    public static String generateLocalId() {
        return OfflineDomain.generateLocalId(tableName);
    }
}
