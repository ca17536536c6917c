/*
 * Maps chat messages to and from the ChatMessage SQLite table through the Domain base class. Most
 * setters record a per-field mask bit, and convertTo writes only masked fields, so only values
 * that were set or read reach the database. The primary key is not chosen freely: it is
 * Domain.hashId(msgId, sid), derived lazily in getId or in generatePrimaryKeyOrThrow, and changing
 * msgId or sid drops the stored id so it is rederived. The show-time flag lives as a bit of the
 * intergrateAttr column, which updateIntegratedAttr changes in place with SQL rather than
 * overwriting. convertFrom reads cursor columns by name hash and caches a row once every column
 * was read.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.customize.MessageContent;

import java.util.Date;
import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class ChatMessage extends Domain implements Cloneable {
    /**
     * Bit 0 of intergrateAttr; getShowTime tests it, setShowTime sets or clears it, and
     * updateIntegratedAttr applies it in SQL.
     */
    public static final int ATTR_SHOWTIME = 0x00000001;
    /**
     * $optClause$ is replaced by a bitwise operation so the column keeps its other bits; for
     * example, turning show time on yields "intergrateAttr = intergrateAttr | 1 where id = (?)".
     */
    private final static String sqlUpdateIntegratedAttr = "UPDATE ChatMessage set intergrateAttr = intergrateAttr $optClause$ where id = (?)";

    public static void createIndex(final SQLiteDatabase db) {
        // The index is named ChatMessage_ClientTimeIndex, newest client time first; "if not
        // exists" makes repeated calls harmless.
        db.execSQL("create index if not exists " + tableName + "_ClientTimeIndex on " + tableName + "(clientTime desc)");
    }
    public static void createTable(final SQLiteDatabase db) {
        Domain.createTable(db, ChatMessage.tableName, ChatMessage.COLUMNS);
    }

    public static void delete(final SQLiteDatabase db, final String whereClause, final String[] whereArgs) {
        db.delete(ChatMessage.tableName, whereClause, whereArgs);
    }

    public static void dropTable(final SQLiteDatabase db) {
        Domain.dropTable(db, ChatMessage.tableName);
    }

    @Override
    protected int updateIntegratedAttr(final SQLiteDatabase db) {
        // Counts the flags whose mask is set; the caller gets this count back.
        int optFieldCount = 0;
        StringBuilder opts = new StringBuilder();
    // Only a flag touched through setShowTime, which sets fieldMaskShowTime, is written;
    // setIntergrateAttr sets no mask, so bits changed that way are not sent here.
    if (hasMask(fieldMaskShowTime)) {
        optFieldCount++;
        // The current in-memory bit picks the operator: when set, 1 is ORed in; when clear, the
        // column is ANDed with ~1, leaving the stored value's other bits as they are.
        if ((intergrateAttr & ATTR_SHOWTIME) > 0) {
            opts.append(" | " + ATTR_SHOWTIME);
        } else {
            opts.append(" &~ " + ATTR_SHOWTIME);
        }
    }
        // With no masked flag the clause is empty and the statement assigns the column to itself;
        // the bound id comes from getPrimaryKeyValue, which may derive it from msgId and sid or
        // throw if either is unset.
        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", opts.toString()), new String[]{String.valueOf(getPrimaryKeyValue())});
        return optFieldCount;
    }

    @Override
    protected void onDelete(final SQLiteDatabase db) {
    }

    @Override
    protected void onReplace(final SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onUpdate(final SQLiteDatabase db) {
        updateRelation(db);
    }

    private void updateRelation(final SQLiteDatabase db) {
    }

    @Override
    protected int getIntegratedAttrCount() {
        // One packed attribute, the show-time bit handled by updateIntegratedAttr.
        return 1;
    }

    public static final String tableName = "ChatMessage";
    private final static int fieldCount = 11;
    // Bit indices passed to setMask/hasMask/clearMask
    private final static int fieldMaskId = 1;
    private final static int fieldMaskMsgId = 2;
    private final static int fieldMaskType = 3;
    private final static int fieldMaskFromVid = 4;
    private final static int fieldMaskContent = 5;
    private final static int fieldMaskServerTime = 6;
    private final static int fieldMaskClientTime = 7;
    private final static int fieldMaskIsRead = 8;
    private final static int fieldMaskStatus = 9;
    /**
     * Show time has its own mask index though it is stored in intergrateAttr rather than its own
     * column, so convertTo never writes it.
     */
    private final static int fieldMaskShowTime = 10;
    private final static int fieldMaskSid = 11;

    /**
     * Table-qualified names; each Raw twin is the bare column name as listed in COLUMNS.
     */
    public final static String fieldNameId = "ChatMessage.id";
    public final static String fieldNameIdRaw = "id";
    public final static String fieldNameMsgId = "ChatMessage.msgId";
    public final static String fieldNameMsgIdRaw = "msgId";
    public final static String fieldNameType = "ChatMessage.type";
    public final static String fieldNameTypeRaw = "type";
    public final static String fieldNameFromVid = "ChatMessage.fromVid";
    public final static String fieldNameFromVidRaw = "fromVid";
    public final static String fieldNameContent = "ChatMessage.content";
    public final static String fieldNameContentRaw = "content";
    public final static String fieldNameServerTime = "ChatMessage.serverTime";
    public final static String fieldNameServerTimeRaw = "serverTime";
    public final static String fieldNameClientTime = "ChatMessage.clientTime";
    public final static String fieldNameClientTimeRaw = "clientTime";
    public final static String fieldNameIsRead = "ChatMessage.isRead";
    public final static String fieldNameIsReadRaw = "isRead";
    public final static String fieldNameStatus = "ChatMessage.status";
    public final static String fieldNameStatusRaw = "status";
    public final static String fieldNameSid = "ChatMessage.sid";
    public final static String fieldNameSidRaw = "sid";
    public static final String fieldNameIntergrateAttr = "ChatMessage.intergrateAttr";
    public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";

    /**
     * Compared in convertFrom against String.hashCode() of each cursor column name to pick the
     * field to fill; the inline comments there name the column each one stands for.
     */
    private final static int fieldHashCodeId = 1984073195;
    private final static int fieldHashCodeMsgId = 188866988;
    private final static int fieldHashCodeType = -270787574;
    private final static int fieldHashCodeFromVid = -825188041;
    private final static int fieldHashCodeContent = 720680361;
    private final static int fieldHashCodeServerTime = 1451707776;
    private final static int fieldHashCodeClientTime = 85102088;
    private final static int fieldHashCodeIsRead = 1444794032;
    private final static int fieldHashCodeStatus = 1732470978;
    private final static int fieldHashCodeSid = 1376736766;
    public final static int fieldHashCodeIntergrateAttr = 1431695308;
    /**
     * Column name to SQL type in insertion order, handed to Domain.createTable and
     * Domain.upgradeTable; its size of 11 is also the test convertFrom uses to decide a row was
     * read in full.
     */
    private static final LinkedHashMap<String, String> COLUMNS;


    private int id;
    private String msgId;
    private int type;
    private int fromVid;
    private MessageContent content;
    private Date serverTime;
    private Date clientTime;
    /**
     * Starts at 1, the same as the "integer default 1" column definition.
     */
    private int isRead = 1;
    private int status;
    private String sid;
    private int intergrateAttr = 0;
    /**
     * Set when intergrateAttr was read from a cursor or copied in cloneFrom; nothing in this class
     * resets it to false.
     */
    private boolean setIntergrateAttrMask = false;

    static {
        COLUMNS = new LinkedHashMap<String, String>();
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("msgId", "varchar");
        COLUMNS.put("type", "integer");
        COLUMNS.put("fromVid", "integer");
        COLUMNS.put("content", "json");
        COLUMNS.put("serverTime", "integer");
        COLUMNS.put("clientTime", "integer");
        COLUMNS.put("isRead", "integer default 1");
        COLUMNS.put("status", "integer");
        COLUMNS.put("sid", "varchar");
        COLUMNS.put("intergrateAttr", "integer default 0");
    }
    @Override
    protected ContentValues addAttrContentValues(ContentValues values) {
    // The attribute column is always written whole here, unlike the mask-driven fields in
    // convertTo.
    values.put("intergrateAttr", this.intergrateAttr);
        return values;
    }

    private static final String primaryKey = "id";

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    public static String getAllQueryFields() {
        // All eleven columns, intergrateAttr first, so a row read with these fields matches
        // COLUMNS.size() and convertFrom caches it.
        final String[] fields = {"intergrateAttr", "id", fieldNameMsgIdRaw, fieldNameTypeRaw, fieldNameFromVidRaw, fieldNameContentRaw, fieldNameServerTimeRaw, fieldNameClientTimeRaw, fieldNameIsReadRaw, fieldNameStatusRaw, fieldNameSidRaw};
        return generatePrefixedFields(ChatMessage.tableName, fields);
    }

    public static String getQueryFields(final String... fields) {
        // Adds the primary key when it is missing so every partial query still returns id. For
        // example, ("msgId", "sid") becomes ("msgId", "sid", "id"), and a call with no fields
        // yields just "id". A null entry throws on equals.
        boolean primaryKeyInFieldList = false;
        for (String item : fields) {
            if (item.equals(primaryKey)) {
                primaryKeyInFieldList = true;
                break;
            }
        }

        if (primaryKeyInFieldList) {
            return generatePrefixedFields(tableName, fields);
        } else {
            String[] arr = new String[fields.length + 1];
            System.arraycopy(fields, 0, arr, 0, fields.length);
            arr[fields.length] = primaryKey;
            return generatePrefixedFields(tableName, arr);
        }
    }

    public static void migrateData(final SQLiteDatabase db, final LinkedHashMap<String, String> upgradeColumns) {
    }

    public static LinkedHashMap<String, String> upgradeTable(final SQLiteDatabase db) {
        // Domain.upgradeTable gets the full column map; the map it returns is passed to
        // migrateData, which does nothing here, and then back to the caller.
        final LinkedHashMap<String, String> updateColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db, updateColumns);
        return updateColumns;
    }

    /**
     * Lets callers compute a message's id without building a ChatMessage; pass msgId first and sid
     * second, the order the instance generateId uses.
     */
    public static int generateId(final String stubField0, final String stubField1) {
        return Domain.hashId(stubField0, stubField1);
    }

    private int generateId() {
        return Domain.hashId(this.msgId, this.sid);
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }

    private void validPrimaryKeyOrThrow() {
        // The id is a hash of the pair, so both msgId and sid must have been set or read from a
        // cursor.
        if (!hasMask(fieldMaskMsgId) || !hasMask(fieldMaskSid)) {
            throw new RuntimeException("msgId, sid is/are required to generate primaryKey before saving");
        }
    }


    @Override
    protected void generatePrimaryKeyOrThrow() {
        // Runs before saving. An explicitly set id must equal the hash, otherwise the derived
        // value is stored. Example: setMsgId, setSid, then setId(7) where hashId gives another
        // number throws; calling setId(7) before setMsgId instead has its mask cleared by
        // setMsgId, so the hash wins.
        validPrimaryKeyOrThrow();

        final int generateId = generateId();
        final int modelId = getId();
        if (hasMask(fieldMaskId) && generateId != modelId) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(msgId, sid)=%d", modelId, generateId));
        } else {
            setId(generateId);
        }
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    public <T extends Domain> void cloneFrom(T src) {
        // Only masked fields of src are copied, through the setters so this object's masks follow.
        // Because setMsgId and setSid clear the id mask after setId has run, a source that has
        // msgId or sid leaves this copy's id unmasked, to be rederived by getId.
        if (!(src instanceof ChatMessage)) {
            throw new RuntimeException("cloneFrom different type " + String.valueOf(src.getClass()));
        }
        final ChatMessage model = (ChatMessage) src;
        if (model.hasMask(fieldMaskId)) {
            this.setId(model.getId());
        }
        if (model.hasMask(fieldMaskMsgId)) {
            this.setMsgId(model.getMsgId());
        }
        if (model.hasMask(fieldMaskType)) {
            this.setType(model.getType());
        }
        if (model.hasMask(fieldMaskFromVid)) {
            this.setFromVid(model.getFromVid());
        }
        if (model.hasMask(fieldMaskContent)) {
            this.setContent(model.getContent());
        }
        if (model.hasMask(fieldMaskServerTime)) {
            this.setServerTime(model.getServerTime());
        }
        if (model.hasMask(fieldMaskClientTime)) {
            this.setClientTime(model.getClientTime());
        }
        if (model.hasMask(fieldMaskIsRead)) {
            this.setIsRead(model.getIsRead());
        }
        if (model.hasMask(fieldMaskStatus)) {
            this.setStatus(model.getStatus());
        }
        if (model.hasMask(fieldMaskSid)) {
            this.setSid(model.getSid());
        }
        // The whole attribute integer is copied; setIntergrateAttr sets no mask, so a later
        // updateIntegratedAttr on this copy writes no bit for it.
        if (model.isSetIntergrateAttrMask() || model.hasMask(ChatMessage.fieldMaskShowTime)) {
            this.setIntergrateAttrMask = true;
            this.setIntergrateAttr(model.getIntergrateAttr());
        }
    }

    @Override
    public ChatMessage clone() throws CloneNotSupportedException {
        return (ChatMessage) super.clone();
    }

	public int getId() {
		// Derives the id lazily from msgId and sid when none is masked, so any caller,
		// completeString included, throws if either is unset.
		if (!(hasMask(fieldMaskId))) {
            validPrimaryKeyOrThrow();
            this.setId(generateId());
        }
        return id;
    }

    public void setId(int value) {
        this.setMask(fieldMaskId);
        this.id = value;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String value) {
        this.setMask(fieldMaskMsgId);
        // Clearing the id mask forces getId or generatePrimaryKeyOrThrow to rehash with the new
        // msgId.
        this.clearMask(fieldMaskId);
        this.msgId = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        this.setMask(fieldMaskType);
        this.type = value;
    }

    public int getFromVid() {
        return fromVid;
    }

    public void setFromVid(int value) {
        this.setMask(fieldMaskFromVid);
        this.fromVid = value;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent value) {
        this.setMask(fieldMaskContent);
        this.content = value;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date value) {
        this.setMask(fieldMaskServerTime);
        this.serverTime = value;
    }

    public Date getClientTime() {
        return clientTime;
    }

    public void setClientTime(Date value) {
        this.setMask(fieldMaskClientTime);
        this.clientTime = value;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int value) {
        this.setMask(fieldMaskIsRead);
        this.isRead = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        this.setMask(fieldMaskStatus);
        this.status = value;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String value) {
        this.setMask(fieldMaskSid);
        // As in setMsgId, the id depends on sid, so its mask is dropped.
        this.clearMask(fieldMaskId);
        this.sid = value;
    }

    public int getIntergrateAttr() {
        return intergrateAttr;
    }

    public void setIntergrateAttr(int value) {
        // Replaces all bits but sets no mask, so updateIntegratedAttr will not persist the change;
        // setShowTime is the path that is saved in place.
        this.intergrateAttr = value;
    }

    public boolean getShowTime() {
    // Reads the in-memory value, which setShowTime, setIntergrateAttr, cloneFrom or convertFrom
    // may have filled.
    return (this.intergrateAttr & ATTR_SHOWTIME) > 0;
    }

    public void setShowTime(final boolean isValid) {
        setMask(fieldMaskShowTime);
        if (isValid) {
            this.intergrateAttr |= ATTR_SHOWTIME;
        } else {
            this.intergrateAttr &= ~(ATTR_SHOWTIME);
        }
    }

    public boolean isSetIntergrateAttrMask() {
        return setIntergrateAttrMask;
    }

    @Override
    public void convertFrom(Cursor cursor) {
        String[] fields = cursor.getColumnNames();
        // With no column names nothing can be mapped, and the object is left as it is.
        if (fields == null) {
            return;
        }

        // Only AbstractCursor instances are read; any other Cursor leaves the object untouched.
        if (cursor instanceof AbstractCursor) {
            // When the per-database cache fills this object and returns true, the column loop and
            // the re-caching below are skipped.
            if (Cache.from(((AbstractCursor) cursor).getDatabase()).getCache(ChatMessage.class).clone((AbstractCursor) cursor, this, null)) {
                return ;
            }

            for (int i = 0; i < fields.length; i++) {
                // Columns are matched by the hash of their name, so their order and any unknown
                // names do not matter; unmatched columns are ignored.
                final int fieldsHash = fields[i].hashCode();
                if (fieldsHash == fieldHashCodeId) { //id
                    id = ((AbstractCursor) cursor).getInt(i);
                    setMask(fieldMaskId);
                } else if (fieldsHash == fieldHashCodeMsgId) { //msgId
                    msgId = ((AbstractCursor) cursor).getString(i);
                    setMask(fieldMaskMsgId);
                } else if (fieldsHash == fieldHashCodeType) { //type
                    final int newValue = ((AbstractCursor) cursor).getInt(i);
                    // Scalar fields get a mask only when the read value differs from the current
                    // one, so a column equal to the field's default, such as type 0 or isRead 1,
                    // stays unmasked and convertTo will omit it.
                    if (type != newValue) {
                        type = newValue;
                        setMask(fieldMaskType);
                    }
                } else if (fieldsHash == fieldHashCodeFromVid) { //fromVid
                    final int newValue = ((AbstractCursor) cursor).getInt(i);
                    if (fromVid != newValue) {
                        fromVid = newValue;
                        setMask(fieldMaskFromVid);
                    }
                } else if (fieldsHash == fieldHashCodeContent) { //content
                    // The JSON text is parsed into a MessageContent; the comparison below is by
                    // reference, not by contents.
                    final MessageContent newValue = JSON.parseObject(((AbstractCursor) cursor).getString(i), MessageContent.class);
                    if (content != newValue) {
                        content = newValue;
                        setMask(fieldMaskContent);
                    }
                } else if (fieldsHash == fieldHashCodeServerTime) { //serverTime
                    final Date newValue = ((AbstractCursor) cursor).getDate(i);
                    if (serverTime != newValue) {
                        serverTime = newValue;
                        setMask(fieldMaskServerTime);
                    }
                } else if (fieldsHash == fieldHashCodeClientTime) { //clientTime
                    final Date newValue = ((AbstractCursor) cursor).getDate(i);
                    if (clientTime != newValue) {
                        clientTime = newValue;
                        setMask(fieldMaskClientTime);
                    }
                } else if (fieldsHash == fieldHashCodeIsRead) { //isRead
                    final int newValue = ((AbstractCursor) cursor).getInt(i);
                    if (isRead != newValue) {
                        isRead = newValue;
                        setMask(fieldMaskIsRead);
                    }
                } else if (fieldsHash == fieldHashCodeStatus) { //status
                    final int newValue = ((AbstractCursor) cursor).getInt(i);
                    if (status != newValue) {
                        status = newValue;
                        setMask(fieldMaskStatus);
                    }
                } else if (fieldsHash == fieldHashCodeSid) { //sid
                    sid = ((AbstractCursor) cursor).getString(i);
                    setMask(fieldMaskSid);
                } else if (fieldsHash == fieldHashCodeIntergrateAttr) { //attr
                    // The attribute column sets the separate flag instead of a field mask, which
                    // cloneFrom checks.
                    setIntergrateAttrMask = true;
                    intergrateAttr = ((AbstractCursor) cursor).getInt(i);
                }
            }

            // Only a row that supplied as many columns as COLUMNS holds (11, as from
            // getAllQueryFields) is cached, keyed by its primary key.
            if (COLUMNS.size() == fields.length) {
                Cache.from(((AbstractCursor) cursor).getDatabase()).getCache(ChatMessage.class).put(ChatMessage.this.getPrimaryKeyValue(), ChatMessage.this);
            }
        }
    }

    @Override
    public ContentValues convertTo() {
        ContentValues values = new ContentValues();
        // Only masked fields go into the values, so a write touches just the columns that were set
        // or read; intergrateAttr is added separately by addAttrContentValues.
        if (hasMask(fieldMaskId)) {
            values.put("id", id);
        }
        if (hasMask(fieldMaskMsgId)) {
            values.put("msgId", msgId);
        }
        if (hasMask(fieldMaskType)) {
            values.put("type", type);
        }
        if (hasMask(fieldMaskFromVid)) {
            values.put("fromVid", fromVid);
        }
    if (hasMask(fieldMaskContent)) {
    // Content is stored as JSON text produced by Domain.toJSONString.
    values.put("content", Domain.toJSONString(content));
        }
        if (hasMask(fieldMaskServerTime)) {
            // Dates are stored as epoch milliseconds, and a null date becomes 0.
            values.put("serverTime", (serverTime != null ? serverTime.getTime() : 0));
        }
        if (hasMask(fieldMaskClientTime)) {
            values.put("clientTime", (clientTime != null ? clientTime.getTime() : 0));
        }
        if (hasMask(fieldMaskIsRead)) {
            values.put("isRead", isRead);
        }
        if (hasMask(fieldMaskStatus)) {
            values.put("status", status);
        }
        if (hasMask(fieldMaskSid)) {
            values.put("sid", sid);
        }
        return values;
    }

    public String completeString() {
        // Calls getId, so it throws when no id is masked and msgId or sid is missing.
        return "Id=" + getId() + " MsgId=" + getMsgId() + " Type=" + getType() + " FromVid=" + getFromVid() + " Content=" + getContent() + " ServerTime=" + getServerTime() + " ClientTime=" + getClientTime() + " IsRead=" + getIsRead() + " Status=" + getStatus() + " ShowTime=" + getShowTime() + " Sid=" + getSid() + " attr=" + getIntergrateAttr();
    }
    @Override
    public String toString() {
		// Avoids getId, so it never triggers id derivation or its exception.
		return "msgId=" + getMsgId() + ", " + "sid=" + getSid();
    }
}
