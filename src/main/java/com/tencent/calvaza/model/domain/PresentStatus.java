/*
 * Maps one gift's status row between the PresentStatus SQLite table and a Domain object: a sender
 * User, two counts, a start and end time, a set of boolean flags stored as 0/1 integers, an
 * integer event type, several strings, a LectureInfo stored as JSON text and a long duration. Each
 * setter marks its field, and convertTo writes only marked fields, so a partly filled object
 * updates just those columns. convertFrom first lets the per-database Cache fill the object,
 * otherwise walks the cursor's columns and, when "User_" columns are joined, builds the sender
 * from the same cursor. The id is a hash of giftId alone, so only setGiftId drops it.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.alibaba.fastjson.JSON;
import com.tencent.calvaza.model.customizeDomain.LectureInfo;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * The state of a gift (a book or lecture someone gave): who sent it (the user row joined in,
 * PresentStatus.sender = User.id), how many of how many are left, when it runs, which kind of event it
 * belongs to (eventType: see gift.model.EventType) and its free / limited-free / expired flags, the
 * sender message, and for a lecture gift the lecture and its audio.
 */
public class PresentStatus extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        // The table is built from COLUMNS, so it gets the 22 columns and SQL types listed in the
        // static block below.
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    static public void delete(SQLiteDatabase _db, String _where, String[] _whereArgs) {
        // The where clause and its arguments go straight to SQLiteDatabase.delete; this method
        // does not touch the Cache.
        _db.delete(tableName, _where, _whereArgs);
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    /** The row id is a hash of giftId. */
    public static int generateId(String giftId) {
        // Gives the same value getId derives for an object whose giftId is set, so a row can be
        // addressed by giftId without building an object.
        return hashId(giftId);
    }

    public static String getAllQueryFields() {
        // Lists all 22 columns in COLUMNS order; a column added to COLUMNS also needs a place here
        // and in cloneFrom, convertFrom and convertTo.
        return generatePrefixedFields(tableName, new String[] {
            fieldNameIdRaw, fieldNameGiftIdRaw, fieldNameSenderRaw, fieldNameTotalRaw, fieldNameAvailableRaw, fieldNameBegTimeRaw, fieldNameEndTimeRaw, fieldNameIsLimitFreeRaw, fieldNameIsFreeRaw, fieldNameIsFreeExpiredRaw, fieldNameIsEventFreeRaw, fieldNameIsEventExpiredRaw, fieldNameIsLimitExpiredRaw, fieldNameIsExpiredRaw, fieldNameEventTypeRaw, fieldNameEventExpiredRaw, fieldNameEventExpireMsgRaw, fieldNameMsgRaw, fieldNameSourceRaw, fieldNameLectureRaw, fieldNameAudioIdRaw, fieldNameDurationRaw,
        });
    }

    /** The primary key column is always part of the result (appended when left out). */
    public static String getQueryFields(String... _fields) {
        // If "id" is among the names the array is used as is; otherwise it is appended, e.g.
        // ("giftId", "total") becomes ("giftId", "total", "id").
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
        // Passes the same COLUMNS map as createTable, so creation and upgrade work from one
        // schema.
        return upgradeTable(_db, tableName, COLUMNS);
    }

    private void validPrimaryKeyOrThrow() {
        // Only the giftId mask is tested, so a giftId explicitly set to null passes this check.
        if (!hasMask(fieldMaskGiftId)) {
            throw new RuntimeException("giftId is/are required to generate primaryKey before saving");
        }
    }

    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof PresentStatus)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final PresentStatus another = (PresentStatus) _another;
        // setId runs first, but setGiftId then clears the id mask whenever the source has giftId,
        // so the id is hashed again on the next getId; a source with id but no giftId keeps its id
        // here.
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskGiftId)) {
            setGiftId(another.getGiftId());
        }
        if (another.hasMask(fieldMaskSender)) {
            // setSender receives the source's User reference, so both objects then share one
            // sender instance.
            setSender(another.getSender());
        }
        if (another.hasMask(fieldMaskTotal)) {
            setTotal(another.getTotal());
        }
        if (another.hasMask(fieldMaskAvailable)) {
            setAvailable(another.getAvailable());
        }
        if (another.hasMask(fieldMaskBegTime)) {
            setBegTime(another.getBegTime());
        }
        if (another.hasMask(fieldMaskEndTime)) {
            setEndTime(another.getEndTime());
        }
        if (another.hasMask(fieldMaskIsLimitFree)) {
            setIsLimitFree(another.getIsLimitFree());
        }
        if (another.hasMask(fieldMaskIsFree)) {
            setIsFree(another.getIsFree());
        }
        if (another.hasMask(fieldMaskIsFreeExpired)) {
            setIsFreeExpired(another.getIsFreeExpired());
        }
        if (another.hasMask(fieldMaskIsEventFree)) {
            setIsEventFree(another.getIsEventFree());
        }
        if (another.hasMask(fieldMaskIsEventExpired)) {
            setIsEventExpired(another.getIsEventExpired());
        }
        if (another.hasMask(fieldMaskIsLimitExpired)) {
            setIsLimitExpired(another.getIsLimitExpired());
        }
        if (another.hasMask(fieldMaskIsExpired)) {
            setIsExpired(another.getIsExpired());
        }
        if (another.hasMask(fieldMaskEventType)) {
            setEventType(another.getEventType());
        }
        if (another.hasMask(fieldMaskEventExpired)) {
            setEventExpired(another.getEventExpired());
        }
        if (another.hasMask(fieldMaskEventExpireMsg)) {
            setEventExpireMsg(another.getEventExpireMsg());
        }
        if (another.hasMask(fieldMaskMsg)) {
            setMsg(another.getMsg());
        }
        if (another.hasMask(fieldMaskSource)) {
            setSource(another.getSource());
        }
        if (another.hasMask(fieldMaskLecture)) {
            setLecture(another.getLecture());
        }
        if (another.hasMask(fieldMaskAudioId)) {
            setAudioId(another.getAudioId());
        }
        if (another.hasMask(fieldMaskDuration)) {
            setDuration(another.getDuration());
        }
    }

    @Override
    public void convertFrom(Cursor _cursor) {
        // A null column list or a cursor of another type returns at once with nothing filled and
        // no mask set.
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null || !(_cursor instanceof AbstractCursor)) { return; }
        final AbstractCursor _sc = (AbstractCursor) _cursor;
        // When the Cache fills this object, nothing below runs, including the sender join.
        if (Cache.from(_sc.getDatabase()).getCache(PresentStatus.class).clone(_sc, this, null)) {
            return;
        }
        for (int i = 0; i < _columns.length; i++) {
            // Names are compared by String hash against the fieldHashCode constants; a column
            // matching none is skipped and its field keeps its previous value and mask.
            final int _columnHashCode = _columns[i].hashCode();
            if (_columnHashCode == fieldHashCodeId) {
                this.id = _sc.getInt(i);
                this.setMask(fieldMaskId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeGiftId) {
                this.giftId = _sc.getString(i);
                this.setMask(fieldMaskGiftId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSender) {
                // Filled only when the query joined the related table: its columns then come in the
                // same cursor ("User_..."); otherwise the caller looks the row up by the stored id.
                if (!_sc.isNull(i) && _sc.getInt(i) != 0 && joins(_columns, "User_")) {
                    final User _related = new User();
                    _related.convertFrom(_sc);
                    this.sender = _related;
                    this.setMask(fieldMaskSender);
                }
                continue;
            }
            if (_columnHashCode == fieldHashCodeTotal) {
                this.total = _sc.getInt(i);
                this.setMask(fieldMaskTotal);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAvailable) {
                this.available = _sc.getInt(i);
                this.setMask(fieldMaskAvailable);
                continue;
            }
            if (_columnHashCode == fieldHashCodeBegTime) {
                // SQL NULL gives a null Date; any stored number, including the 0 that convertTo
                // writes for a null date, gives new Date(millis), so a null begTime reads back as
                // Date(0); endTime below behaves the same.
                this.begTime = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskBegTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeEndTime) {
                this.endTime = (_sc.isNull(i) ? null : new Date(_sc.getLong(i)));
                this.setMask(fieldMaskEndTime);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsLimitFree) {
                // Any nonzero integer reads as true, which matches the 1 and 0 that convertTo
                // writes for each flag.
                this.isLimitFree = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsLimitFree);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsFree) {
                this.isFree = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsFree);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsFreeExpired) {
                this.isFreeExpired = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsFreeExpired);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsEventFree) {
                this.isEventFree = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsEventFree);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsEventExpired) {
                this.isEventExpired = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsEventExpired);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsLimitExpired) {
                this.isLimitExpired = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsLimitExpired);
                continue;
            }
            if (_columnHashCode == fieldHashCodeIsExpired) {
                this.isExpired = _sc.getInt(i) != 0;
                this.setMask(fieldMaskIsExpired);
                continue;
            }
            if (_columnHashCode == fieldHashCodeEventType) {
                // The raw integer is kept with no range check.
                this.eventType = _sc.getInt(i);
                this.setMask(fieldMaskEventType);
                continue;
            }
            if (_columnHashCode == fieldHashCodeEventExpired) {
                // This fills the eventExpired field, which is separate from the isEventExpired
                // field read a few columns earlier.
                this.eventExpired = _sc.getInt(i) != 0;
                this.setMask(fieldMaskEventExpired);
                continue;
            }
            if (_columnHashCode == fieldHashCodeEventExpireMsg) {
                this.eventExpireMsg = _sc.getString(i);
                this.setMask(fieldMaskEventExpireMsg);
                continue;
            }
            if (_columnHashCode == fieldHashCodeMsg) {
                this.msg = _sc.getString(i);
                this.setMask(fieldMaskMsg);
                continue;
            }
            if (_columnHashCode == fieldHashCodeSource) {
                this.source = _sc.getString(i);
                this.setMask(fieldMaskSource);
                continue;
            }
            if (_columnHashCode == fieldHashCodeLecture) {
                // The column holds JSON text written by Domain.toJSONString in convertTo; fastjson
                // parses it back into a LectureInfo here.
                this.lecture = JSON.parseObject(_sc.getString(i), LectureInfo.class);
                this.setMask(fieldMaskLecture);
                continue;
            }
            if (_columnHashCode == fieldHashCodeAudioId) {
                this.audioId = _sc.getString(i);
                this.setMask(fieldMaskAudioId);
                continue;
            }
            if (_columnHashCode == fieldHashCodeDuration) {
                this.duration = _sc.getLong(i);
                this.setMask(fieldMaskDuration);
                continue;
            }
        }
        // Only a full 22-column row is cached under its primary key; projections with fewer
        // columns and joined rows with extra "User_" columns are not, and since a full row carries
        // id, getPrimaryKeyValue returns the stored id rather than hashing.
        if (COLUMNS.size() == _columns.length) {
            Cache.from(_sc.getDatabase()).getCache(PresentStatus.class).put(getPrimaryKeyValue(), this);
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            // The id is written only when its mask is set, so an object whose giftId was set but
            // whose id was never read or generated writes no id column here.
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskGiftId)) {
            _values.put(fieldNameGiftIdRaw, this.giftId);
        }
        if (this.hasMask(fieldMaskSender)) {
            // Stores the sender's primary key, or 0 for a null sender; the sender object itself
            // goes to addFlatDomainForUpdate along with this row.
            _values.put(fieldNameSenderRaw, (this.sender != null ? this.sender.getPrimaryKeyValue() : 0));
            addFlatDomainForUpdate(this.sender);
        }
        if (this.hasMask(fieldMaskTotal)) {
            _values.put(fieldNameTotalRaw, this.total);
        }
        if (this.hasMask(fieldMaskAvailable)) {
            _values.put(fieldNameAvailableRaw, this.available);
        }
        if (this.hasMask(fieldMaskBegTime)) {
            // A null date is written as 0, not as SQL NULL.
            _values.put(fieldNameBegTimeRaw, (this.begTime != null ? this.begTime.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskEndTime)) {
            _values.put(fieldNameEndTimeRaw, (this.endTime != null ? this.endTime.getTime() : 0L));
        }
        if (this.hasMask(fieldMaskIsLimitFree)) {
            // Each boolean flag is written as 1 or 0 in its integer column.
            _values.put(fieldNameIsLimitFreeRaw, (this.isLimitFree ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsFree)) {
            _values.put(fieldNameIsFreeRaw, (this.isFree ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsFreeExpired)) {
            _values.put(fieldNameIsFreeExpiredRaw, (this.isFreeExpired ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsEventFree)) {
            _values.put(fieldNameIsEventFreeRaw, (this.isEventFree ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsEventExpired)) {
            _values.put(fieldNameIsEventExpiredRaw, (this.isEventExpired ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsLimitExpired)) {
            _values.put(fieldNameIsLimitExpiredRaw, (this.isLimitExpired ? 1 : 0));
        }
        if (this.hasMask(fieldMaskIsExpired)) {
            _values.put(fieldNameIsExpiredRaw, (this.isExpired ? 1 : 0));
        }
        if (this.hasMask(fieldMaskEventType)) {
            _values.put(fieldNameEventTypeRaw, this.eventType);
        }
        if (this.hasMask(fieldMaskEventExpired)) {
            _values.put(fieldNameEventExpiredRaw, (this.eventExpired ? 1 : 0));
        }
        if (this.hasMask(fieldMaskEventExpireMsg)) {
            _values.put(fieldNameEventExpireMsgRaw, this.eventExpireMsg);
        }
        if (this.hasMask(fieldMaskMsg)) {
            _values.put(fieldNameMsgRaw, this.msg);
        }
        if (this.hasMask(fieldMaskSource)) {
            _values.put(fieldNameSourceRaw, this.source);
        }
        if (this.hasMask(fieldMaskLecture)) {
            // Serializes lecture to JSON text for its varchar column; convertFrom reverses this
            // with JSON.parseObject.
            _values.put(fieldNameLectureRaw, Domain.toJSONString(this.lecture));
        }
        if (this.hasMask(fieldMaskAudioId)) {
            _values.put(fieldNameAudioIdRaw, this.audioId);
        }
        if (this.hasMask(fieldMaskDuration)) {
            _values.put(fieldNameDurationRaw, this.duration);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        // A mismatch arises only when setId was called after the last setGiftId, because setGiftId
        // clears the id mask; e.g. setGiftId(g) then setId(1) throws unless 1 equals hashId(g).
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(giftId)=%d", this.id, _key));
        }
        // Also sets the id mask, so later getId calls return this value without hashing again.
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "PresentStatus.id";
    public final static String fieldNameIdRaw = "id";
    private final static int fieldHashCodeId = 1935069741;

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from giftId on first access; throws when they were never set. */
    public int getId() {
        // Hashes giftId lazily on first read and keeps the result by setting the mask; throws when
        // giftId was never set.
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
        return hashId(giftId);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private String giftId;
    private final static int fieldMaskGiftId = 2;
    public final static String fieldNameGiftId = "PresentStatus.giftId";
    public final static String fieldNameGiftIdRaw = "giftId";
    private final static int fieldHashCodeGiftId = 1730466429;

    public String getGiftId() {
        return this.giftId;
    }

    public void setGiftId(String _giftId) {
        this.setMask(fieldMaskGiftId);
        // Clearing the id mask forces getId and the next save to hash again from the new giftId.
        this.clearMask(fieldMaskId);
        this.giftId = _giftId;
    }

    private User sender;
    private final static int fieldMaskSender = 3;
    public final static String fieldNameSender = "PresentStatus.sender";
    public final static String fieldNameSenderRaw = "sender";
    private final static int fieldHashCodeSender = 2070545991;

    public User getSender() {
        return this.sender;
    }

    public void setSender(User _sender) {
        this.setMask(fieldMaskSender);
        // Unlike setGiftId, this leaves the id mask alone because the id does not depend on the
        // sender.
        this.sender = _sender;
    }

    private int total;
    private final static int fieldMaskTotal = 4;
    public final static String fieldNameTotal = "PresentStatus.total";
    public final static String fieldNameTotalRaw = "total";
    private final static int fieldHashCodeTotal = 622208242;

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int _total) {
        this.setMask(fieldMaskTotal);
        this.total = _total;
    }

    private int available;
    private final static int fieldMaskAvailable = 5;
    public final static String fieldNameAvailable = "PresentStatus.available";
    public final static String fieldNameAvailableRaw = "available";
    private final static int fieldHashCodeAvailable = -1450685065;

    public int getAvailable() {
        return this.available;
    }

    public void setAvailable(int _available) {
        // Nothing here ties available to total; each accepts any int independently.
        this.setMask(fieldMaskAvailable);
        this.available = _available;
    }

    private Date begTime;
    private final static int fieldMaskBegTime = 6;
    public final static String fieldNameBegTime = "PresentStatus.begTime";
    public final static String fieldNameBegTimeRaw = "begTime";
    private final static int fieldHashCodeBegTime = 1847785375;

    public Date getBegTime() {
        return this.begTime;
    }

    public void setBegTime(Date _begTime) {
        this.setMask(fieldMaskBegTime);
        this.begTime = _begTime;
    }

    private Date endTime;
    private final static int fieldMaskEndTime = 7;
    public final static String fieldNameEndTime = "PresentStatus.endTime";
    public final static String fieldNameEndTimeRaw = "endTime";
    private final static int fieldHashCodeEndTime = 470220918;

    public Date getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Date _endTime) {
        this.setMask(fieldMaskEndTime);
        this.endTime = _endTime;
    }

    private boolean isLimitFree;
    private final static int fieldMaskIsLimitFree = 8;
    public final static String fieldNameIsLimitFree = "PresentStatus.isLimitFree";
    public final static String fieldNameIsLimitFreeRaw = "isLimitFree";
    private final static int fieldHashCodeIsLimitFree = 1288737259;

    public boolean getIsLimitFree() {
        return this.isLimitFree;
    }

    public boolean isIsLimitFree() {
        return this.isLimitFree;
    }

    public void setIsLimitFree(boolean _isLimitFree) {
        this.setMask(fieldMaskIsLimitFree);
        this.isLimitFree = _isLimitFree;
    }

    private boolean isFree;
    private final static int fieldMaskIsFree = 9;
    public final static String fieldNameIsFree = "PresentStatus.isFree";
    public final static String fieldNameIsFreeRaw = "isFree";
    private final static int fieldHashCodeIsFree = 1796005576;

    public boolean getIsFree() {
        return this.isFree;
    }

    public boolean isIsFree() {
        return this.isFree;
    }

    public void setIsFree(boolean _isFree) {
        this.setMask(fieldMaskIsFree);
        this.isFree = _isFree;
    }

    private boolean isFreeExpired;
    private final static int fieldMaskIsFreeExpired = 10;
    public final static String fieldNameIsFreeExpired = "PresentStatus.isFreeExpired";
    public final static String fieldNameIsFreeExpiredRaw = "isFreeExpired";
    private final static int fieldHashCodeIsFreeExpired = -780685507;

    public boolean getIsFreeExpired() {
        return this.isFreeExpired;
    }

    public boolean isIsFreeExpired() {
        return this.isFreeExpired;
    }

    public void setIsFreeExpired(boolean _isFreeExpired) {
        this.setMask(fieldMaskIsFreeExpired);
        this.isFreeExpired = _isFreeExpired;
    }

    private boolean isEventFree;
    private final static int fieldMaskIsEventFree = 11;
    public final static String fieldNameIsEventFree = "PresentStatus.isEventFree";
    public final static String fieldNameIsEventFreeRaw = "isEventFree";
    private final static int fieldHashCodeIsEventFree = -424201910;

    public boolean getIsEventFree() {
        return this.isEventFree;
    }

    public boolean isIsEventFree() {
        return this.isEventFree;
    }

    public void setIsEventFree(boolean _isEventFree) {
        this.setMask(fieldMaskIsEventFree);
        this.isEventFree = _isEventFree;
    }

    private boolean isEventExpired;
    private final static int fieldMaskIsEventExpired = 12;
    public final static String fieldNameIsEventExpired = "PresentStatus.isEventExpired";
    public final static String fieldNameIsEventExpiredRaw = "isEventExpired";
    private final static int fieldHashCodeIsEventExpired = 1984313223;

    public boolean getIsEventExpired() {
        return this.isEventExpired;
    }

    public boolean isIsEventExpired() {
        return this.isEventExpired;
    }

    public void setIsEventExpired(boolean _isEventExpired) {
        this.setMask(fieldMaskIsEventExpired);
        this.isEventExpired = _isEventExpired;
    }

    private boolean isLimitExpired;
    private final static int fieldMaskIsLimitExpired = 13;
    public final static String fieldNameIsLimitExpired = "PresentStatus.isLimitExpired";
    public final static String fieldNameIsLimitExpiredRaw = "isLimitExpired";
    private final static int fieldHashCodeIsLimitExpired = -646314170;

    public boolean getIsLimitExpired() {
        return this.isLimitExpired;
    }

    public boolean isIsLimitExpired() {
        return this.isLimitExpired;
    }

    public void setIsLimitExpired(boolean _isLimitExpired) {
        this.setMask(fieldMaskIsLimitExpired);
        this.isLimitExpired = _isLimitExpired;
    }

    private boolean isExpired;
    private final static int fieldMaskIsExpired = 14;
    public final static String fieldNameIsExpired = "PresentStatus.isExpired";
    public final static String fieldNameIsExpiredRaw = "isExpired";
    private final static int fieldHashCodeIsExpired = 1689170249;

    public boolean getIsExpired() {
        return this.isExpired;
    }

    public boolean isIsExpired() {
        return this.isExpired;
    }

    public void setIsExpired(boolean _isExpired) {
        this.setMask(fieldMaskIsExpired);
        this.isExpired = _isExpired;
    }

    private int eventType;
    private final static int fieldMaskEventType = 15;
    public final static String fieldNameEventType = "PresentStatus.eventType";
    public final static String fieldNameEventTypeRaw = "eventType";
    private final static int fieldHashCodeEventType = -685352030;

    public int getEventType() {
        return this.eventType;
    }

    public void setEventType(int _eventType) {
        this.setMask(fieldMaskEventType);
        this.eventType = _eventType;
    }

    private boolean eventExpired;
    private final static int fieldMaskEventExpired = 16;
    public final static String fieldNameEventExpired = "PresentStatus.eventExpired";
    public final static String fieldNameEventExpiredRaw = "eventExpired";
    private final static int fieldHashCodeEventExpired = 496148925;

    public boolean getEventExpired() {
        return this.eventExpired;
    }

    /**
     * isEventExpired() reads the eventExpired field; the isEventExpired field is read through
     * getIsEventExpired and isIsEventExpired.
     */
    public boolean isEventExpired() {
        return this.eventExpired;
    }

    public void setEventExpired(boolean _eventExpired) {
        this.setMask(fieldMaskEventExpired);
        this.eventExpired = _eventExpired;
    }

    private String eventExpireMsg;
    private final static int fieldMaskEventExpireMsg = 17;
    public final static String fieldNameEventExpireMsg = "PresentStatus.eventExpireMsg";
    public final static String fieldNameEventExpireMsgRaw = "eventExpireMsg";
    private final static int fieldHashCodeEventExpireMsg = 57728634;

    public String getEventExpireMsg() {
        return this.eventExpireMsg;
    }

    public void setEventExpireMsg(String _eventExpireMsg) {
        this.setMask(fieldMaskEventExpireMsg);
        this.eventExpireMsg = _eventExpireMsg;
    }

    private String msg;
    private final static int fieldMaskMsg = 18;
    public final static String fieldNameMsg = "PresentStatus.msg";
    public final static String fieldNameMsgRaw = "msg";
    private final static int fieldHashCodeMsg = -142375761;

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String _msg) {
        this.setMask(fieldMaskMsg);
        this.msg = _msg;
    }

    private String source;
    private final static int fieldMaskSource = 19;
    public final static String fieldNameSource = "PresentStatus.source";
    public final static String fieldNameSourceRaw = "source";
    private final static int fieldHashCodeSource = 2080003117;

    public String getSource() {
        return this.source;
    }

    public void setSource(String _source) {
        this.setMask(fieldMaskSource);
        this.source = _source;
    }

    private LectureInfo lecture;
    private final static int fieldMaskLecture = 20;
    public final static String fieldNameLecture = "PresentStatus.lecture";
    public final static String fieldNameLectureRaw = "lecture";
    private final static int fieldHashCodeLecture = 2130158508;

    public LectureInfo getLecture() {
        return this.lecture;
    }

    public void setLecture(LectureInfo _lecture) {
        // The LectureInfo is held by reference and serialized only when convertTo runs, so changes
        // made to it before then are written.
        this.setMask(fieldMaskLecture);
        this.lecture = _lecture;
    }

    private String audioId;
    private final static int fieldMaskAudioId = 21;
    public final static String fieldNameAudioId = "PresentStatus.audioId";
    public final static String fieldNameAudioIdRaw = "audioId";
    private final static int fieldHashCodeAudioId = 1416207807;

    public String getAudioId() {
        return this.audioId;
    }

    public void setAudioId(String _audioId) {
        this.setMask(fieldMaskAudioId);
        this.audioId = _audioId;
    }

    private long duration;
    private final static int fieldMaskDuration = 22;
    public final static String fieldNameDuration = "PresentStatus.duration";
    public final static String fieldNameDurationRaw = "duration";
    private final static int fieldHashCodeDuration = -2015134426;

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long _duration) {
        this.setMask(fieldMaskDuration);
        this.duration = _duration;
    }

    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "PresentStatus";
    static {
        // Insertion order fixes column order for createTable; the size, 22, is the full-row test
        // in convertFrom, so adding a column here changes which reads are cached.
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameGiftIdRaw, "varchar");
        COLUMNS.put(fieldNameSenderRaw, "integer");
        COLUMNS.put(fieldNameTotalRaw, "integer");
        COLUMNS.put(fieldNameAvailableRaw, "integer");
        COLUMNS.put(fieldNameBegTimeRaw, "integer");
        COLUMNS.put(fieldNameEndTimeRaw, "integer");
        COLUMNS.put(fieldNameIsLimitFreeRaw, "integer");
        COLUMNS.put(fieldNameIsFreeRaw, "integer");
        COLUMNS.put(fieldNameIsFreeExpiredRaw, "integer");
        COLUMNS.put(fieldNameIsEventFreeRaw, "integer");
        COLUMNS.put(fieldNameIsEventExpiredRaw, "integer");
        COLUMNS.put(fieldNameIsLimitExpiredRaw, "integer");
        COLUMNS.put(fieldNameIsExpiredRaw, "integer");
        COLUMNS.put(fieldNameEventTypeRaw, "integer");
        COLUMNS.put(fieldNameEventExpiredRaw, "integer");
        COLUMNS.put(fieldNameEventExpireMsgRaw, "varchar");
        COLUMNS.put(fieldNameMsgRaw, "varchar");
        COLUMNS.put(fieldNameSourceRaw, "varchar");
        COLUMNS.put(fieldNameLectureRaw, "varchar");
        COLUMNS.put(fieldNameAudioIdRaw, "varchar");
        COLUMNS.put(fieldNameDurationRaw, "integer");
    }

    @Override
    public String toString() {
        final StringBuilder _sb = new StringBuilder();
        // Only giftId is printed; the trailing ", " is cut off, giving for example "giftId=g1".
        _sb.append("giftId=").append(getGiftId()).append(", ");
        return _sb.substring(0, _sb.length() - 2);
    }

    @Override
    public PresentStatus clone() throws CloneNotSupportedException {
        // The inherited clone is narrowed to PresentStatus so callers need no cast.
        return (PresentStatus) super.clone();
    }

    private static boolean joins(String[] _columns, String _prefix) {
        // Returns true at the first non-null column name starting with the prefix; convertFrom
        // uses it with "User_" to decide whether the sender row is in the cursor.
        for (String _c : _columns) {
            if (_c != null && _c.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

}
