/*
 * Maps a purchase record to the BuyHistory SQLite table through the Domain base class: static
 * helpers create, upgrade, drop and delete from the table and build column lists, while each
 * instance marks which of its nine fields were set so that convertTo writes only those. The
 * integer id is not chosen freely but derived by hashId from hid, computed lazily in getId and
 * checked in generatePrimaryKeyOrThrow. convertFrom fills an instance from a cursor row, first
 * trying a per-database cache, then registers the result with a dirty guard and the cache. Book
 * and ReviewPayRecord are stored as their own primary keys and read back from the same cursor row.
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

@SuppressWarnings({"unused", "WeakerAccess"})
public class BuyHistory extends Domain implements Cloneable {

    // Table name, used for every table operation here and as the key of the dirty guard in
    // convertFrom.
    public static final String tableName = "BuyHistory";


    private static final String primaryKey = "id";

    public static void createTable(SQLiteDatabase db){
        Domain.createTable(db, tableName, COLUMNS);
    }


    public static void createIndex(SQLiteDatabase db){

    }

    public static void dropTable(SQLiteDatabase db){
        Domain.dropTable(db, tableName);
    }

    // Passes COLUMNS to Domain.upgradeTable, forwards the map it returns to migrateData, whose
    // body is empty here, and returns that same map to the caller.
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db){

        LinkedHashMap<String, String> addedColumns = Domain.upgradeTable(db, tableName, COLUMNS);
        migrateData(db,addedColumns);
        return addedColumns;
    }

    public static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> addedColumns){

    }

    // Builds a prefixed field list for a partial query and appends "id" when the caller left it
    // out, so the row key is always selected; e.g. ("hid", "book") becomes ("hid", "book", "id"),
    // while ("id", "hid") is passed through unchanged.
    public static String getQueryFields(String ...fields){
        boolean hasId = false;
        for(String field : fields){
            if(field.equals("id")){
                hasId = true;
                break;
            }
        }
        if(hasId)
            return generatePrefixedFields(tableName, fields);
        final String[] allFields = new String[fields.length + 1];
        System.arraycopy(fields, 0, allFields, 0, fields.length);
        allFields[fields.length]= "id";
        return generatePrefixedFields(tableName, allFields);
    }

    // All nine columns, in the same order as COLUMNS.
    public static String getAllQueryFields(){
        return generatePrefixedFields(tableName, new String[]{
                                        "id",
                                        "hid",
                                        "book",
                                        "reviewPayRecord",
                                        "latesttime",
                                        "starttime",
                                        "accountId",
                                        "buyChapter",
                                        "type"});
    }

    // Each column appears twice: qualified as "BuyHistory.x" and bare as "x", for building
    // selections.
    public static final String fieldNameId = "BuyHistory.id";
    public static final String fieldNameIdRaw = "id";
    public static final String fieldNameHid = "BuyHistory.hid";
    public static final String fieldNameHidRaw = "hid";
    public static final String fieldNameBook = "BuyHistory.book";
    public static final String fieldNameBookRaw = "book";
    public static final String fieldNameReviewPayRecord = "BuyHistory.reviewPayRecord";
    public static final String fieldNameReviewPayRecordRaw = "reviewPayRecord";
    public static final String fieldNameLatesttime = "BuyHistory.latesttime";
    public static final String fieldNameLatesttimeRaw = "latesttime";
    public static final String fieldNameStarttime = "BuyHistory.starttime";
    public static final String fieldNameStarttimeRaw = "starttime";
    public static final String fieldNameAccountId = "BuyHistory.accountId";
    public static final String fieldNameAccountIdRaw = "accountId";
    public static final String fieldNameBuyChapter = "BuyHistory.buyChapter";
    public static final String fieldNameBuyChapterRaw = "buyChapter";
    public static final String fieldNameType = "BuyHistory.type";
    public static final String fieldNameTypeRaw = "type";


    // Runs a raw db.delete on this table; no instance hooks such as onDelete are invoked on this
    // path.
    public static void delete(SQLiteDatabase db, String selection, String[] selectionArgs){
        db.delete(tableName, selection, selectionArgs);
    }


    // Column name to SQL type, in insertion order, used by createTable and upgradeTable; book and
    // reviewPayRecord hold the related rows' primary keys, and the two dates are stored as
    // integers (epoch milliseconds, see convertTo).
    private static final LinkedHashMap<String, String> COLUMNS = new LinkedHashMap<>();
    static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("hid", "varchar");
        COLUMNS.put("book", "integer");
        COLUMNS.put("reviewPayRecord", "integer");
        COLUMNS.put("latesttime", "integer");
        COLUMNS.put("starttime", "integer");
        COLUMNS.put("accountId", "integer");
        COLUMNS.put("buyChapter", "integer");
        COLUMNS.put("type", "integer");
    }

    // Number of persistable fields; convertFrom caches the object only when cardinality() equals
    // this value.
    private static final int fieldCount = 9;
    // Mask identifiers 1 to 9, one per field, passed to setMask, hasMask and clearMask to record
    // which fields hold a value.
    private static final int fieldMaskId = 1;
    private static final int fieldMaskHid = 2;
    private static final int fieldMaskBook = 3;
    private static final int fieldMaskReviewPayRecord = 4;
    private static final int fieldMaskLatesttime = 5;
    private static final int fieldMaskStarttime = 6;
    private static final int fieldMaskAccountId = 7;
    private static final int fieldMaskBuyChapter = 8;
    private static final int fieldMaskType = 9;

    // Hash codes of the expected cursor column names "BuyHistory_<field>"; convertFrom matches
    // each column by comparing its name's hash against these.
    private static final int fieldHashCodeId = "BuyHistory_id".hashCode();
    private static final int fieldHashCodeHid = "BuyHistory_hid".hashCode();
    private static final int fieldHashCodeBook = "BuyHistory_book".hashCode();
    private static final int fieldHashCodeReviewPayRecord = "BuyHistory_reviewPayRecord".hashCode();
    private static final int fieldHashCodeLatesttime = "BuyHistory_latesttime".hashCode();
    private static final int fieldHashCodeStarttime = "BuyHistory_starttime".hashCode();
    private static final int fieldHashCodeAccountId = "BuyHistory_accountId".hashCode();
    private static final int fieldHashCodeBuyChapter = "BuyHistory_buyChapter".hashCode();
    private static final int fieldHashCodeType = "BuyHistory_type".hashCode();

    @Override
    public String getPrimaryKeyName() {
        return primaryKey;
    }

    @Override
    protected String getTableName() {
        return tableName;
    }


    // hid is the only input to the key, so no id can be generated while hid is unmarked.
    private void validPrimaryKeyOrThrow(){
        if(!hasMask(fieldMaskHid))
            throw new RuntimeException("hid is/are required to generate primaryKey before saving");
    }


    // Marks id as set, so getId returns this value instead of rehashing hid, until setHid clears
    // the mark.
    public void setId(int id){
        setMask(fieldMaskId);
        this.id = id;
    }

    // Requires hid; if an id was set explicitly it must equal hashId(hid), otherwise the
    // RuntimeException reports both values. The id is then set to the hashed value and marked.
    @Override
    protected void generatePrimaryKeyOrThrow(){
        validPrimaryKeyOrThrow();

        final int generateId = generateId();
        final int currId = getId();
        if(hasMask(fieldMaskId) && generateId != currId)
            throw new RuntimeException(String.format("id=%d is not match to generateId(hid)=%d", currId, generateId));
        setId(generateId);
    }

    // Static form of the key derivation, for computing the id of a hid without an instance; it
    // must stay identical to the private generateId.
    public static int generateId(String inputHid){
        return hashId(inputHid);
    }

    private int generateId(){
        return hashId(this.hid);
    }

    @Override
    public int getPrimaryKeyValue() {
        return getId();
    }


    // Derives the key lazily: with no id marked, hid must be marked (else RuntimeException) and
    // the hashed value is stored and marked, so later calls return it directly.
    public int getId(){
        if(!hasMask(fieldMaskId)){
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
        return this.id;
    }

    // Clearing the id mark makes the next getId or generatePrimaryKeyOrThrow rehash the new hid
    // instead of keeping a key derived from the old one.
    public void setHid(String hid){
        setMask(fieldMaskHid);
        clearMask(fieldMaskId);
        this.hid = hid;
    }
    public String getHid(){
        return this.hid;
    }
    public void setBook(Book book){
        setMask(fieldMaskBook);
        this.book = book;
    }
    public Book getBook(){
        return this.book;
    }
    public void setReviewPayRecord(ReviewPayRecord reviewPayRecord){
        setMask(fieldMaskReviewPayRecord);
        this.reviewPayRecord = reviewPayRecord;
    }
    public ReviewPayRecord getReviewPayRecord(){
        return this.reviewPayRecord;
    }
    public void setLatesttime(Date latesttime){
        setMask(fieldMaskLatesttime);
        this.latesttime = latesttime;
    }
    public Date getLatesttime(){
        return this.latesttime;
    }
    public void setStarttime(Date starttime){
        setMask(fieldMaskStarttime);
        this.starttime = starttime;
    }
    public Date getStarttime(){
        return this.starttime;
    }
    public void setAccountId(int accountId){
        setMask(fieldMaskAccountId);
        this.accountId = accountId;
    }
    public int getAccountId(){
        return this.accountId;
    }
    public void setBuyChapter(int buyChapter){
        setMask(fieldMaskBuyChapter);
        this.buyChapter = buyChapter;
    }
    public int getBuyChapter(){
        return this.buyChapter;
    }
    public void setType(int type){
        setMask(fieldMaskType);
        this.type = type;
    }
    public int getType(){
        return this.type;
    }


    // Whether each field holds a real value is tracked by its mask, since a default 0 or null
    // can't be told apart from a stored one.
    private int id;
    private String hid;
    private Book book;
    private ReviewPayRecord reviewPayRecord;
    private Date latesttime;
    private Date starttime;
    private int accountId;
    private int buyChapter;
    private int type;

    @Override
    public void convertFrom(Cursor cursor) {

        // Without column names or an AbstractCursor nothing is read and the object is left
        // unchanged.
        final String[] columnNames = cursor.getColumnNames();
        if(null == columnNames || !(cursor instanceof AbstractCursor))
            return;
        final AbstractCursor abstractCursor = (AbstractCursor)cursor;

        // If the per-database cache already holds this row, clone fills this object from it and
        // the column loop is skipped.
        Cache cache = Cache.from(abstractCursor.getDatabase());
        if(cache.getCache(BuyHistory.class).clone(abstractCursor, this, null))
            return;


        // Becomes false when a related object comes back empty, which keeps this object out of the
        // dirty guard and the cache.
        boolean validCache = true;
        for(int i = 0; i < columnNames.length; ++i){
            // Column names that match none of the fieldHashCode constants are ignored.
            final int columnHashCode = columnNames[i].hashCode();
            if(fieldHashCodeId == columnHashCode){
                this.id = abstractCursor.getInt(i);
                setMask(fieldMaskId);
            }
            else if(fieldHashCodeHid == columnHashCode){
                this.hid = abstractCursor.getString(i);
                setMask(fieldMaskHid);
            }
            else if(fieldHashCodeBook == columnHashCode){
                // Column i is not read here: a fresh Book converts itself from the same cursor
                // row, picking up its own columns. If its key can't be produced the exception is
                // swallowed and the current book is kept; if it read no fields, book becomes null
                // and the row is not cached.
                Book tmp = new Book();
                tmp.convertFrom(abstractCursor);
                try{
                    tmp.getPrimaryKeyValue();
                    validCache = validCache && tmp.cardinality() != 0;
                    this.book = tmp.cardinality() == 0 ? null: tmp;
                }
                catch(Exception e){
                    // no primary key in the row: keep the current book
                }
                if(null != this.book)
                    setMask(fieldMaskBook);
            }
            else if(fieldHashCodeReviewPayRecord == columnHashCode){
                // Handled the same way as the book above.
                ReviewPayRecord tmp = new ReviewPayRecord();
                tmp.convertFrom(abstractCursor);
                try{
                    tmp.getPrimaryKeyValue();
                    validCache = validCache && tmp.cardinality() != 0;
                    this.reviewPayRecord = tmp.cardinality() == 0 ? null: tmp;
                }
                catch(Exception e){
                    // no primary key in the row: keep the current record
                }
                if(null != this.reviewPayRecord)
                    setMask(fieldMaskReviewPayRecord);
            }
            else if(fieldHashCodeLatesttime == columnHashCode){
                this.latesttime = abstractCursor.getDate(i);
                setMask(fieldMaskLatesttime);
            }
            else if(fieldHashCodeStarttime == columnHashCode){
                this.starttime = abstractCursor.getDate(i);
                setMask(fieldMaskStarttime);
            }
            else if(fieldHashCodeAccountId == columnHashCode){
                this.accountId = abstractCursor.getInt(i);
                setMask(fieldMaskAccountId);
            }
            else if(fieldHashCodeBuyChapter == columnHashCode){
                this.buyChapter = abstractCursor.getInt(i);
                setMask(fieldMaskBuyChapter);
            }
            else if(fieldHashCodeType == columnHashCode){
                this.type = abstractCursor.getInt(i);
                setMask(fieldMaskType);
            }
        }
        // Registers the object with the dirty guard, keyed by table and primary key, once an id
        // was read and no related object came back empty.
        if(hasMask(fieldMaskId) && validCache)
                dirtyGuard(abstractCursor.getDatabase(),tableName, getPrimaryKeyValue()).add(this);
        // Only an object with all nine fields marked is cached, so partial reads are not stored.
        if(fieldCount == cardinality() && validCache)
            cache.getCache(BuyHistory.class).put(getPrimaryKeyValue(),this);
    }

    // Writes only marked fields, so an update touches just the columns that were set. Related
    // objects are queued with addFlatDomainForUpdate, given their generated key and stored as that
    // integer; a marked but null book or record writes nothing. Dates go in as epoch milliseconds,
    // with null written as 0.
    @Override
    public ContentValues convertTo(){

        ContentValues contentValues = new ContentValues();

        if(hasMask(fieldMaskId))
            contentValues.put("id",this.id);
        if(hasMask(fieldMaskHid))
            contentValues.put("hid",this.hid);
        if(hasMask(fieldMaskBook)){
            if(this.book != null){
                addFlatDomainForUpdate(this.book);
                this.book.generatePrimaryKeyOrThrow();
                contentValues.put("book", this.book.getPrimaryKeyValue());
            }
        }
        if(hasMask(fieldMaskReviewPayRecord)){
            if(this.reviewPayRecord != null){
                addFlatDomainForUpdate(this.reviewPayRecord);
                this.reviewPayRecord.generatePrimaryKeyOrThrow();
                contentValues.put("reviewPayRecord", this.reviewPayRecord.getPrimaryKeyValue());
            }
        }
        if(hasMask(fieldMaskLatesttime))
            contentValues.put("latesttime",null == this.latesttime ?0:this.latesttime.getTime());
        if(hasMask(fieldMaskStarttime))
            contentValues.put("starttime",null == this.starttime ?0:this.starttime.getTime());
        if(hasMask(fieldMaskAccountId))
            contentValues.put("accountId",this.accountId);
        if(hasMask(fieldMaskBuyChapter))
            contentValues.put("buyChapter",this.buyChapter);
        if(hasMask(fieldMaskType))
            contentValues.put("type",this.type);


        return contentValues;
    }

    private void updateRelation(SQLiteDatabase db){
    }

    @Override
    protected void onDelete(SQLiteDatabase db) {
    }

    // Both replace and update call updateRelation, whose body is empty, so no related rows are
    // changed here.
    @Override
    protected void onReplace(SQLiteDatabase db) {
        updateRelation(db);
    }

    @Override
    protected void onUpdate(SQLiteDatabase db) {
        updateRelation(db);
    }



    // Clones the marked book and review pay record too, so changing them on the copy leaves this
    // object's related objects alone; other fields are as super.clone returns them.
    @Override
    public BuyHistory clone() throws CloneNotSupportedException {
        BuyHistory ret = (BuyHistory)super.clone();
        if(hasMask(fieldMaskBook))
            ret.setBook(getBook().clone());
        if(hasMask(fieldMaskReviewPayRecord))
            ret.setReviewPayRecord(getReviewPayRecord().clone());

        return ret;
    }

    // Copies only the fields marked on copyFrom and marks them here; unmarked fields keep their
    // current values, and related objects are shared, not cloned. Since setHid runs after setId
    // and clears the id mark, copying both leaves id unmarked and getId rehashes the copied hid. A
    // different type throws RuntimeException.
    @Override
    public <T extends Domain> void cloneFrom(T copyFrom) {
        if(!(copyFrom instanceof BuyHistory))
            throw new RuntimeException("cloneFrom different type " + copyFrom.getClass());
        BuyHistory other = (BuyHistory)copyFrom;
        if(other.hasMask(fieldMaskId)){
            setId(other.getId());
        }
        if(other.hasMask(fieldMaskHid)){
            setHid(other.getHid());
        }
        if(other.hasMask(fieldMaskBook)){
            setBook(other.getBook());
        }
        if(other.hasMask(fieldMaskReviewPayRecord)){
            setReviewPayRecord(other.getReviewPayRecord());
        }
        if(other.hasMask(fieldMaskLatesttime)){
            setLatesttime(other.getLatesttime());
        }
        if(other.hasMask(fieldMaskStarttime)){
            setStarttime(other.getStarttime());
        }
        if(other.hasMask(fieldMaskAccountId)){
            setAccountId(other.getAccountId());
        }
        if(other.hasMask(fieldMaskBuyChapter)){
            setBuyChapter(other.getBuyChapter());
        }
        if(other.hasMask(fieldMaskType)){
            setType(other.getType());
        }
    }

    // Shows only hid and, unlike completeString, doesn't call getId, so it works on an object with
    // no hid.
    @Override
    public String toString() {
        return "hid="+getHid();
    }

    // getId here may generate the id from hid, and throws if neither id nor hid is marked.
    public String completeString(SQLiteDatabase db) {
        return "Id="+getId()
        + " Hid="+getHid()
        + " Book="+getBook()
        + " ReviewPayRecord="+getReviewPayRecord()
        + " Latesttime="+getLatesttime()
        + " Starttime="+getStarttime()
        + " AccountId="+getAccountId()
        + " BuyChapter="+getBuyChapter()
        + " Type="+getType()+" ";
    }
}
