/*
 * Maps one chat group to a row of the "ChatGroup" table. The static methods create, drop and
 * upgrade the table from COLUMNS, and the instance methods move values between a Cursor, the
 * fields and ContentValues. Each setter marks its field in a mask, and convertTo and cloneFrom act
 * only on marked fields, so the values they produce hold just the columns that were set or read.
 * The id follows groupID: setGroupID clears the id mask, and getId or generatePrimaryKeyOrThrow
 * then compute hashId(groupID), which needs groupID to be marked first.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import java.util.LinkedHashMap;

import moai.storage.Domain;

/**
 * A group chat: the server's group number (groupID) and the group's name, shown as the title of
 * its chat session ("g_" + groupID). Members are linked through ChatGroupUser. The row id is a
 * hash of groupID.
 */
public class ChatGroup extends Domain implements Cloneable {

    public static void createTable(SQLiteDatabase _db) {
        createTable(_db, tableName, COLUMNS);
    }

    public static void createIndex(SQLiteDatabase _db) {
    }

    public static void dropTable(SQLiteDatabase _db) {
        dropTable(_db, tableName);
    }

    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase _db) {
        return upgradeTable(_db, tableName, COLUMNS);
    }

    /**
     * Hashes the same value as the private generateId, so callers can compute a group's row id
     * from its group number without building a ChatGroup.
     */
    public static int generateId(int groupID) {
        return hashId(groupID);
    }

    public static String getAllQueryFields() {
        return generatePrefixedFields(tableName, fieldNameIdRaw, fieldNameGroupIDRaw, fieldNameNameRaw);
    }

    private void validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskGroupID)) {
            throw new RuntimeException("groupID is/are required to generate primaryKey before saving");
        }
    }

    /**
     * Fields the source never marked are left as they are here. The id is copied first, but
     * setGroupID then clears its mask, so the copy re-derives its id from groupID on the next
     * getId. another.getId() runs only when the source's id mask is set, so it never reaches the
     * derivation that can throw.
     */
    @Override
    public <T extends Domain> void cloneFrom(T _another) {
        if (!(_another instanceof ChatGroup)) {
            throw new RuntimeException("cloneFrom different type " + _another.getClass());
        }
        final ChatGroup another = (ChatGroup) _another;
        if (another.hasMask(fieldMaskId)) {
            setId(another.getId());
        }
        if (another.hasMask(fieldMaskGroupID)) {
            setGroupID(another.getGroupID());
        }
        if (another.hasMask(fieldMaskName)) {
            setName(another.getName());
        }
    }

    /** Reads the "ChatGroup_x" columns (or bare column names). */
    @Override
    public void convertFrom(Cursor _cursor) {
        // Example: "ChatGroup_name" is cut to "name" and read, and a bare "id" is read as is.
        // "Book_id" has an underscore without this prefix, so it is skipped as another table's
        // column. Fields are assigned directly, not through the setters, so reading groupID after
        // id leaves the id mask set.
        final String[] _columns = _cursor.getColumnNames();
        if (_columns == null) {
            return;
        }
        final String _prefix = tableName + "_";
        for (int i = 0; i < _columns.length; i++) {
            String _column = _columns[i];
            // Needed before the switch, which throws NullPointerException on a null string.
            if (_column == null) {
                continue;
            }
            if (_column.startsWith(_prefix)) {
                _column = _column.substring(_prefix.length());
            } else if (_column.indexOf('_') >= 0) {
                continue;
            }
            switch (_column) {
                case fieldNameIdRaw:
                    this.id = _cursor.getInt(i);
                    this.setMask(fieldMaskId);
                    break;
                case fieldNameGroupIDRaw:
                    this.groupID = _cursor.getInt(i);
                    this.setMask(fieldMaskGroupID);
                    break;
                case fieldNameNameRaw:
                    this.name = _cursor.getString(i);
                    this.setMask(fieldMaskName);
                    break;
                default:
            }
        }
    }

    @Override
    public ContentValues convertTo() {
        final ContentValues _values = new ContentValues();
        if (this.hasMask(fieldMaskId)) {
            _values.put(fieldNameIdRaw, this.id);
        }
        if (this.hasMask(fieldMaskGroupID)) {
            _values.put(fieldNameGroupIDRaw, this.groupID);
        }
        if (this.hasMask(fieldMaskName)) {
            _values.put(fieldNameNameRaw, this.name);
        }
        return _values;
    }

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected void generatePrimaryKeyOrThrow() {
        // An explicitly set id must equal hashId(groupID); otherwise the save throws with both
        // numbers in the message.
        validPrimaryKeyOrThrow();
        final int _key = generateId();
        if (hasMask(fieldMaskId) && _key != this.id) {
            throw new RuntimeException(String.format("id=%d is not match to generateId(groupID)=%d", this.id, _key));
        }
        this.setId(_key);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    private int id;
    private final static int fieldMaskId = 1;
    public final static String fieldNameId = "ChatGroup.id";
    public final static String fieldNameIdRaw = "id";

    private final static String primaryKey = fieldNameIdRaw;

    /** Derived from groupID on first access; throws when it was never set. */
    public int getId() {
        // The computed id is kept with setId, so later calls skip hashing until setGroupID clears
        // the mask again.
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
        return hashId(groupID);
    }

    public void setId(int _id) {
        this.setMask(fieldMaskId);
        this.id = _id;
    }

    private int groupID;
    private final static int fieldMaskGroupID = 2;
    public final static String fieldNameGroupID = "ChatGroup.groupID";
    public final static String fieldNameGroupIDRaw = "groupID";

    public int getGroupID() {
        return this.groupID;
    }

    public void setGroupID(int _groupID) {
        this.setMask(fieldMaskGroupID);
        this.clearMask(fieldMaskId);
        this.groupID = _groupID;
    }

    private String name;
    private final static int fieldMaskName = 3;
    public final static String fieldNameName = "ChatGroup.name";
    public final static String fieldNameNameRaw = "name";

    public String getName() {
        return this.name;
    }

    public void setName(String _name) {
        this.setMask(fieldMaskName);
        this.name = _name;
    }

    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
    public final static String tableName = "ChatGroup";
    static {
        COLUMNS.put(fieldNameIdRaw, "integer primary key");
        COLUMNS.put(fieldNameGroupIDRaw, "integer");
        COLUMNS.put(fieldNameNameRaw, "varchar");
    }

    @Override
    public String toString() {
        // Calls only getGroupID and getName, not getId, so printing works even before groupID is
        // set.
        return "groupID=" + getGroupID() + ", name=" + getName();
    }

    @Override
    public ChatGroup clone() throws CloneNotSupportedException {
        return (ChatGroup) super.clone();
    }
}
