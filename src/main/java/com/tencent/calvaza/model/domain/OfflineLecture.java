/*
 * Maps one offline lecture row, keyed by bookId and userVid, between an object, an SQLite cursor
 * and ContentValues on top of the Domain base class. Each setter records a field mask, and
 * cloneFrom and convertTo act only on masked fields, so partial objects write only what was set.
 * The integer id is never free: it is derived by hashing bookId and userVid, and changing either
 * key drops the id mask so getId derives it again. Bit flags in intergrateAttr are kept apart from
 * the plain columns and written with an in-place bitwise UPDATE. Rows read in full are put into a
 * per-database cache that convertFrom checks first.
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
 * Row object for the OfflineLecture table; the static methods manage the table and the instance
 * methods move one row in and out of the database.
 */
public class OfflineLecture extends Domain   implements Cloneable{

    private        static final                                   int    fieldCount                       =    9;

    /**
     * Mask constants are passed to the Domain setMask, hasMask and clearMask calls; each column
     * has its own value, with 6 held by the download-in-mobile flag, so status is 7.
     */
    private        static final                                   int    fieldMaskId                      =    1;
    public                       static final                    String fieldNameId                      =    "OfflineLecture.id";
    /**
     * convertFrom compares each of these against the String.hashCode of a cursor column name to
     * decide which field that column fills.
     */
    private                      static final                    int    fieldHashCodeId                  =    -1289357921;
    public final static          String                          fieldNameIdRaw                          =    "id";
    
    private        static final                                   int    fieldMaskBookId                  =    2;
    public                       static final                    String fieldNameBookId                  =    "OfflineLecture.bookId";
    private                      static final                    int    fieldHashCodeBookId              =    314651752;
    public final static          String                          fieldNameBookIdRaw                      =    "bookId";
    
    private        static final                                   int    fieldMaskUserVid                 =    3;
    public                       static final                    String fieldNameUserVid                 =    "OfflineLecture.userVid";
    private                      static final                    int    fieldHashCodeUserVid             =    952473154;
    public final static          String                          fieldNameUserVidRaw                     =    "userVid";
    
    private        static final                                   int    fieldMaskOfflineTime             =    4;
    public                       static final                    String fieldNameOfflineTime             =    "OfflineLecture.offlineTime";
    private                      static final                    int    fieldHashCodeOfflineTime         =    -915957940;
    public final static          String                          fieldNameOfflineTimeRaw                 =    "offlineTime";
    
    private        static final                                   int    fieldMaskDownloadReviewIds       =    5;
    public                       static final                    String fieldNameDownloadReviewIds       =    "OfflineLecture.downloadReviewIds";
    private                      static final                    int    fieldHashCodeDownloadReviewIds   =    48412564;
    public final static          String                          fieldNameDownloadReviewIdsRaw           =    "downloadReviewIds";
    
    private        static final                                   int    fieldMaskStatus                  =    7;
    public                       static final                    String fieldNameStatus                  =    "OfflineLecture.status";
    private                      static final                    int    fieldHashCodeStatus              =    805557878;
    public final static          String                          fieldNameStatusRaw                      =    "status";
    
    private        static final                                   int    fieldMaskTotalCount              =    8;
    public                       static final                    String fieldNameTotalCount              =    "OfflineLecture.totalCount";
    private                      static final                    int    fieldHashCodeTotalCount          =    175051951;
    public final static          String                          fieldNameTotalCountRaw                  =    "totalCount";
    
    private        static final                                   int    fieldMaskDownloaded              =    9;
    public                       static final                    String fieldNameDownloaded              =    "OfflineLecture.downloaded";
    private                      static final                    int    fieldHashCodeDownloaded          =    -1349388373;
    public final static          String                          fieldNameDownloadedRaw                  =    "downloaded";
    
    private                      static final                    int    fieldMaskDownloadInMobile        =    6;
    /**
     * Bit 0 of intergrateAttr; getDownloadInMobile and setDownloadInMobile test and change only
     * this bit.
     */
    public                       static final                    int    ATTR_DOWNLOADINMOBILE            =    0x1 ;
    public                       static final                    String    fieldNameIntergrateAttr            =    "OfflineLecture.intergrateAttr";
    public                       static final                    int    fieldHashCodeIntergrateAttr        =    -1049138816;
    public final static          String                          fieldNameIntergrateAttrRaw              =    "intergrateAttr";
    public final static          String                          tableName              =    "OfflineLecture";
    /**
     * Column name to SQL type, in insertion order, used by createTable and upgradeTable; its size
     * of nine is also the count convertFrom treats as a full row.
     */
    private  static final         LinkedHashMap<String, String>   COLUMNS                =     new LinkedHashMap<String, String>();

    static {
        COLUMNS.put("id", "integer primary key");
        COLUMNS.put("bookId", "varchar");
        COLUMNS.put("userVid", "varchar");
        COLUMNS.put("offlineTime", "integer");
        COLUMNS.put("downloadReviewIds", "varchar");
        COLUMNS.put("status", "integer default 0");
        COLUMNS.put("totalCount", "integer");
        COLUMNS.put("downloaded", "varchar");
        COLUMNS.put("intergrateAttr", "integer default 0");
    }
    
    private  static final String primaryKey = "id";

    private  int    _id;

    private  String _bookId;

    private  String _userVid;

    private  Date _offlineTime;

    private  List<String> _downloadReviewIds;

    private  int _status = 0;

    private  int _totalCount;

    private  List<String> _downloaded;

    private  int _intergrateAttr = 0;

    /**
     * Set when intergrateAttr was loaded from a cursor or copied, so cloneFrom can tell a real
     * value from the default 0; setIntergrateAttr alone does not set it.
     */
    private    boolean   setIntergrateAttrMask    =    false;

    @Override
    public  <T extends Domain>  void cloneFrom(T src) {
        if (!(src instanceof OfflineLecture))
            throw new RuntimeException("cloneFrom different type " + src.getClass());
        OfflineLecture _dst = (OfflineLecture)src;
        if(_dst.hasMask(OfflineLecture.fieldMaskId))
            setId(_dst.getId());

        if(_dst.hasMask(OfflineLecture.fieldMaskBookId))
            setBookId(_dst.getBookId());

        if(_dst.hasMask(OfflineLecture.fieldMaskUserVid))
            setUserVid(_dst.getUserVid());

        if(_dst.hasMask(OfflineLecture.fieldMaskOfflineTime))
            setOfflineTime(_dst.getOfflineTime());

        if(_dst.hasMask(OfflineLecture.fieldMaskDownloadReviewIds))
            setDownloadReviewIds(_dst.getDownloadReviewIds());

        if(_dst.hasMask(OfflineLecture.fieldMaskStatus))
            setStatus(_dst.getStatus());

        if(_dst.hasMask(OfflineLecture.fieldMaskTotalCount))
            setTotalCount(_dst.getTotalCount());

        if(_dst.hasMask(OfflineLecture.fieldMaskDownloaded))
            setDownloaded(_dst.getDownloaded());

        // The attribute word is copied whole if the source loaded it or changed its mobile bit,
        // and the flag is set so a later cloneFrom from this object carries it on.
        if(_dst.isSetIntergrateAttrMask() || _dst.hasMask(OfflineLecture.fieldMaskDownloadInMobile)){
            setIntergrateAttrMask    =    true;
            setIntergrateAttr(_dst.getIntergrateAttr());
        }

    }

    /**
     * Debug text with every field; calling getId here can derive the id, or throw if bookId or
     * userVid was never set.
     */
    public  String completeString(){
        return "Id=" + getId()
                +" BookId=" + getBookId() 
                +" UserVid=" + getUserVid() 
                +" OfflineTime=" + getOfflineTime() 
                +" DownloadReviewIds=" + getDownloadReviewIds() 
                +" DownloadInMobile=" + getDownloadInMobile() 
                +" Status=" + getStatus() 
                +" TotalCount=" + getTotalCount() 
                +" Downloaded=" + getDownloaded() 
                +" attr=" + getIntergrateAttr();
    }

    @Override
    public  void convertFrom(Cursor cursor) {
        String[] fields = cursor.getColumnNames();
        if(fields == null ||  !(cursor instanceof  AbstractCursor) ){
            return;
        }

        AbstractCursor sqLiteCursor = (AbstractCursor)cursor;
        // The per-database cache for this class is asked to fill this object from the cursor row;
        // a true result means nothing more needs reading.
        boolean cacheCloned= Cache.from(sqLiteCursor.getDatabase()).getCache(OfflineLecture.class).clone(sqLiteCursor, this, null);

        if (cacheCloned) {
            return;
        }

        // Columns are matched by hash, so a column not in the table is ignored and any subset of
        // columns can be read, masking only the fields it fills.
        for (int i = 0; i < fields.length; i++){
            int hashCode = fields[i].hashCode();
            if (hashCode == fieldHashCodeId){
                _id = sqLiteCursor.getInt(i);
                setMask(OfflineLecture.fieldMaskId);

            }else if (hashCode == fieldHashCodeBookId){
                _bookId = sqLiteCursor.getString(i);
                setMask(OfflineLecture.fieldMaskBookId);

            }else if (hashCode == fieldHashCodeUserVid){
                _userVid = sqLiteCursor.getString(i);
                setMask(OfflineLecture.fieldMaskUserVid);

            }else if (hashCode == fieldHashCodeOfflineTime){
                Date tmp = sqLiteCursor.getDate(i);
                if(_offlineTime != tmp){
                    _offlineTime = tmp;
                    setMask(OfflineLecture.fieldMaskOfflineTime);
                }

            }else if (hashCode == fieldHashCodeDownloadReviewIds){
                // List columns are stored as JSON text and parsed back into a list of strings here
                // and for downloaded.
                List<String> tmp = JSON.parseArray(sqLiteCursor.getString(i), String.class);
                if(_downloadReviewIds != tmp){
                    _downloadReviewIds = tmp;
                    setMask(OfflineLecture.fieldMaskDownloadReviewIds);
                }

            }else if (hashCode == fieldHashCodeStatus){
                int tmp = sqLiteCursor.getInt(i);
                if(_status != tmp){
                    _status = tmp;
                    setMask(OfflineLecture.fieldMaskStatus);
                }

            }else if (hashCode == fieldHashCodeTotalCount){
                int tmp = sqLiteCursor.getInt(i);
                if(_totalCount != tmp){
                    _totalCount = tmp;
                    setMask(OfflineLecture.fieldMaskTotalCount);
                }

            }else if (hashCode == fieldHashCodeDownloaded){
                List<String> tmp = JSON.parseArray(sqLiteCursor.getString(i), String.class);
                if(_downloaded != tmp){
                    _downloaded = tmp;
                    setMask(OfflineLecture.fieldMaskDownloaded);
                }

            }else   if (hashCode == fieldHashCodeIntergrateAttr){
                // The attribute word is stored without a mask and only marks the flag, since it is
                // written through addAttrContentValues and updateIntegratedAttr rather than
                // convertTo.
                setIntergrateAttrMask    =    true;
                this._intergrateAttr = sqLiteCursor.getInt(i);
            }

        }
        // Only a row holding as many columns as the table has (nine) is cached, so the cache is
        // not fed objects missing fields.
        if (COLUMNS.size() == fields.length)
            Cache.from(sqLiteCursor.getDatabase()).getCache(OfflineLecture.class).put(getPrimaryKeyValue(), this);

    }

    @Override
    public  ContentValues convertTo() {
        ContentValues values = new ContentValues();
        if(hasMask(OfflineLecture.fieldMaskId)){
            values.put("id", _id);
        }
        if(hasMask(OfflineLecture.fieldMaskBookId)){
            values.put("bookId", _bookId);
        }
        if(hasMask(OfflineLecture.fieldMaskUserVid)){
            values.put("userVid", _userVid);
        }
        if(hasMask(OfflineLecture.fieldMaskOfflineTime)){
            // A null date is stored as 0, so reading it back yields whatever date getDate makes of
            // 0 rather than null.
            values.put("offlineTime", _offlineTime!=null?_offlineTime.getTime():0L);
        }
        if(hasMask(OfflineLecture.fieldMaskDownloadReviewIds)){
            values.put("downloadReviewIds", Domain.toJSONString(_downloadReviewIds));
        }
        if(hasMask(OfflineLecture.fieldMaskStatus)){
            values.put("status", _status);
        }
        if(hasMask(OfflineLecture.fieldMaskTotalCount)){
            values.put("totalCount", _totalCount);
        }
        if(hasMask(OfflineLecture.fieldMaskDownloaded)){
            values.put("downloaded", Domain.toJSONString(_downloaded));
        }

        return values;
    }

    /**
     * Deletes rows matching the where clause and its bound arguments; no cache call is made here.
     */
    public static void delete(SQLiteDatabase db, String where, String[] args) {
        db.delete("OfflineLecture", where, args);
    }

    public static void createIndex(SQLiteDatabase db){
    }

    public static void dropTable(SQLiteDatabase db) {
        Domain.dropTable(db, "OfflineLecture");
    }

    public static void createTable(SQLiteDatabase db) {
        Domain.createTable(db, "OfflineLecture",COLUMNS);
    }

    /**
     * Builds the select list for the given columns, always adding the primary key if absent. For
     * example ("bookId", "status") becomes ("bookId", "status", "id") before Domain prefixes them
     * with the table name; with no arguments the list is just ("id").
     */
    public    static  String getQueryFields(String... fields) {
        boolean isPrimaryKeyInList=false;
        for (int i = 0; i < fields.length; i++){
            if(fields[i].equals(primaryKey)){
                isPrimaryKeyInList = true;
                break;
            }
        }
        // The id is appended last, so the caller's columns keep their order.
        if(!isPrimaryKeyInList){
            String[] newFields = new String[fields.length + 1];
            System.arraycopy(fields, 0, newFields, 0, fields.length);
            newFields[newFields.length - 1] = primaryKey;
            return Domain.generatePrefixedFields(tableName, newFields);
        }else{
            return Domain.generatePrefixedFields(tableName, fields);
        }
    }

    /**
     * Lists all nine columns, starting with intergrateAttr, so a row read with it counts as full
     * in convertFrom and can be cached.
     */
    public    static  String getAllQueryFields() {
        String[] fields = new String[]{"intergrateAttr", "id", "bookId", "userVid", "offlineTime",
                "downloadReviewIds", "status", "totalCount", "downloaded"};
        return Domain.generatePrefixedFields(tableName, fields);
    }

    public  static void migrateData(SQLiteDatabase db, LinkedHashMap<String, String> oldCOLUMNS){
    }

    /**
     * Brings the stored table up to COLUMNS through Domain, then hands the prior layout to
     * migrateData, which here does nothing.
     */
    public static LinkedHashMap<String, String> upgradeTable(SQLiteDatabase db) {
        LinkedHashMap<String, String> oldCOLUMNS =Domain.upgradeTable(db,  tableName, COLUMNS);

        //数据库升级时可以在这里 migrate data，oldCOLUMNS 记录 update table 之前的表结构。
        migrateData(db, oldCOLUMNS);
        return oldCOLUMNS;
    }

    /**
     * Returns the id, deriving it on first use or after a key change: it checks both key masks,
     * hashes bookId and userVid, and stores the result with its mask. Throws if either key was
     * never set.
     */
    public int getId() {
        if(!hasMask(OfflineLecture.fieldMaskId))
        {
            validPrimaryKeyOrThrow();
            setId(generateId());
        }
         return _id;
    }

    private   int generateId(){
        return Domain.hashId(_bookId, _userVid);
    }

    /**
     * Lets callers compute the id for a book and user without building an object, using the same
     * hash as the instance path.
     */
    public static int generateId(String bookId, String userVid) {
        return Domain.hashId(bookId, userVid);
    }

    public void setId(int id) {
        setMask(fieldMaskId);
         _id = id;
    }

    public String getBookId() {
        return _bookId;
    }

    /**
     * Clearing the id mask makes the next getId hash the new bookId; setUserVid does the same.
     */
    public void setBookId(String bookId) {
        setMask(fieldMaskBookId);
         clearMask(fieldMaskId);
         _bookId = bookId;
    }

    public String getUserVid() {
        return _userVid;
    }

    public void setUserVid(String userVid) {
        setMask(fieldMaskUserVid);
         clearMask(fieldMaskId);
         _userVid = userVid;
    }

    public Date getOfflineTime() {
        return _offlineTime;
    }

    public void setOfflineTime(Date offlineTime) {
        setMask(fieldMaskOfflineTime);
         _offlineTime = offlineTime;
    }

    public List<String> getDownloadReviewIds() {
        return _downloadReviewIds;
    }

    public void setDownloadReviewIds(List<String> downloadReviewIds) {
        setMask(fieldMaskDownloadReviewIds);
         _downloadReviewIds = downloadReviewIds;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        setMask(fieldMaskStatus);
         _status = status;
    }

    public int getTotalCount() {
        return _totalCount;
    }

    public void setTotalCount(int totalCount) {
        setMask(fieldMaskTotalCount);
         _totalCount = totalCount;
    }

    public List<String> getDownloaded() {
        return _downloaded;
    }

    public void setDownloaded(List<String> downloaded) {
        setMask(fieldMaskDownloaded);
         _downloaded = downloaded;
    }

    public int getIntergrateAttr() {
        return this._intergrateAttr;
    }

    /**
     * Replaces the whole attribute word without setting any mask or flag, so on its own it does
     * not make updateIntegratedAttr write anything.
     */
    public void setIntergrateAttr(int attr) {
        this._intergrateAttr = attr;
    }

    public boolean isSetIntergrateAttrMask(){
        return     setIntergrateAttrMask;
    }

    /**
     * Tests bit 0 only; for example a word of 3 gives 3 & 1 = 1, true, and a word of 2 gives 0,
     * false.
     */
    public boolean getDownloadInMobile() {
        return (_intergrateAttr & ATTR_DOWNLOADINMOBILE) > 0;
    }

    /**
     * Changes only bit 0 locally and marks the mask, so updateIntegratedAttr later sets or clears
     * just this bit in the stored value and leaves its other bits as they are.
     */
    public void setDownloadInMobile(boolean downloadInMobile) {
        setMask(fieldMaskDownloadInMobile);
        if(downloadInMobile){
            _intergrateAttr |= ATTR_DOWNLOADINMOBILE;
        }else{
            _intergrateAttr &= ~ATTR_DOWNLOADINMOBILE;
        }
    }

    /**
     * Template whose $optClause$ is replaced by a bitwise operation on the stored value, with the
     * id bound as the one argument.
     */
    private  static final       String sqlUpdateIntegratedAttr="UPDATE "+tableName+" set intergrateAttr = intergrateAttr $optClause$ where id = (?)";
    @Override
    protected int updateIntegratedAttr(SQLiteDatabase db){
        int changes =   0;
        StringBuilder optClause = new StringBuilder();
        if(hasMask(OfflineLecture.fieldMaskDownloadInMobile)){
            changes++;
            if((_intergrateAttr & ATTR_DOWNLOADINMOBILE)> 0){
                optClause.append(" | " + ATTR_DOWNLOADINMOBILE);
            }else{
                optClause.append(" &~ " + ATTR_DOWNLOADINMOBILE);
            }
        }
        // getPrimaryKeyValue goes through getId, so this can derive the id, or throw if the keys
        // are missing.
        db.execSQL(sqlUpdateIntegratedAttr.replace("$optClause$", optClause.toString()), new String[]{String.valueOf(getPrimaryKeyValue())});
        return changes;
    }

    @Override
    protected int getIntegratedAttrCount(){
        return 1;
    }

    /**
     * Both bookId and userVid must have been set, even to null, since the check reads masks rather
     * than values.
     */
    private void validPrimaryKeyOrThrow(){
        boolean bookIdValid = hasMask(OfflineLecture.fieldMaskBookId);
        boolean userVidValid = hasMask(OfflineLecture.fieldMaskUserVid);
        if(bookIdValid && userVidValid)
            return;
        else
            throw new RuntimeException("bookId, userVid is/are required to generate primaryKey before saving");
    }

    @Override
    public    String getPrimaryKeyName(){
        return primaryKey;
    }
    @Override
    protected  String getTableName(){
        return tableName;
    }

    @Override
    public    int getPrimaryKeyValue(){
        return getId();
    }
    @Override
    protected void generatePrimaryKeyOrThrow(){
        validPrimaryKeyOrThrow();
        int id = generateId();
        int primaryKeyValue = getId();
        if(hasMask(OfflineLecture.fieldMaskId) && id != primaryKeyValue){
            throw new RuntimeException(String.format("id=%d is not match to generateId(bookId, userVid)=%d",
                    primaryKeyValue,id));
        }else
            setId(id);
    }

    @Override
    protected  ContentValues addAttrContentValues(ContentValues values) {
        values.put("intergrateAttr",_intergrateAttr);
        return values;
    }

    private  void updateRelation(SQLiteDatabase db){
    }

    @Override
    protected    void onReplace(SQLiteDatabase db){
        updateRelation(db);
    }

    @Override
    protected    void onUpdate(SQLiteDatabase db){
        updateRelation(db);
    }

    @Override
    protected    void onDelete(SQLiteDatabase db){
    }

    @Override
    public OfflineLecture clone() throws CloneNotSupportedException{
        return (OfflineLecture)super.clone();
    }    
    
    @Override
    public  String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("bookId="+getBookId())
            .append(", userVid="+getUserVid());
        return sb.toString();
    }
}
