/*
 * Maps one row of the Discover SQLite table to an object and back: static helpers create, index,
 * upgrade and drop the table and build column lists, and each setter records a mask number so that
 * convertTo writes only the columns that were set. convertFrom first asks the per-database domain
 * cache to fill the object; if that fails, it matches each cursor column by the hash of its label,
 * then registers the object with the dirty guard and may cache it. The primary key is derived from
 * itemId by hashId, so setItemId clears the id mask and getId recomputes the key. The two flags
 * packed into intergrateAttr bypass convertTo and are written through addAttrContentValues and a
 * bitwise UPDATE in updateIntegratedAttr.
 */
package com.tencent.calvaza.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.AbstractCursor;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

import moai.storage.Cache;
import moai.storage.Domain;

public class Discover extends Domain implements Cloneable{
	//表名
	public static final String tableName = "Discover";
	//主键
	private static final String primaryKey = "id";
	/**
	 * Compared with cardinality() in convertFrom; the object is put into the domain cache only
	 * when the two are equal and the book check passed.
	 */
	private static final int fieldCount = 15;

	//属性字段名定义
	public static final String fieldNameId = "Discover.id";
	public static final String fieldNameItemId = "Discover.itemId";
	public static final String fieldNameType = "Discover.type";
	public static final String fieldNameScore = "Discover.score";
	public static final String fieldNameUpdateTime = "Discover.updateTime";
	public static final String fieldNameTimeUntil = "Discover.timeUntil";
	public static final String fieldNameBook = "Discover.book";
	public static final String fieldNameUsers = "Discover.users";
	public static final String fieldNameBooklist = "Discover.booklist";
	public static final String fieldNameReviewId = "Discover.reviewId";
	public static final String fieldNameTemplateData = "Discover.templateData";
	public static final String fieldNameLocalHtmlContent = "Discover.localHtmlContent";
	public static final String fieldNameExposedOrder = "Discover.exposedOrder";
	public static final String fieldNameIntergrateAttr = "Discover.intergrateAttr";

	//SQL字段名,使用ContentValues用
	public static final String fieldNameIdRaw = "id";
	public static final String fieldNameItemIdRaw = "itemId";
	public static final String fieldNameTypeRaw = "type";
	public static final String fieldNameScoreRaw = "score";
	public static final String fieldNameUpdateTimeRaw = "updateTime";
	public static final String fieldNameTimeUntilRaw = "timeUntil";
	public static final String fieldNameBookRaw = "book";
	public static final String fieldNameUsersRaw = "users";
	public static final String fieldNameBooklistRaw = "booklist";
	public static final String fieldNameReviewIdRaw = "reviewId";
	public static final String fieldNameTemplateDataRaw = "templateData";
	public static final String fieldNameLocalHtmlContentRaw = "localHtmlContent";
	public static final String fieldNameExposedOrderRaw = "exposedOrder";
	public static final String fieldNameIntergrateAttrRaw = "intergrateAttr";

	//列字段定义
	private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<String, String>();
	static {
		// Column name to SQL type, in declaration order; createTable and upgradeTable both take
		// this map, so a new persisted field needs an entry here as well as a getter, setter and
		// mask.
		COLUMNS.put("id", "integer primary key");//primary key
		COLUMNS.put("itemId", "integer");
		COLUMNS.put("type", "integer");
		COLUMNS.put("score", "integer");
		COLUMNS.put("updateTime", "integer");
		// timeUntil, exposedOrder and intergrateAttr default to 0 when an insert omits them, which
		// matches the initial values of the matching fields.
		COLUMNS.put("timeUntil", "integer default 0");
		COLUMNS.put("book", "integer");
		COLUMNS.put("users", "varchar");
		COLUMNS.put("booklist", "json");
		COLUMNS.put("reviewId", "varchar");
		COLUMNS.put("templateData", "json");
		COLUMNS.put("localHtmlContent", "varchar");
		COLUMNS.put("exposedOrder", "integer default 0");
		COLUMNS.put("intergrateAttr", "integer default 0");
	}

	//属性字段掩码
	private static final int fieldMaskId = 1;
	private static final int fieldMaskItemId = 2;
	private static final int fieldMaskType = 3;
	private static final int fieldMaskScore = 4;
	private static final int fieldMaskUpdateTime = 5;
	private static final int fieldMaskTimeUntil = 6;
	private static final int fieldMaskBook = 7;
	private static final int fieldMaskUsers = 8;
	private static final int fieldMaskBooklist = 9;
	private static final int fieldMaskReviewId = 10;
	private static final int fieldMaskTemplateData = 11;
	private static final int fieldMaskLocalHtmlContent = 12;
	private static final int fieldMaskExposed = 13;
	private static final int fieldMaskExposedOrder = 14;
	private static final int fieldMaskJoined = 15;

	//属性字段Hash值
	private static final int fieldHashCodeId = "Discover_id".hashCode();
	private static final int fieldHashCodeItemId = "Discover_itemId".hashCode();
	private static final int fieldHashCodeType = "Discover_type".hashCode();
	private static final int fieldHashCodeScore = "Discover_score".hashCode();
	private static final int fieldHashCodeUpdateTime = "Discover_updateTime".hashCode();
	private static final int fieldHashCodeTimeUntil = "Discover_timeUntil".hashCode();
	private static final int fieldHashCodeBook = "Discover_book".hashCode();
	private static final int fieldHashCodeUsers = "Discover_users".hashCode();
	private static final int fieldHashCodeBooklist = "Discover_booklist".hashCode();
	private static final int fieldHashCodeReviewId = "Discover_reviewId".hashCode();
	private static final int fieldHashCodeTemplateData = "Discover_templateData".hashCode();
	private static final int fieldHashCodeLocalHtmlContent = "Discover_localHtmlContent".hashCode();
	private static final int fieldHashCodeExposedOrder = "Discover_exposedOrder".hashCode();
	public static final int fieldHashCodeIntergrateAttr = "Discover_intergrateAttr".hashCode();




	public static void createTable(SQLiteDatabase db){
		createTable(db, tableName, COLUMNS);
	}

	/**
	 * Indexes updateTime, book and exposedOrder; "if not exists" makes a repeated call leave
	 * existing indexes alone.
	 */
	public static void createIndex(SQLiteDatabase db){
		db.execSQL("create index if not exists Discover_updateTimeIndex on " + tableName + "(updateTime)");
		db.execSQL("create index if not exists Discover_bookIndex on " + tableName + "(book)");
		db.execSQL("create index if not exists Discover_exposedOrderIndex on " + tableName + "(exposedOrder)");
	}

	public static void dropTable(SQLiteDatabase db){
		dropTable(db, tableName);
	}

	/**
	 * The base class brings the stored table up to COLUMNS; whatever it returns is passed to
	 * migrateData, which does nothing here, and is then handed back to the caller.
	 */
	public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
		LinkedHashMap<String, String> migrateSrc = upgradeTable(db, tableName, COLUMNS);
		migrateData(db, migrateSrc);
		return migrateSrc;
	}
	public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> migrateSrc) {
	}

	/**
	 * Appends id when it is missing, e.g. ("type") becomes {"type", "id"}, so a row read with
	 * these fields can set the id mask in convertFrom and be registered with the dirty guard. The
	 * match is an exact comparison with "id", and a null entry in fields throws
	 * NullPointerException.
	 */
	public static String getQueryFields(String ... fields) {
		boolean hasIdField = false;
		for(String field : fields){
			if(field.equals("id")){
				hasIdField = true;
				break;
			}
		}
		if(hasIdField){
			return generatePrefixedFields(tableName, fields);
		}else{
			String[] newFields = new String[fields.length + 1];
			System.arraycopy(fields, 0, newFields, 0, fields.length);
			newFields[fields.length] = "id";
			return generatePrefixedFields(tableName, newFields);
		}
	}

	/**
	 * All 14 columns, with intergrateAttr listed first, for reading a complete row.
	 */
	public static String getAllQueryFields(){
		return generatePrefixedFields(tableName, new String[]{"intergrateAttr", "id", "itemId", "type", "score", "updateTime", "timeUntil", "book", "users", "booklist", "reviewId", "templateData", "localHtmlContent", "exposedOrder"});
	}

	public static void delete(SQLiteDatabase db, String whereClause, String[] whereArgs){
		db.delete(Discover.tableName, whereClause, whereArgs);
	}

	/**
	*	主键整型
	*/
	private int id;
	/**
	 * Marks id as set, so getId returns this value instead of deriving one from itemId.
	 */
	public void setId(int id){
		setMask(fieldMaskId);
		this.id = id;
	}

	/**
	 * Requires itemId. If an id was set explicitly, it must equal hashId(itemId); otherwise a
	 * RuntimeException reports both values. In every other case, id ends up set to the derived
	 * value.
	 */
	@Override
	protected void generatePrimaryKeyOrThrow() {
		validPrimaryKeyOrThrow();
		int generateId = generateId();
		int primaryKey = getId();
		if (hasMask(fieldMaskId) && generateId != primaryKey) {
			throw new RuntimeException(String.format("id=%d is not match to generateId(itemId)=%d", primaryKey, generateId));
		}
		setId(generateId);
	}

	/**
	 * Static form of the key derivation that needs no instance; for the same itemId it gives the
	 * same value as the instance method.
	 */
	public static int generateId(int itemId) {
		return hashId(itemId);
	}
	private int generateId() {
		return hashId(itemId);
	}

	/**
	 * itemId is the only input to the key, so reading or generating the id before setItemId has
	 * been called fails here.
	 */
	private void validPrimaryKeyOrThrow() {
		if (!hasMask(fieldMaskItemId)) {
			throw new RuntimeException("itemId is/are required to generate primaryKey before saving");
		}
	}

	@Override
	public int getPrimaryKeyValue(){
		return getId();
	}

	@Override
	public String getPrimaryKeyName(){
		return primaryKey;
	}

	/**
	 * Derives the id lazily: while the id mask is clear, for example right after setItemId, the
	 * first call stores hashId(itemId) and sets the mask, and later calls return the stored value.
	 * Throws when neither id nor itemId was ever set.
	 */
	public int getId(){
		if (!hasMask(fieldMaskId)) {
			validPrimaryKeyOrThrow();
			setId(generateId());
		}
		return id;
	}
	private int itemId;
	/**
	 * Clears the id mask because id depends on itemId; the next getId derives it again from the
	 * new value.
	 */
	public void setItemId(int itemId){
		setMask(fieldMaskItemId);
		clearMask(fieldMaskId);
		this.itemId = itemId;
	}
	public int getItemId(){
		return itemId;
	}
	private int type;
	public void setType(int type){
		setMask(fieldMaskType);
		this.type = type;
	}
	public int getType(){
		return type;
	}
	private int score;
	public void setScore(int score){
		setMask(fieldMaskScore);
		this.score = score;
	}
	public int getScore(){
		return score;
	}
	/**
	*	发现最新更新时间
	*/
	private java.util.Date updateTime;
	public void setUpdateTime(java.util.Date updateTime){
		setMask(fieldMaskUpdateTime);
		this.updateTime = updateTime;
	}
	public java.util.Date getUpdateTime(){
		return updateTime;
	}
	private long timeUntil = 0l;
	public void setTimeUntil(long timeUntil){
		setMask(fieldMaskTimeUntil);
		this.timeUntil = timeUntil;
	}
	public long getTimeUntil(){
		return timeUntil;
	}
	private Book book;
	public void setBook(Book book){
		setMask(fieldMaskBook);
		this.book = book;
	}
	public Book getBook(){
		return book;
	}
	private java.util.List<User> users;
	public void setUsers(java.util.List<User> users){
		setMask(fieldMaskUsers);
		this.users = users;
	}
	public java.util.List<User> getUsers(){
		return users;
	}
	/**
	*	书单
	*/
	private DiscoverBookInventory booklist;
	public void setBooklist(DiscoverBookInventory booklist){
		setMask(fieldMaskBooklist);
		this.booklist = booklist;
	}
	public DiscoverBookInventory getBooklist(){
		return booklist;
	}
	/**
	*	评论id
	*/
	private String reviewId;
	public void setReviewId(String reviewId){
		setMask(fieldMaskReviewId);
		this.reviewId = reviewId;
	}
	public String getReviewId(){
		return reviewId;
	}
	private DiscoverTemplateData templateData;
	public void setTemplateData(DiscoverTemplateData templateData){
		setMask(fieldMaskTemplateData);
		this.templateData = templateData;
	}
	public DiscoverTemplateData getTemplateData(){
		return templateData;
	}
	/**
	*	html本地内容
	*/
	private String localHtmlContent;
	public void setLocalHtmlContent(String localHtmlContent){
		setMask(fieldMaskLocalHtmlContent);
		this.localHtmlContent = localHtmlContent;
	}
	public String getLocalHtmlContent(){
		return localHtmlContent;
	}
	/**
	*	是否发现过
	*/
	public static final int ATTR_EXPOSED = 0x1;
	/**
	 * Changes only bit 0x1 of intergrateAttr, e.g. 3 becomes 2 on false, and sets the exposed mask
	 * that tells updateIntegratedAttr to send this bit.
	 */
	public void setExposed(boolean exposedVal) {
		setMask(fieldMaskExposed);
		if(exposedVal){
			this.intergrateAttr |= ATTR_EXPOSED;
		}else{
			this.intergrateAttr &= ~ATTR_EXPOSED;
		}
	}
	public boolean getExposed() {
		return (this.intergrateAttr & ATTR_EXPOSED) > 0;
	}

	/**
	*	排序
	*/
	private long exposedOrder = 0l;
	public void setExposedOrder(long exposedOrder){
		setMask(fieldMaskExposedOrder);
		this.exposedOrder = exposedOrder;
	}
	public long getExposedOrder(){
		return exposedOrder;
	}
	/**
	*	是否是参与的项目
	*/
	public static final int ATTR_JOINED = 0x2;
	/**
	 * Changes only bit 0x2 of intergrateAttr, e.g. 1 becomes 3 on true, and sets the joined mask
	 * that tells updateIntegratedAttr to send this bit.
	 */
	public void setJoined(boolean joinedVal) {
		setMask(fieldMaskJoined);
		if(joinedVal){
			this.intergrateAttr |= ATTR_JOINED;
		}else{
			this.intergrateAttr &= ~ATTR_JOINED;
		}
	}
	public boolean getJoined() {
		return (this.intergrateAttr & ATTR_JOINED) > 0;
	}


	/**
	*	状态int字段
	*/
	private int intergrateAttr = 0;
	/**
	 * Replaces both flags at once without setting any mask, so updateIntegratedAttr sends neither
	 * bit; the value is still written by addAttrContentValues.
	 */
	public void setIntergrateAttr(int intergrateAttr) {
		this.intergrateAttr = intergrateAttr;
	}
	public int getIntergrateAttr(){
		return intergrateAttr;
	}


	/**
	 * Two flags, exposed and joined, are packed into intergrateAttr.
	 */
	@Override
	protected int getIntegratedAttrCount() {
		return 2;
	}

	@Override
	protected String getTableName(){
		return tableName;
	}

	/**
	 * Returns without changing anything when the cursor reports no column names or is not an
	 * AbstractCursor; the database handle and the typed getters used below come from that class.
	 */
	public void convertFrom(Cursor cursor){

		String[] columnNames = cursor.getColumnNames();
		if(columnNames == null){
			return;
		}

		if(!(cursor instanceof AbstractCursor)){
			return;
		}

		AbstractCursor abscur = (AbstractCursor)cursor;

		// When cache.clone returns true, the method returns without reading any column, and the
		// dirty-guard and cache steps at the end are skipped.
		Cache.DomainCache<Discover> cache = Cache.from(abscur.getDatabase()).getCache(Discover.class);
		boolean fromCache = cache.clone(abscur, this, null);

		if(fromCache){
			return;
		}
		// Set to false when the book column yields a Book with no fields set. An object in that
		// state is neither registered with the dirty guard nor cached.
		boolean validPrimaryKey = true;
		// Columns whose names match none of the hashes are ignored, so columns from other tables
		// in the same row do no harm.
		for (int ii = 0; ii < columnNames.length; ii++) {
			int columnNameHash = columnNames[ii].hashCode();
			if(columnNameHash == fieldHashCodeId){ 
				id = abscur.getInt(ii); 
				setMask(fieldMaskId);
			} else if(columnNameHash == fieldHashCodeItemId){ 
				itemId = abscur.getInt(ii); 
				setMask(fieldMaskItemId);
			} else if(columnNameHash == fieldHashCodeType){ 
				type = abscur.getInt(ii); 
				setMask(fieldMaskType);
			} else if(columnNameHash == fieldHashCodeScore){ 
				score = abscur.getInt(ii); 
				setMask(fieldMaskScore);
			} else if(columnNameHash == fieldHashCodeUpdateTime){ 
				updateTime = abscur.getDate(ii); 
				setMask(fieldMaskUpdateTime);
			} else if(columnNameHash == fieldHashCodeTimeUntil){ 
				timeUntil = abscur.getLong(ii); 
				setMask(fieldMaskTimeUntil);
			} else if(columnNameHash == fieldHashCodeBook){ 
				// The Book is built from the whole current row rather than from this column's
				// value alone.
				Book subBook = new Book();
				subBook.convertFrom(abscur);	
				try {
					// This call is made only for its exception: if it throws, the catch keeps the
					// previous book and leaves validPrimaryKey unchanged. A Book with zero fields
					// set counts as no book and makes validPrimaryKey false.
					subBook.getPrimaryKeyValue();
					validPrimaryKey &= subBook.cardinality() != 0;
					if (subBook.cardinality() == 0) {
						subBook = null;
					}
					book = subBook;
				} catch (Exception e) {
					//主键无效时保留原有的book
				}
				if(book != null){
					setMask(fieldMaskBook);
				}
			} else if(columnNameHash == fieldHashCodeUsers){ 
				setMask(fieldMaskUsers);
			} else if(columnNameHash == fieldHashCodeBooklist){ 
				booklist = JSON.parseObject(abscur.getString(ii), DiscoverBookInventory.class); 
				setMask(fieldMaskBooklist);
			} else if(columnNameHash == fieldHashCodeReviewId){ 
				reviewId = abscur.getString(ii); 
				setMask(fieldMaskReviewId);
			} else if(columnNameHash == fieldHashCodeTemplateData){ 
				templateData = JSON.parseObject(abscur.getString(ii), DiscoverTemplateData.class); 
				setMask(fieldMaskTemplateData);
			} else if(columnNameHash == fieldHashCodeLocalHtmlContent){ 
				localHtmlContent = abscur.getString(ii); 
				setMask(fieldMaskLocalHtmlContent);
			} else if(columnNameHash == fieldHashCodeExposedOrder){ 
				exposedOrder = abscur.getLong(ii); 
				setMask(fieldMaskExposedOrder);
			} else if(columnNameHash == fieldHashCodeIntergrateAttr){
				setIntergrateAttrMask = true;
				intergrateAttr = abscur.getInt(ii);
			} 
		}
		// Only objects that carry an id and passed the book check are registered with the dirty
		// guard under this table and key.
		if(hasMask(fieldMaskId) && validPrimaryKey) {
			dirtyGuard(abscur.getDatabase(), tableName, getPrimaryKeyValue())
					.add(this);
		}
		if(fieldCount == cardinality() && validPrimaryKey){
			cache.put(getPrimaryKeyValue(), this);
		}
	}

	/**
	 * Only columns whose mask is set are put in, so an update built from these values changes only
	 * those columns; intergrateAttr is left out here and written through addAttrContentValues and
	 * updateIntegratedAttr.
	 */
	public ContentValues convertTo(){
		ContentValues values = new ContentValues();


		if(hasMask(fieldMaskId)){
			values.put("id", id);
		}
		if(hasMask(fieldMaskItemId)){
			values.put("itemId", itemId);
		}
		if(hasMask(fieldMaskType)){
			values.put("type", type);
		}
		if(hasMask(fieldMaskScore)){
			values.put("score", score);
		}
		if(hasMask(fieldMaskUpdateTime)){
			// Stored as epoch milliseconds; a null date is written as 0.
			values.put("updateTime", null == updateTime ? 0 : updateTime.getTime());
		}
		if(hasMask(fieldMaskTimeUntil)){
			values.put("timeUntil", timeUntil);
		}
		// Only the Book's primary key is stored in this row. The Book itself is queued with
		// addFlatDomainForUpdate, and its key is generated before it is read, so an invalid Book
		// throws here.
		if(hasMask(fieldMaskBook) && null != book){
			addFlatDomainForUpdate(book);
			book.generatePrimaryKeyOrThrow();
			values.put("book", book.getPrimaryKeyValue());
		}
		// Stored as the users' primary keys joined with commaJoiner; the User objects are queued
		// with addFlatDomainForUpdate.
		if(hasMask(fieldMaskUsers) && null != users){
			addFlatDomainForUpdate(users);
			values.put("users", commaJoiner.join(Lists.transform(users, new Function<User, java.lang.Integer>() {
				@Override
				public java.lang.Integer apply(User c) {
					return c.getPrimaryKeyValue();
				}
			})));
		}
		if(hasMask(fieldMaskBooklist)){
			// Only the mask decides whether this column is written, so a null booklist is still
			// passed to toJSONString.
			values.put("booklist", toJSONString(booklist));
		}
		if(hasMask(fieldMaskReviewId)){
			values.put("reviewId", reviewId);
		}
		if(hasMask(fieldMaskTemplateData)){
			values.put("templateData", toJSONString(templateData));
		}
		if(hasMask(fieldMaskLocalHtmlContent)){
			values.put("localHtmlContent", localHtmlContent);
		}
		if(hasMask(fieldMaskExposedOrder)){
			values.put("exposedOrder", exposedOrder);
		}

		return values;

	}

	@Override
	protected void onReplace(SQLiteDatabase db){
		updateRelation(db);
	}
	@Override
	protected void onUpdate(SQLiteDatabase db){
		updateRelation(db);
	}
	@Override
	protected void onDelete(SQLiteDatabase db){
	}
	/**
	 * Replaces book and users on the shallow copy with clones. Guava's Lists.transform returns a
	 * lazy view, so each read of an element of the copy's users list clones that User again.
	 */
	@Override
	public Discover clone() throws CloneNotSupportedException{
		Discover m = (Discover)super.clone();
		if(hasMask(fieldMaskBook)){
			m.setBook(getBook().clone());
		}
		if(hasMask(fieldMaskUsers)){
			m.setUsers(Lists.transform(getUsers(), cloneFunc(User.class)));
		}
		return m;

	}

	private void updateRelation(SQLiteDatabase db){
	}

	/**
	 * Copies only the fields set in another, through the setters, so this object's masks follow;
	 * any other Domain type throws. setItemId runs after setId and clears the id mask again, so
	 * the id here is re-derived from itemId on the next getId.
	 */
	public <T extends Domain> void cloneFrom(T another){
		if(!(another instanceof Discover)){
			throw new RuntimeException("cloneFrom different type " + another.getClass());
		}
		Discover m = (Discover)another;
		if(m.hasMask(fieldMaskId)){
			setId(m.getId());
		}
		if(m.hasMask(fieldMaskItemId)){
			setItemId(m.getItemId());
		}
		if(m.hasMask(fieldMaskType)){
			setType(m.getType());
		}
		if(m.hasMask(fieldMaskScore)){
			setScore(m.getScore());
		}
		if(m.hasMask(fieldMaskUpdateTime)){
			setUpdateTime(m.getUpdateTime());
		}
		if(m.hasMask(fieldMaskTimeUntil)){
			setTimeUntil(m.getTimeUntil());
		}
		if(m.hasMask(fieldMaskBook)){
			setBook(m.getBook());
		}
		if(m.hasMask(fieldMaskUsers)){
			setUsers(m.getUsers());
		}
		if(m.hasMask(fieldMaskBooklist)){
			setBooklist(m.getBooklist());
		}
		if(m.hasMask(fieldMaskReviewId)){
			setReviewId(m.getReviewId());
		}
		if(m.hasMask(fieldMaskTemplateData)){
			setTemplateData(m.getTemplateData());
		}
		if(m.hasMask(fieldMaskLocalHtmlContent)){
			setLocalHtmlContent(m.getLocalHtmlContent());
		}
		if(m.hasMask(fieldMaskExposedOrder)){
			setExposedOrder(m.getExposedOrder());
		}
		// Both flags are copied together as the whole int whenever the source read, replaced or
		// changed either one. The exposed and joined masks themselves are not copied; only
		// setIntergrateAttrMask is set.
		if(m.isSetIntergrateAttrMask() || m.hasMask(fieldMaskExposed) || m.hasMask(fieldMaskJoined)){
			setIntergrateAttrMask = true;
			setIntergrateAttr(m.getIntergrateAttr());
		}
	}

	/**
	 * Records that intergrateAttr was loaded or copied as a whole, since that field has no mask
	 * number.
	 */
	private boolean setIntergrateAttrMask = false;

	public boolean isSetIntergrateAttrMask() {
		return this.setIntergrateAttrMask;
	}

	/**
	 * Puts the whole intergrateAttr value under its raw column name into the given values and
	 * returns that same object.
	 */
	@Override
	protected ContentValues addAttrContentValues(ContentValues contentValues) {
		contentValues.put(fieldNameIntergrateAttrRaw, intergrateAttr);
		return contentValues;
	}

	/**
	 * Sends only the flags whose masks are set, as bitwise operations on the stored value, so the
	 * other flag in the row is kept. Returns how many flags were sent. Example: exposed true and
	 * joined false give "intergrateAttr = intergrateAttr | 1 &~ 2". With neither mask set, the
	 * clause is empty, the UPDATE still runs and 0 is returned.
	 */
	@Override
	protected int updateIntegratedAttr(SQLiteDatabase db) {
		int num = 0;
		StringBuilder updateAttr = new StringBuilder();
		//update exposed
		if (hasMask(fieldMaskExposed)) {
			num++;
			if ((intergrateAttr & ATTR_EXPOSED) > 0) {
				updateAttr.append(" | 1");
			} else {
				updateAttr.append(" &~ 1");
			}
		}
		//update joined
		if (hasMask(fieldMaskJoined)) {
			num++;
			if ((intergrateAttr & ATTR_JOINED) > 0) {
				updateAttr.append(" | 2");
			} else {
				updateAttr.append(" &~ 2");
			}
		}
		String sql = sqlUpdateIntegratedAttr.replace("$optClause$", updateAttr.toString());
		db.execSQL(sql, new String[] { String.valueOf(getPrimaryKeyValue()) });
		return num;
	}

	/**
	 * $optClause$ is replaced by the bitwise clause from updateIntegratedAttr, and the primary key
	 * is bound as the only argument.
	 */
	private static final String sqlUpdateIntegratedAttr = 
		"UPDATE " + Discover.tableName 
		+ " set " + Discover.fieldNameIntergrateAttrRaw + " = " + Discover.fieldNameIntergrateAttrRaw
		+ " $optClause$"
		+ " where " + Discover.fieldNameIdRaw + " = " + "(?)";

	@Override
	public String toString(){
		return "itemId="+getItemId();
	}

	/**
	 * getId throws here when neither id nor itemId has been set.
	 */
	public String completeString(SQLiteDatabase db){
		return "Id="+getId()+" ItemId="+getItemId()+" Type="+getType()+" Score="+getScore()+" UpdateTime="+getUpdateTime()+" TimeUntil="+getTimeUntil()+" Book="+getBook()+" Users="+getUsers()+" Booklist="+getBooklist()+" ReviewId="+getReviewId()+" TemplateData="+getTemplateData()+" LocalHtmlContent="+getLocalHtmlContent()+" Exposed="+getExposed()+" ExposedOrder="+getExposedOrder()+" Joined="+getJoined()+" attr=" + getIntergrateAttr();
	}

	/**
	 * Two objects with the same itemId, and therefore the same derived id, are equal whatever
	 * their other fields hold.
	 */
	@Override
	public boolean equals(Object rhs) {
		if (rhs == null || !(rhs instanceof Discover)) {
			return false;
		}
		return getItemId() == ((Discover) rhs).getItemId();
	}

}
