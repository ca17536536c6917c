/*
 * Maps one chat session row of the SQLite table Session to an object and back, with a list of
 * ChatMessage objects that is linked through ChatMessageSession instead of being stored as a
 * column. Each setter records a mask value for its field, and convertTo writes only masked fields
 * while cloneFrom copies only masked fields. The integer id is derived by hashId from sid, so sid
 * must be set before the id is read or the row is saved, and setSid drops any earlier id.
 * convertFrom fills the object from a cursor, tries the per-database Cache first, and caches the
 * object when the cursor holds every column.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import moai.storage.Cache;
import moai.storage.Domain;

public class Session extends Domain implements Cloneable {

	/**
	 * Mask values passed to setMask, hasMask and clearMask to record which fields have been set;
	 * convertTo, cloneFrom and the id logic test them.
	 */
	@SuppressWarnings("unused")
	private static final int fieldMaskId = 0x00000001;
	@SuppressWarnings("unused")
	private static final int fieldMaskMsgs = 0x00000002;
	@SuppressWarnings("unused")
	private static final int fieldMaskLastMessage = 0x00000003;
	@SuppressWarnings("unused")
	private static final int fieldMaskLastUpdate = 0x00000004;
	@SuppressWarnings("unused")
	private static final int fieldMaskUnreadCount = 0x00000005;
	@SuppressWarnings("unused")
	private static final int fieldMaskLastStatus = 0x00000006;
	@SuppressWarnings("unused")
	private static final int fieldMaskSid = 0x00000007;
	@SuppressWarnings("unused")
	private static final int fieldCount = 7;

	public static final String tableName = "Session";
	/**
	 * Names prefixed with the table name; the Raw variants are the bare column names that COLUMNS
	 * and convertTo use.
	 */
	public static final String fieldNameId = "Session.id";
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameLastMessage = "Session.lastMessage";
	public static final String fieldNameLastMessageRaw = "lastMessage";
	public static final String fieldNameLastUpdate = "Session.lastUpdate";
	public static final String fieldNameLastUpdateRaw = "lastUpdate";
	public static final String fieldNameUnreadCount = "Session.unreadCount";
	public static final String fieldNameUnreadCountRaw = "unreadCount";
	public static final String fieldNameLastStatus = "Session.lastStatus";
	public static final String fieldNameLastStatusRaw = "lastStatus";
	public static final String fieldNameSid = "Session.sid";
	public static final String fieldNameSidRaw = "sid";
	private static final String primaryKey = "id";
	/**
	 * Column name to SQL type, in declaration order, for createTable and upgradeTable; msgs has no
	 * column. Its size, six, is also the column count that marks a cursor row as complete in
	 * convertFrom.
	 */
	private static final LinkedHashMap<String,String> COLUMNS; 
	static {
		COLUMNS = new LinkedHashMap<String,String>();
		COLUMNS.put(fieldNameIdRaw,"integer primary key");
		COLUMNS.put(fieldNameLastMessageRaw,"varchar");
		COLUMNS.put(fieldNameLastUpdateRaw,"integer");
		COLUMNS.put(fieldNameUnreadCountRaw,"integer");
		COLUMNS.put(fieldNameLastStatusRaw,"integer");
		COLUMNS.put(fieldNameSidRaw,"varchar");
	};
	/**
	 * Precomputed String.hashCode values that convertFrom compares each cursor column name
	 * against, so a column is matched with one int comparison.
	 */
	private static final int fieldHashCodeId = -639648892;
	private static final int fieldHashCodeLastMessage = -1757640632;
	private static final int fieldHashCodeLastUpdate = 1428956264;
	private static final int fieldHashCodeUnreadCount = -1372759465;
	private static final int fieldHashCodeLastStatus = 1375320977;
	private static final int fieldHashCodeSid = 1645730693;
	

	/**
	 * Descending index on lastUpdate; "if not exists" makes repeated calls have no effect.
	 */
	public static void createIndex(final SQLiteDatabase database) {
		database.execSQL("create index if not exists Session_LastUpdateIndex on Session(lastUpdate desc)");
	}

	public static void createTable(final SQLiteDatabase db) {
		createTable(db, tableName, COLUMNS);
	}
	
	public static void delete(final SQLiteDatabase database, final String selection,
			final String[] selectionArgs) {
		database.delete(tableName, selection, selectionArgs);
	}

	public static void dropTable(final SQLiteDatabase database) {
		dropTable(database,tableName);
	}
	
	public static int generateId(final String sid) {
		return hashId(sid);
	}
	
	public static String getAllQueryFields() {
		
		return generatePrefixedFields(tableName, new String[] {fieldNameIdRaw, fieldNameLastMessageRaw, fieldNameLastUpdateRaw, fieldNameUnreadCountRaw, fieldNameLastStatusRaw, fieldNameSidRaw});
	}
	
	/**
	 * Always includes the id column: given {"sid"} it prefixes {"sid", "id"}, and given {"id",
	 * "sid"} it uses the array as passed.
	 */
	public static String getQueryFields(final String... fields) {
		
		boolean fieldsContainsKey = false;
		
		for (int i = 0; i < fields.length; i++) {
		
			if (fields[i].equals(fieldNameIdRaw)) {
			
				fieldsContainsKey = true;
				break;
			}
		}
		
		if (fieldsContainsKey) {
	
			return generatePrefixedFields(tableName, fields);
		} else {
			
			String[] fieldsCopy = new String[fields.length + 1];
			System.arraycopy(fields, 0, fieldsCopy, 0, fields.length);
			
			fieldsCopy[fields.length] = fieldNameIdRaw;
			
			return generatePrefixedFields(tableName, fieldsCopy);
		}
	}


	public static LinkedHashMap<String,String> upgradeTable(final SQLiteDatabase db) {
		LinkedHashMap<String,String> migrateColumns = upgradeTable(db,tableName,COLUMNS);
		migrateData(db,migrateColumns);
		return migrateColumns;
	}

	public static void migrateData(final SQLiteDatabase db,
			final LinkedHashMap<String, String> migrateColumns) {}

	
	/**
	 * The key depends only on sid, so an unset sid is the one case that blocks key generation.
	 */
	private void validPrimaryKeyOrThrow(){
		if (!hasMask(fieldMaskSid))
			throw new RuntimeException(
					"sid is/are required to generate primaryKey before saving");
	}

	/**
	 * Copies only the fields masked on the source, through setters, so they become masked here
	 * too. Because sid is copied after id and setSid clears the id mask, a copied sid makes the id
	 * re-derive from sid on the next getId. Any non-Session argument throws.
	 */
	public <T extends Domain> void cloneFrom(final T domain) {
		if(domain instanceof Session){
			Session obj = (Session)domain;
			if (obj.hasMask(fieldMaskId)) {
				this.setId(obj.getId());
			}
			if (obj.hasMask(fieldMaskMsgs)) {
				this.setMsgs(obj.getMsgs());
			}
			if (obj.hasMask(fieldMaskLastMessage)) {
				this.setLastMessage(obj.getLastMessage());
			}
			if (obj.hasMask(fieldMaskLastUpdate)) {
				this.setLastUpdate(obj.getLastUpdate());
			}
			if (obj.hasMask(fieldMaskUnreadCount)) {
				this.setUnreadCount(obj.getUnreadCount());
			}
			if (obj.hasMask(fieldMaskLastStatus)) {
				this.setLastStatus(obj.getLastStatus());
			}
			if (obj.hasMask(fieldMaskSid)) {
				this.setSid(obj.getSid());
			}
			return;
		}
		throw new RuntimeException("cloneFrom different type "+domain.getClass());
	}

	/**
	 * Calls getId, so it throws when neither id nor sid has been set.
	 */
	public String completeString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Id=").append(getId()).append(" ");
		sb.append("Msgs=").append(getMsgs()).append(" ");
		sb.append("LastMessage=").append(getLastMessage()).append(" ");
		sb.append("LastUpdate=").append(getLastUpdate()).append(" ");
		sb.append("UnreadCount=").append(getUnreadCount()).append(" ");
		sb.append("LastStatus=").append(getLastStatus()).append(" ");
		sb.append("Sid=").append(getSid()).append(" ");
		return sb.toString();
	}

	public void convertFrom(final Cursor cursor) {
		final String[] columns = cursor.getColumnNames();
		if (columns == null) {
			return;
		}
		
		// The cache lookup needs the database that only AbstractCursor exposes, so other cursors
		// leave the object unchanged.
		if (!(cursor instanceof AbstractCursor)) {
			return;
		}
		
		final AbstractCursor c = (AbstractCursor)cursor;
		
		// When the cache can fill this object for the cursor's row, column decoding is skipped.
		if (Cache.from(c.getDatabase()).getCache(Session.class).clone(c, this, null)) {
			return;
		}
		
		for (int i = 0; i < columns.length; i++) {
			
			final String field = columns[i];
			
			final int hashCode = field.hashCode();
			if (hashCode == fieldHashCodeId) {
				id = (int) c.getInt(i);
				setMask(fieldMaskId);
			} else if (hashCode == fieldHashCodeLastMessage) {
				// lastMessage, lastUpdate, unreadCount and lastStatus are marked only when the
				// read value differs from the current one (by reference for objects), so a read
				// can leave those masks unset; id and sid are always marked.
				String copy = c.getString(i);
				if (!(lastMessage == copy)) {
					lastMessage = copy;
					setMask(fieldMaskLastMessage);
				}
			} else if (hashCode == fieldHashCodeLastUpdate) {
				Date copy = c.getDate(i);
				if (!(lastUpdate == copy)) {
					lastUpdate = copy;
					setMask(fieldMaskLastUpdate);
				}
			} else if (hashCode == fieldHashCodeUnreadCount) {
				int copy = c.getInt(i);
				if (!(unreadCount == copy)) {
					unreadCount = (int) copy;
					setMask(fieldMaskUnreadCount);
				}
			} else if (hashCode == fieldHashCodeLastStatus) {
				int copy = c.getInt(i);
				if (!(lastStatus == copy)) {
					lastStatus = (int) copy;
					setMask(fieldMaskLastStatus);
				}
			} else if (hashCode == fieldHashCodeSid) {
				sid = c.getString(i);
				setMask(fieldMaskSid);
			}
		}
		
		// Only a row carrying all six columns is cached, keyed by getId(), so a partial projection
		// never enters the cache.
		if (COLUMNS.size() == columns.length) {
			Cache.from(c.getDatabase()).getCache(Session.class).put(getPrimaryKeyValue(), this);
		}
	}

	/**
	 * msgs is passed to addFlatDomainForUpdate instead of becoming a column, and lastUpdate is
	 * stored as epoch milliseconds, with null written as 0.
	 */
	public ContentValues convertTo() {
		ContentValues cv = new ContentValues();
		
		if (hasMask(fieldMaskId)) {
			cv.put(fieldNameIdRaw, id);
		}
		if (hasMask(fieldMaskMsgs)) {
			if (msgs != null) {
				addFlatDomainForUpdate(msgs);
			}
		}
		if (hasMask(fieldMaskLastMessage)) {
			cv.put(fieldNameLastMessageRaw, lastMessage);
		}
		if (hasMask(fieldMaskLastUpdate)) {
			cv.put(fieldNameLastUpdateRaw, lastUpdate != null ? lastUpdate.getTime() : 0);
		}
		if (hasMask(fieldMaskUnreadCount)) {
			cv.put(fieldNameUnreadCountRaw, unreadCount);
		}
		if (hasMask(fieldMaskLastStatus)) {
			cv.put(fieldNameLastStatusRaw, lastStatus);
		}
		if (hasMask(fieldMaskSid)) {
			cv.put(fieldNameSidRaw, sid);
		}
		
		return cv;
	}

	/**
	 * getId() fills an unmasked id from sid, so the check fires only for an explicitly set id. For
	 * example, id set to 5 with a sid hashing to 9 throws, while with no id set the id becomes 9.
	 */
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generated = generateId();
		int current = getId();
		if (hasMask(fieldMaskId) && (generated != current)) {
			throw new RuntimeException(String.format(
					"id=%d is not match to generateId(sid)=%d",
					current,generated));
		}
		setId(generated);
	}

	/**
	 * Derives the id from sid on first read when no id is masked, and throws if sid is also unset.
	 */
	public int getId() {
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return id;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	@JSONField(name = "msg")
	public List<ChatMessage> getMsgs() {
		return msgs;
	}

	public int getPrimaryKeyValue() {
		return getId();
	}

	public String getPrimaryKeyName() {
		return primaryKey;
	}

	public String getSid() {
		return sid;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	protected String getTableName() {
		return tableName;
	}

	/**
	 * Removes this session's links in ChatMessageSession before the row goes.
	 */
	protected void onDelete(final SQLiteDatabase db) {
		
		ChatMessageSession.deleteRelation(db, this);
    }

	protected void onReplace(final SQLiteDatabase db) {
	
    	updateRelation(db);
    }

	protected void onUpdate(final SQLiteDatabase db) {
	
    	updateRelation(db);
    }

    public void setId(final int id) {
		this.setMask(fieldMaskId);
		this.id = id;
	}

	public void setLastMessage(final String lastMessage) {
		this.setMask(fieldMaskLastMessage);
		this.lastMessage = lastMessage;
	}

	public void setLastStatus(final int lastStatus) {
		this.setMask(fieldMaskLastStatus);
		this.lastStatus = lastStatus;
	}

	public void setLastUpdate(final Date lastUpdate) {
		this.setMask(fieldMaskLastUpdate);
		this.lastUpdate = lastUpdate;
	}

	@JSONField(name = "msg")
	public void setMsgs(final List<ChatMessage> msgs) {
		this.setMask(fieldMaskMsgs);
		this.msgs = msgs;
	}

	/**
	 * Changing sid makes the derived id stale, so the id mask is cleared and the next getId
	 * recomputes it.
	 */
	public void setSid(final String sid) {
		this.setMask(fieldMaskSid);this.clearMask(fieldMaskId);
		this.sid = sid;
	}

	public void setUnreadCount(final int unreadCount) {
		this.setMask(fieldMaskUnreadCount);
		this.unreadCount = unreadCount;
	}

	public String toString() {
		
		return "sid=" + getSid();
	}

    /**
     * The session key and then each message key are generated before addRelation links the two. A
     * null msgs list skips everything, while an empty list still validates the session key.
     */
    private void updateRelation(final SQLiteDatabase db) {
    	
    	if (msgs != null) {
        	
        	generatePrimaryKeyOrThrow();
        	for (int i = 0; i < msgs.size(); i++) {
        		
        		msgs.get(i).generatePrimaryKeyOrThrow();
        		ChatMessageSession.addRelation(db, this, msgs.get(i));
        	}
    	}
    }

	private int generateId() {
		return hashId(sid);
	}
	
	/**
	 * Object.clone shares every field. When msgs is masked, the copy instead gets a Guava
	 * Lists.transform view that applies Domain.cloneFunc to each message as it is read.
	 */
	@Override
	public Session clone() throws CloneNotSupportedException {
		
		final Session copy = (Session) super.clone();
		
		if (hasMask(fieldMaskMsgs)) {
			copy.setMsgs(Lists.transform(this.getMsgs(), Domain.cloneFunc(ChatMessage.class)));
		}
		
		return copy;
	}
	
	/** pk field */
    private int id;
    /** multi msgs */
    private List<ChatMessage> msgs;
	private String lastMessage;
	private Date lastUpdate;
	private int unreadCount;
	private int lastStatus;

	private String sid;
}
