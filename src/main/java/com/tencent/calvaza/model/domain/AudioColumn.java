/*
 * Stores an audio column as one row of the AudioColumn table through the Domain base class. Each
 * plain field has a mask number that its setter sets; convertTo writes only masked fields, and
 * convertFrom sets the mask of each column it reads, so a partial read or edit touches only those
 * columns. The three flags are kept apart from this: a new row gets intergrateAttr whole from
 * addAttrContentValues, while an update edits single bits through updateIntegratedAttr. The
 * primary key id is hashId(columnId), so columnId must be set before a save, and rows read in full
 * go into the database's cache for AudioColumn.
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

/**
 * An audio column (a listening "FM" channel), keyed by columnId: its name, author, logo and counts,
 * the server's synckey, and three flags packed in intergrateAttr that say which local lists hold
 * it: 1 the contribution/column list, 2 starred, 4 the collected list (the FM queries filter on
 * these bits). A flag setter marks only its own bit, so saving a column edits that bit of the
 * stored row and keeps the others.
 */
public class AudioColumn extends Domain implements Cloneable {

    /**
     * These are bit values within intergrateAttr and can be combined; a column that is both in the
     * contribution list and collected holds 1 | 4 = 5.
     */
    public static final int ATTR_IS_IN_CONTRIBUTION = 1;
    public static final int ATTR_IS_STARED = 2;
    public static final int ATTR_IS_IN_COLLECT_LIST = 4;

    public static void createTable(SQLiteDatabase _db) {
        // The columns and their types come from COLUMNS, in its insertion order.
        createTable(_db, tableName, COLUMNS);
    }

    /**
     * No index is created beyond the primary key.
     */
    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // The caller's where clause and arguments are passed through as they are.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of columnId. */
    public static int generateId(String columnId) {
        // This is the same hash as the instance generateId, so a row id can be computed from a
        // columnId without loading the row.
        return hashId(columnId);
    }

    public static String getAllQueryFields() {
        // The list holds all 15 columns in the same order as COLUMNS, each handed with tableName
        // to generatePrefixedFields.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameColumnIdRaw, fieldNameColumnNameRaw, fieldNameTypeRaw, fieldNameVidRaw, fieldNameAuthorRaw, fieldNameLogoUrlRaw, fieldNameDescriptionRaw, fieldNameAudioCountRaw, fieldNameListenCountRaw, fieldNameLikeCountRaw, fieldNameRankRaw, fieldNameStarTimeRaw, fieldNameSynckeyRaw, fieldNameIntergrateAttrRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // Example: getQueryFields("columnName") has no id, so it becomes {columnName, id};
        // getQueryFields("id", "vid") is used unchanged.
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

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Saving or deriving id fails with this exception until setColumnId has been called on
        // this object or copied in by cloneFrom or convertFrom.
        if (!hasMask(fieldMaskColumnId)) {
            throw new RuntimeException("columnId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        // Copying from any other Domain type is refused rather than partly applied.
        if (!(_another instanceof AudioColumn)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final AudioColumn another = (AudioColumn) _another;
        // Only fields whose mask is set on the source are copied, so unset fields here keep their
        // values. Because setColumnId clears the id mask, a copied columnId drops the id copied
        // just before, and getId re-derives it.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskColumnId)) {
            setColumnId(another.getColumnId());
        }
        if (another.hasMask(fieldMaskColumnName)) {
            setColumnName(another.getColumnName());
        }
        if (another.hasMask(fieldMaskType)) {
            setType(another.getType());
        }
        if (another.hasMask(fieldMaskVid)) {
            setVid(another.getVid());
        }
        if (another.hasMask(fieldMaskAuthor)) {
            setAuthor(another.getAuthor());
        }
        if (another.hasMask(fieldMaskLogoUrl)) {
            setLogoUrl(another.getLogoUrl());
        }
        if (another.hasMask(fieldMaskDescription)) {
            setDescription(another.getDescription());
        }
        if (another.hasMask(fieldMaskAudioCount)) {
            setAudioCount(another.getAudioCount());
        }
        if (another.hasMask(fieldMaskListenCount)) {
            setListenCount(another.getListenCount());
        }
        if (another.hasMask(fieldMaskLikeCount)) {
            setLikeCount(another.getLikeCount());
        }
        if (another.hasMask(fieldMaskRank)) {
            setRank(another.getRank());
        }
        if (another.hasMask(fieldMaskStarTime)) {
            setStarTime(another.getStarTime());
        }
        if (another.hasMask(fieldMaskSynckey)) {
            setSynckey(another.getSynckey());
        }
        // The packed flags follow the same rule: each flag the other side set is copied.
        if (another.hasMask(fieldMaskIsInContribution)) {
            setIsInContribution(another.getIsInContribution());
        }
        if (another.hasMask(fieldMaskIsStared)) {
            setIsStared(another.getIsStared());
        }
        if (another.hasMask(fieldMaskIsInCollectList)) {
            setIsInCollectList(another.getIsInCollectList());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        final String[] _columns = _cursor.getColumnNames();
        // A cursor of another kind is ignored, which leaves the object unchanged.
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the cache's clone call returns true, the cursor's columns are not read here.
        if (Cache.from(_sc.getDatabase()).getCache(AudioColumn.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Columns are matched by comparing the name's hashCode with the constants below; a
            // column that matches none is skipped.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeColumnId) {
                this.columnId = _sc.getString(i);
                this.setMask(fieldMaskColumnId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeColumnName) {
                this.columnName = _sc.getString(i);
                this.setMask(fieldMaskColumnName);
                continue;
            }
            if (_columnHashCode == fieldHashCodeType) {
                this.type = _sc.getInt(i);
                this.setMask(fieldMaskType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeVid) {
                this.vid = _sc.getString(i);
                this.setMask(fieldMaskVid);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAuthor) {
                this.author = _sc.getString(i);
                this.setMask(fieldMaskAuthor);
                continue;
            }
            if (_columnHashCode == fieldHashCodeLogoUrl) {
                this.logoUrl = _sc.getString(i);
                this.setMask(fieldMaskLogoUrl);
                continue;
            }
            if (_columnHashCode == fieldHashCodeDescription) {
                this.description = _sc.getString(i);
                this.setMask(fieldMaskDescription);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAudioCount) {
                this.audioCount = _sc.getInt(i);
                this.setMask(fieldMaskAudioCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeListenCount) {
                this.listenCount = _sc.getInt(i);
                this.setMask(fieldMaskListenCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeLikeCount) {
                this.likeCount = _sc.getInt(i);
                this.setMask(fieldMaskLikeCount);
                continue;
            }
            if (_columnHashCode == fieldHashCodeRank) {
                this.rank = _sc.getInt(i);
                this.setMask(fieldMaskRank);
                continue;
            }
            if (_columnHashCode == fieldHashCodeStarTime) {
                // A SQL NULL becomes a null Date; otherwise the stored epoch milliseconds are
                // used, as convertTo writes them.
                this.starTime = _sc.isNull(i) ? null : new Date(_sc.getLong(i));
                this.setMask(fieldMaskStarTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSynckey) {
                this.synckey = _sc.getLong(i);
                this.setMask(fieldMaskSynckey);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIntergrateAttr) {
                // The stored flags are read whole; no flag mask is set, so saving this object
                // again rewrites no bit it did not change.
                this.intergrateAttr = _sc.getInt(i);
                continue;
            }
        }
        // Only a row carrying all 15 columns is cached, so a partial projection from
        // getQueryFields never stands in for a full row.
        if (COLUMNS.size() == _columns.length) {
            // The key is the id read from the row, or one derived from columnId when the row had
            // no id column.
            Cache.from(_sc.getDatabase()).getCache(AudioColumn.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            // id is written only when its mask is set; generatePrimaryKeyOrThrow or getId sets
            // that mask for a new object.
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskColumnId)) {
            _values.put(fieldNameColumnIdRaw, this.columnId);
        }
        if (this.hasMask(fieldMaskColumnName)) {
            _values.put(fieldNameColumnNameRaw, this.columnName);
        }
        if (this.hasMask(fieldMaskType)) {
            _values.put(fieldNameTypeRaw, this.type);
        }
        if (this.hasMask(fieldMaskVid)) {
            _values.put(fieldNameVidRaw, this.vid);
        }
        if (this.hasMask(fieldMaskAuthor)) {
            _values.put(fieldNameAuthorRaw, this.author);
        }
        if (this.hasMask(fieldMaskLogoUrl)) {
            _values.put(fieldNameLogoUrlRaw, this.logoUrl);
        }
        if (this.hasMask(fieldMaskDescription)) {
            _values.put(fieldNameDescriptionRaw, this.description);
        }
        if (this.hasMask(fieldMaskAudioCount)) {
            _values.put(fieldNameAudioCountRaw, this.audioCount);
        }
        if (this.hasMask(fieldMaskListenCount)) {
            _values.put(fieldNameListenCountRaw, this.listenCount);
        }
        if (this.hasMask(fieldMaskLikeCount)) {
            _values.put(fieldNameLikeCountRaw, this.likeCount);
        }
        if (this.hasMask(fieldMaskRank)) {
            _values.put(fieldNameRankRaw, this.rank);
        }
        if (this.hasMask(fieldMaskStarTime)) {
            // The date is stored as epoch milliseconds, or as SQL NULL for a null date.
            _values.put(fieldNameStarTimeRaw, this.starTime == null ? null : this.starTime.getTime());
        }
        if (this.hasMask(fieldMaskSynckey)) {
            _values.put(fieldNameSynckeyRaw, this.synckey);
        }
        // intergrateAttr never appears in these values; the flags reach the row only through
        // addAttrContentValues and updateIntegratedAttr.
        return _values;
    }

    /** A whole-row write (a new row) stores the packed flags as they stand. */
    @Override
    protected ContentValues addAttrContentValues(ContentValues values) {
        // The whole int is written whatever the flag masks say, e.g. 5 for a column in the
        // contribution list and collected.
        values.put(fieldNameIntergrateAttrRaw, intergrateAttr);
        return values;
    }

    /**
     * After an update, edits in the stored flags only the bits whose setter was called here:
     * "intergrateAttr = intergrateAttr | 2 &~ 4" and the like (SQLite applies them left to right).
     * The number of bits edited.
     */
    @Override
    protected int updateIntegratedAttr(final SQLiteDatabase db) {
        StringBuilder sbOpt = new StringBuilder();
        int positionCount = 0;
        if (this.hasMask(fieldMaskIsInContribution)) {
            positionCount++;
            // A true flag ORs its bit in and a false one clears it with AND NOT. Example: stored 7
            // with "&~ 2" becomes 5; setting starred true and collected false builds " | 2 &~ 4"
            // and counts 2.
            sbOpt.append(getIsInContribution() ? " | " : " &~ ").append(1);
        }
        if (this.hasMask(fieldMaskIsStared)) {
            positionCount++;
            sbOpt.append(getIsStared() ? " | " : " &~ ").append(2);
        }
        if (this.hasMask(fieldMaskIsInCollectList)) {
            positionCount++;
            sbOpt.append(getIsInCollectList() ? " | " : " &~ ").append(4);
        }
        // With no flag setter called, no SQL runs and the stored flags stay as they are.
        if (positionCount == 0) {
            return 0;
        }
        // The placeholder takes the built clause, and the primary key is bound as the only
        // argument, so getPrimaryKeyValue may derive id here.
        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", sbOpt.toString()),
                new Object[] { getPrimaryKeyValue() });
        return positionCount;
    }

    @Override
    protected int getIntegratedAttrCount() {
        // This is the number of flags packed into intergrateAttr, one per mask-tracked flag
        // setter.
        return 3;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        // The hash is taken from the current columnId.
        final int _key = generateId();
        // A mismatch can occur only when setId was called after setColumnId with a value other
        // than hashId(columnId), since setColumnId clears the id mask.
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(columnId)=%d", this.id, _key));
        }
        // This sets the id mask, so convertTo then writes id.
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    /**
     * Mask numbers run 1 to 17, one per field or flag, and are passed unchanged to setMask,
     * hasMask and clearMask; intergrateAttr itself has none.
     */
    private final static int fieldMaskId = 1;
    /**
     * Each field has a table-qualified name for queries and a raw column name used in
     * ContentValues, COLUMNS and the field lists.
     */
    public final static String fieldNameId = "AudioColumn.id";
    public final static String fieldNameIdRaw = "id";
    /**
     * convertFrom compares each cursor column name's hashCode with this constant to find the id
     * column.
     */
    private final static int fieldHashCodeId = 1371740046;

    /**
     * Both getPrimaryKeyName and the where clause of sqlUpdateIntegratedAttr use this column.
     */
    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from columnId on first access; throws when it was never set. */
    public int getId() {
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
        return hashId(columnId);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String columnId;
    private final static int fieldMaskColumnId = 2;
    public final static String fieldNameColumnId = "AudioColumn.columnId";
    public final static String fieldNameColumnIdRaw = "columnId";
    private final static int fieldHashCodeColumnId = 1343719236;

    public String getColumnId() {
        return this.columnId;
    }

    public void setColumnId(String _columnId) {
        this.setMask(fieldMaskColumnId);
        // Clearing the id mask makes the next getId or save re-derive id from the new columnId; an
        // id set for an earlier columnId is not kept.
        this.clearMask(fieldMaskId);
        this.columnId = _columnId;
    }

    private String columnName;
    private final static int fieldMaskColumnName = 3;
    public final static String fieldNameColumnName = "AudioColumn.columnName";
    public final static String fieldNameColumnNameRaw = "columnName";
    private final static int fieldHashCodeColumnName = -1470820748;

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String _columnName) {
        this.setMask(fieldMaskColumnName);
        this.columnName = _columnName;
    }

    private int type;
    private final static int fieldMaskType = 4;
    public final static String fieldNameType = "AudioColumn.type";
    public final static String fieldNameTypeRaw = "type";
    private final static int fieldHashCodeType = -312424211;

    public int getType() {
        return this.type;
    }

    public void setType(int _type) {
        this.setMask(fieldMaskType);
        this.type = _type;
    }

    private String vid;
    private final static int fieldMaskVid = 5;
    public final static String fieldNameVid = "AudioColumn.vid";
    public final static String fieldNameVidRaw = "vid";
    private final static int fieldHashCodeVid = -425718786;

    public String getVid() {
        return this.vid;
    }

    public void setVid(String _vid) {
        this.setMask(fieldMaskVid);
        this.vid = _vid;
    }

    private String author;
    private final static int fieldMaskAuthor = 6;
    public final static String fieldNameAuthor = "AudioColumn.author";
    public final static String fieldNameAuthorRaw = "author";
    private final static int fieldHashCodeAuthor = -139478402;

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String _author) {
        this.setMask(fieldMaskAuthor);
        this.author = _author;
    }

    private String logoUrl;
    private final static int fieldMaskLogoUrl = 7;
    public final static String fieldNameLogoUrl = "AudioColumn.logoUrl";
    public final static String fieldNameLogoUrlRaw = "logoUrl";
    private final static int fieldHashCodeLogoUrl = 960145713;

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public void setLogoUrl(String _logoUrl) {
        this.setMask(fieldMaskLogoUrl);
        this.logoUrl = _logoUrl;
    }

    private String description;
    private final static int fieldMaskDescription = 8;
    public final static String fieldNameDescription = "AudioColumn.description";
    public final static String fieldNameDescriptionRaw = "description";
    private final static int fieldHashCodeDescription = 775654121;

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String _description) {
        this.setMask(fieldMaskDescription);
        this.description = _description;
    }

    private int audioCount;
    private final static int fieldMaskAudioCount = 9;
    public final static String fieldNameAudioCount = "AudioColumn.audioCount";
    public final static String fieldNameAudioCountRaw = "audioCount";
    private final static int fieldHashCodeAudioCount = -2136759732;

    public int getAudioCount() {
        return this.audioCount;
    }

    public void setAudioCount(int _audioCount) {
        this.setMask(fieldMaskAudioCount);
        this.audioCount = _audioCount;
    }

    private int listenCount;
    private final static int fieldMaskListenCount = 10;
    public final static String fieldNameListenCount = "AudioColumn.listenCount";
    public final static String fieldNameListenCountRaw = "listenCount";
    private final static int fieldHashCodeListenCount = -489300363;

    public int getListenCount() {
        return this.listenCount;
    }

    public void setListenCount(int _listenCount) {
        this.setMask(fieldMaskListenCount);
        this.listenCount = _listenCount;
    }

    private int likeCount;
    private final static int fieldMaskLikeCount = 11;
    public final static String fieldNameLikeCount = "AudioColumn.likeCount";
    public final static String fieldNameLikeCountRaw = "likeCount";
    private final static int fieldHashCodeLikeCount = 662156773;

    public int getLikeCount() {
        return this.likeCount;
    }

    public void setLikeCount(int _likeCount) {
        this.setMask(fieldMaskLikeCount);
        this.likeCount = _likeCount;
    }

    private int rank;
    private final static int fieldMaskRank = 12;
    public final static String fieldNameRank = "AudioColumn.rank";
    public final static String fieldNameRankRaw = "rank";
    private final static int fieldHashCodeRank = -312506913;

    public int getRank() {
        return this.rank;
    }

    public void setRank(int _rank) {
        this.setMask(fieldMaskRank);
        this.rank = _rank;
    }

    /**
     * The date may be null and is stored as a nullable number of milliseconds.
     */
    private Date starTime;
    private final static int fieldMaskStarTime = 13;
    public final static String fieldNameStarTime = "AudioColumn.starTime";
    public final static String fieldNameStarTimeRaw = "starTime";
    private final static int fieldHashCodeStarTime = -1011975054;

    public Date getStarTime() {
        return this.starTime;
    }

    public void setStarTime(Date _starTime) {
        this.setMask(fieldMaskStarTime);
        this.starTime = _starTime;
    }

    private long synckey;
    private final static int fieldMaskSynckey = 14;
    public final static String fieldNameSynckey = "AudioColumn.synckey";
    public final static String fieldNameSynckeyRaw = "synckey";
    private final static int fieldHashCodeSynckey = -1124843695;

    public long getSynckey() {
        return this.synckey;
    }

    public void setSynckey(long _synckey) {
        this.setMask(fieldMaskSynckey);
        this.synckey = _synckey;
    }

    /**
     * It starts at 0, matching the column's default, so a new object has no flags set.
     */
    private int intergrateAttr = 0;
    public final static String fieldNameIntergrateAttr = "AudioColumn.intergrateAttr";
    public final static String fieldNameIntergrateAttrRaw = "intergrateAttr";
    private final static int fieldHashCodeIntergrateAttr = -323085073;

    /**
     * With its placeholder filled the statement reads, for example, "UPDATE AudioColumn set
     * intergrateAttr = intergrateAttr | 2 where id = (?)".
     */
    private static final String sqlUpdateIntegratedAttr = "UPDATE " + AudioColumn.tableName + " set " + fieldNameIntergrateAttrRaw
            + " = " + fieldNameIntergrateAttrRaw + " $optClause$ where " + primaryKey + " = (?)";

    public int getIntergrateAttr() {
        return intergrateAttr;
    }

    /** Sets no flag mask, so on its own this change does not reach the bit update of a saved row. */
    public void setIntergrateAttr(int _intergrateAttr) {
        this.intergrateAttr = _intergrateAttr;
    }

    private final static int fieldMaskIsInContribution = 15;

    /** Whether the column is in the author's contribution list (the column list the FM screen shows). */
    public boolean getIsInContribution() {
        // Example: intergrateAttr 6 reads as not in the contribution list, starred and collected.
        return (this.intergrateAttr & ATTR_IS_IN_CONTRIBUTION) != 0;
    }

    public void setIsInContribution(boolean _value) {
        // The mask is set even when the bit does not change, so the next update still writes this
        // bit explicitly.
        this.setMask(fieldMaskIsInContribution);
        if (_value) {
            this.intergrateAttr |= ATTR_IS_IN_CONTRIBUTION;
        } else {
            this.intergrateAttr &= ~ATTR_IS_IN_CONTRIBUTION;
        }
    }

    private final static int fieldMaskIsStared = 16;

    /** Whether the column is starred by the user. */
    public boolean getIsStared() {
        return (this.intergrateAttr & ATTR_IS_STARED) != 0;
    }

    public void setIsStared(boolean _value) {
        this.setMask(fieldMaskIsStared);
        if (_value) {
            this.intergrateAttr |= ATTR_IS_STARED;
        } else {
            this.intergrateAttr &= ~ATTR_IS_STARED;
        }
    }

    private final static int fieldMaskIsInCollectList = 17;

    /** Whether the column is in the user's collected column list. */
    public boolean getIsInCollectList() {
        return (this.intergrateAttr & ATTR_IS_IN_COLLECT_LIST) != 0;
    }

    public void setIsInCollectList(boolean _value) {
        this.setMask(fieldMaskIsInCollectList);
        if (_value) {
            this.intergrateAttr |= ATTR_IS_IN_COLLECT_LIST;
        } else {
            this.intergrateAttr &= ~ATTR_IS_IN_COLLECT_LIST;
        }
    }

    /**
     * A LinkedHashMap keeps insertion order for createTable and upgradeTable, and its size of 15
     * is the full-row test in convertFrom.
     */
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "AudioColumn";
    static {
        // The id column holds hashId(columnId) and is the primary key.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameColumnIdRaw, "varchar");
        COLUMNS.put(fieldNameColumnNameRaw, "varchar");
        COLUMNS.put(fieldNameTypeRaw, "integer");
        COLUMNS.put(fieldNameVidRaw, "varchar");
        COLUMNS.put(fieldNameAuthorRaw, "varchar");
        COLUMNS.put(fieldNameLogoUrlRaw, "varchar");
        COLUMNS.put(fieldNameDescriptionRaw, "varchar");
        COLUMNS.put(fieldNameAudioCountRaw, "integer");
        COLUMNS.put(fieldNameListenCountRaw, "integer");
        COLUMNS.put(fieldNameLikeCountRaw, "integer");
        COLUMNS.put(fieldNameRankRaw, "integer");
        // starTime is kept as epoch milliseconds.
        COLUMNS.put(fieldNameStarTimeRaw, "integer");
        COLUMNS.put(fieldNameSynckeyRaw, "integer");
        // The default of 0 makes a row inserted without flags read as having none.
        COLUMNS.put(fieldNameIntergrateAttrRaw, "integer default 0");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Example output: "columnId=c1, columnName=Morning, type=0, attr=5"; the trailing ", " is
        // cut by the substring below.
        _sb.append("columnId=").append(getColumnId()).append(", ");
        _sb.append("columnName=").append(getColumnName()).append(", ");
        _sb.append("type=").append(getType()).append(", ");
        _sb.append("attr=").append(getIntergrateAttr()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public AudioColumn clone() throws CloneNotSupportedException {
        // The copy is returned typed as AudioColumn.
        return (AudioColumn) super.clone();
    }

}
