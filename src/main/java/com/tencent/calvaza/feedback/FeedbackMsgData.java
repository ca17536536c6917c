/*
 * Maps one feedback message row to and from the FeedbackMsgData SQLite table. Every setter marks
 * its field with a mask number from 1 to 9, and convertTo and cloneFrom copy only marked fields,
 * so an unset field is left out of writes instead of being written as zero. convertFrom goes the
 * other way, matching cursor columns by name hash and routing each value through its setter, which
 * marks it too. Static helpers create, drop and delete from the table and build query field lists;
 * the primary key is seqid.
 */
package com.tencent.calvaza.feedback;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.SQLiteDatabase;

import d.a.a.a.a;

import moai.core.utilities.string.StringExtention;
import moai.storage.Domain;

public class FeedbackMsgData extends Domain implements Cloneable {
    /**
     * convertFrom compares each cursor column name's String.hashCode() against these constants to
     * choose a setter.
     */
    private static final int fieldHashCodeContent = 246926496;
    private static final int fieldHashCodeDatatype = 1422132893;
    private static final int fieldHashCodeIntervaltime = 799520075;
    private static final int fieldHashCodeLocaltime = 276016927;
    private static final int fieldHashCodeReceiver = -1176611160;
    private static final int fieldHashCodeSendType = 879573915;
    private static final int fieldHashCodeSender = 1426612526;
    private static final int fieldHashCodeSeqid = 877306785;
    private static final int fieldHashCodeSvrdatatime = 601581965;
    /**
     * Mask numbers handed to setMask by the setters and tested by hasMask; each of the nine fields
     * has its own number, and cloneFrom and convertTo must use the same ones.
     */
    private static final int fieldMaskContent = 7;
    private static final int fieldMaskDatatype = 2;
    private static final int fieldMaskIntervaltime = 9;
    private static final int fieldMaskLocaltime = 5;
    private static final int fieldMaskReceiver = 4;
    private static final int fieldMaskSendType = 8;
    private static final int fieldMaskSender = 3;
    private static final int fieldMaskSeqid = 1;
    private static final int fieldMaskSvrdatatime = 6;
    /**
     * Prefixed names carry the table name; the Raw forms are the bare column names used as
     * ContentValues keys and in the schema.
     */
    public static final String fieldNameContent = "FeedbackMsgData.content";
    public static final String fieldNameContentRaw = "content";
    public static final String fieldNameDatatype = "FeedbackMsgData.datatype";
    public static final String fieldNameDatatypeRaw = "datatype";
    public static final String fieldNameIntervaltime = "FeedbackMsgData.intervaltime";
    public static final String fieldNameIntervaltimeRaw = "intervaltime";
    public static final String fieldNameLocaltime = "FeedbackMsgData.localtime";
    public static final String fieldNameLocaltimeRaw = "localtime";
    public static final String fieldNameReceiver = "FeedbackMsgData.receiver";
    public static final String fieldNameReceiverRaw = "receiver";
    public static final String fieldNameSendType = "FeedbackMsgData.sendType";
    public static final String fieldNameSendTypeRaw = "sendType";
    public static final String fieldNameSender = "FeedbackMsgData.sender";
    public static final String fieldNameSenderRaw = "sender";
    public static final String fieldNameSeqid = "FeedbackMsgData.seqid";
    public static final String fieldNameSeqidRaw = "seqid";
    public static final String fieldNameSvrdatatime = "FeedbackMsgData.svrdatatime";
    public static final String fieldNameSvrdatatimeRaw = "svrdatatime";
    private static final String primaryKey = "seqid";
    public static final String tableName = "FeedbackMsgData";
    private String content;
    private int datatype;
    private long intervaltime;
    private long localtime;
    private int receiver;
    /**
     * Starts at 0 like the column default, but the initializer does not set mask 8, so convertTo
     * leaves sendType out until setSendType is called and the database default then applies.
     */
    private int sendType = 0;
    private int sender;
    private int seqid;
    private long svrdatatime;

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        // seqid is an integer primary key, so inserting a row with an existing seqid clashes with
        // the stored one.
        sqLiteDatabase.execSQL("create table if not exists FeedbackMsgData (seqid integer primary key, datatype integer, sender integer, receiver integer, localtime integer, svrdatatime integer, content varchar, sendType integer default 0, intervaltime integer)");
    }

    public static void delete(SQLiteDatabase sqLiteDatabase, String whereClause, String[] whereArgs) {
        // Hands the where clause and its arguments straight to the database; a null clause follows
        // SQLiteDatabase rules for the whole table.
        sqLiteDatabase.delete(tableName, whereClause, whereArgs);
    }

    public static void dropTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("drop table if exists FeedbackMsgData");
    }

    @Deprecated
    public static String getAllQueryFields() {
        // Passes the nine raw column names in schema order for the prefixed field list.
        return generatePrefixedFields(tableName, new String[]{fieldNameSeqidRaw, fieldNameDatatypeRaw, fieldNameSenderRaw, fieldNameReceiverRaw, fieldNameLocaltimeRaw, fieldNameSvrdatatimeRaw, fieldNameContentRaw, fieldNameSendTypeRaw, fieldNameIntervaltimeRaw});
    }

    public static String getQueryFields(String... fields) {
        return generatePrefixedFields(tableName, fields);
    }

    /**
     * Copies only the fields the source has marked, through this object's setters, so they become
     * marked here as well; for example, a source with only content and seqid set changes just
     * those two fields. Any other Domain type makes it throw a RuntimeException.
     */
    @Override // moai.storage.Domain
    public <T extends Domain> void cloneFrom(T domain) {
        if (domain instanceof FeedbackMsgData) {
            FeedbackMsgData feedbackMsgData = (FeedbackMsgData) domain;
            if (feedbackMsgData.hasMask(1)) {
                setSeqid(feedbackMsgData.getSeqid());
            }
            if (feedbackMsgData.hasMask(2)) {
                setDatatype(feedbackMsgData.getDatatype());
            }
            if (feedbackMsgData.hasMask(3)) {
                setSender(feedbackMsgData.getSender());
            }
            if (feedbackMsgData.hasMask(4)) {
                setReceiver(feedbackMsgData.getReceiver());
            }
            if (feedbackMsgData.hasMask(5)) {
                setLocaltime(feedbackMsgData.getLocaltime());
            }
            if (feedbackMsgData.hasMask(6)) {
                setSvrdatatime(feedbackMsgData.getSvrdatatime());
            }
            if (feedbackMsgData.hasMask(7)) {
                setContent(feedbackMsgData.getContent());
            }
            if (feedbackMsgData.hasMask(8)) {
                setSendType(feedbackMsgData.getSendType());
            }
            if (feedbackMsgData.hasMask(9)) {
                setIntervaltime(feedbackMsgData.getIntervaltime());
                return;
            }
            return;
        }
        throw new RuntimeException(a.a(domain, a.b("cloneFrom different type ")));
    }

    @Override // moai.storage.Domain
    public final void convertFrom(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        if (columnNames != null) {
            for (int i = 0; i < columnNames.length; i++) {
                int hashCode = columnNames[i].hashCode();
                if (hashCode == fieldHashCodeSeqid) {
                    setSeqid(cursor.getInt(i));
                } else if (hashCode == fieldHashCodeDatatype) {
                    setDatatype(cursor.getInt(i));
                } else if (hashCode == fieldHashCodeSender) {
                    setSender(cursor.getInt(i));
                } else if (hashCode == fieldHashCodeReceiver) {
                    setReceiver(cursor.getInt(i));
                } else if (hashCode == fieldHashCodeLocaltime) {
                    setLocaltime(cursor.getLong(i));
                } else if (hashCode == fieldHashCodeSvrdatatime) {
                    setSvrdatatime(cursor.getLong(i));
                } else if (hashCode == fieldHashCodeContent) {
                    setContent(cursor.getString(i));
                } else if (hashCode == fieldHashCodeSendType) {
                    setSendType(cursor.getInt(i));
                } else if (hashCode == fieldHashCodeIntervaltime) {
                    setIntervaltime(cursor.getLong(i));
                }
            }
        }
    }

    @Override // moai.storage.Domain
    public final ContentValues convertTo() {
        ContentValues contentValues = new ContentValues();
        if (hasMask(1)) {
            contentValues.put(fieldNameSeqidRaw, Integer.valueOf(this.seqid));
        }
        if (hasMask(2)) {
            contentValues.put(fieldNameDatatypeRaw, Integer.valueOf(this.datatype));
        }
        if (hasMask(3)) {
            contentValues.put(fieldNameSenderRaw, Integer.valueOf(this.sender));
        }
        if (hasMask(4)) {
            contentValues.put(fieldNameReceiverRaw, Integer.valueOf(this.receiver));
        }
        if (hasMask(5)) {
            contentValues.put(fieldNameLocaltimeRaw, Long.valueOf(this.localtime));
        }
        if (hasMask(6)) {
            contentValues.put(fieldNameSvrdatatimeRaw, Long.valueOf(this.svrdatatime));
        }
        if (hasMask(7)) {
            contentValues.put(fieldNameContentRaw, this.content);
        }
        if (hasMask(8)) {
            contentValues.put(fieldNameSendTypeRaw, Integer.valueOf(this.sendType));
        }
        if (hasMask(9)) {
            contentValues.put(fieldNameIntervaltimeRaw, Long.valueOf(this.intervaltime));
        }
        return contentValues;
    }

    @Override // moai.storage.Domain
    public FeedbackMsgData clone() throws CloneNotSupportedException {
        return (FeedbackMsgData) super.clone();
    }

    public final String getContent() {
        return this.content;
    }

    public final int getDatatype() {
        return this.datatype;
    }

    public final long getIntervaltime() {
        return this.intervaltime;
    }

    public final long getLocaltime() {
        return this.localtime;
    }

    @Override // moai.storage.Domain
    public final String getPrimaryKeyName() {
        return "seqid";
    }

    @Override // moai.storage.Domain
    public final int getPrimaryKeyValue() {
        // Primary key is seqid, matching the schema and getPrimaryKeyName.
        return getSeqid();
    }

    public final int getReceiver() {
        return this.receiver;
    }

    public final int getSendType() {
        return this.sendType;
    }

    public final int getSender() {
        return this.sender;
    }

    public final int getSeqid() {
        return this.seqid;
    }

    public final long getSvrdatatime() {
        return this.svrdatatime;
    }

    @Override // moai.storage.Domain
    protected final String getTableName() {
        return tableName;
    }

    public boolean isContentUrl() {
        if (!StringExtention.isBlank(this.content) && this.content.contains("http")) {
            return true;
        }
        return false;
    }

    @Override // moai.storage.Domain
    protected final void onDelete(SQLiteDatabase database) {
    }

    @Override // moai.storage.Domain
    protected final void onReplace(SQLiteDatabase database) {
        updateRelation(database);
    }

    @Override // moai.storage.Domain
    protected final void onUpdate(SQLiteDatabase database) {
        updateRelation(database);
    }

    public final void setContent(String content) {
        // The mask is set before the value is stored; every setter follows this pattern so
        // convertTo will include the field.
        setMask(7);
        this.content = content;
    }

    public final void setDatatype(int datatype) {
        setMask(2);
        this.datatype = datatype;
    }

    public final void setIntervaltime(long intervaltime) {
        setMask(9);
        this.intervaltime = intervaltime;
    }

    public final void setLocaltime(long localtime) {
        setMask(5);
        this.localtime = localtime;
    }

    public final void setReceiver(int receiver) {
        setMask(4);
        this.receiver = receiver;
    }

    public final void setSendType(int sendType) {
        setMask(8);
        this.sendType = sendType;
    }

    public final void setSender(int sender) {
        setMask(3);
        this.sender = sender;
    }

    public final void setSeqid(int seqid) {
        setMask(1);
        this.seqid = seqid;
    }

    public final void setSvrdatatime(long svrdatatime) {
        setMask(6);
        this.svrdatatime = svrdatatime;
    }

    private void updateRelation(SQLiteDatabase database) {
    }
}
