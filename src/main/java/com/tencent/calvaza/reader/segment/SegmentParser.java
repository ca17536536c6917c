/*
 * Splits a downloaded chapter into word segments and stores their positions in a compressed index
 * file. segmentChapter first checks the dictionary, the page list and the database. On
 * subscription it decrypts the chapter file and cuts it into byte ranges built by addSegmentPart.
 * Each range goes through onePart, which tokenizes it and hands the grouped lexemes to
 * saveSegmentResult. Every part is written to one temporary path, which is moved to the versioned
 * index path only after all parts succeed.
 */
package com.tencent.calvaza.reader.segment;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.tencent.calvaza.aidl.DBDataManager;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.cleaner.PathStorage;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.reader.segment.model.IElement;
import com.tencent.calvaza.reader.segment.model.ListElement;
import com.tencent.calvaza.reader.segment.model.Segment;
import com.tencent.calvaza.reader.segment.model.SegmentList;
import com.tencent.calvaza.reader.segment.model.SegmentParseResult;
import com.tencent.calvaza.storage.ChapterIndex;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WeTeX;
import com.tencent.calvaza.util.crypto.GilbertVernamDecryptInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import moai.core.utilities.Indexes;
import moai.core.watcher.Watchers;
import moai.ik.IKSegmentation;
import moai.ik.Lexeme;
import moai.ik.dic.Dictionary;
import moai.io.Files;

import okio.Buffer;

import rx.Observable;

public class SegmentParser {
    /**
     * Number of pages whose offsets form one segmenting part. With it, BUFFER_SIZE is 2048 * 20 =
     * 40960 bytes, the largest byte range read at once.
     */
    private static int PAGES = 20;
    /**
     * Written into the index path, and compared by checkVersion against the middle piece of the
     * index file name.
     */
    public static final int SEGMENT_VERSION = 2;
    private static String TAG = "Segmenter";
    private static final int BUFFER_SIZE = 2048 * PAGES;

    /**
     * 增加分词Part
     */
    private static void addSegmentPart(List<Integer> segmentPartList, int part) {
        // Appends byte boundaries from the last stored one up to part, spaced BUFFER_SIZE apart,
        // so a range between neighbours does not exceed the read buffer. Example: an empty list
        // and part 100000 give 40960 and 81920 (range 2), then 100000, because 100000 % 40960 =
        // 18080.
        int partSize = 0;
        if (segmentPartList.size() > 0) {
            partSize = segmentPartList.get(segmentPartList.size() - 1);
        }

        // Counts the whole BUFFER_SIZE steps between the last boundary and part. Integer division
        // drops the remainder, and the final check below appends part itself for it.
        int range = (part - partSize) / BUFFER_SIZE;
        for (int i = 1; i <= range; i ++) {
            segmentPartList.add(partSize + BUFFER_SIZE * i);
        }

        if (part % BUFFER_SIZE > 0) {
            segmentPartList.add(part);
        }
    }

    /**
     * 检查分词版本
     */
    private static boolean checkVersion(String bookId, int chapterUid) {
        // The index counts as current only if its name splits on dots into exactly three pieces
        // whose middle is SEGMENT_VERSION. parseInt throws on a non-numeric middle piece.
        String file = PathStorage.getSegmentIndexPath(bookId, chapterUid, SEGMENT_VERSION);
        File index = new File(file);
        if (!index.exists()) {
            return false;
        }

        String[] name = index.getName().split("\\.");
        return 3 == name.length && Integer.parseInt(name[1]) == SEGMENT_VERSION;
    }

    /**
     * 清理之前的分词文件
     */
    private static void deleteBookSegment(String bookId) {
        WRLog.log(3, TAG, "deleteBookSegment:" + bookId);
        // Removes the book's whole segment directory, so the indexes of every chapter of that book
        // are dropped, not only the one being rebuilt.
        File dir = new File(PathStorage.getSegmentIndexPath(bookId));
        if (dir.isDirectory()) {
            // 如果是路径，删除路径里的所有文件
            Files.deleteQuietly(dir);
        }

        PathStorage.getSegmentIndexPath(bookId);
    }

    /**
     * 检查分词文件是否存在
     */
    public static boolean isSegmentFileExist(String bookId, int chapterUid) {
        String segmentIndex = PathStorage.getSegmentIndexPath(bookId, chapterUid, SEGMENT_VERSION);
        return new File(segmentIndex).exists();
    }

    /**
     * 分词1个segmentPart
     */
    private static void onePart(String segmentIndex, String text, int offset) throws IOException {
        if (Strings.isNullOrEmpty(text)) {
            throw new RuntimeException("read chapter text fail");
        }
        // The reader covers only this part's text, so lexeme positions start at zero and are
        // shifted by offset below.
        IKSegmentation seg = new IKSegmentation(new StringReader(text), true);

        ListElement ele = new ListElement();
        SegmentParseResult result = new SegmentParseResult();
        Lexeme token;
        while ((token = seg.next()) != null) {
            Segment segment = new Segment();
            segment.setWord(token.getLexemeText());
            segment.setBegin(token.getBeginPosition() + offset);
            segment.setEnd(token.getEndPosition() + offset);
            segment.setType(token.getType());
            // Consecutive lexemes with the same begin position form one ListElement, and a new
            // begin closes the current group. Example: lexemes starting at 5, 5 and 7 give the
            // groups [5, 5] and [7].
            if (ele.size() == 0 || (ele.size() > 0 && ele.get(ele.size() - 1).getBegin() == segment.getBegin())) {
                ele.add(segment);
            } else {
                result.addElement(ele);
                ele = new ListElement();
                ele.add(segment);
            }
        }

        // The last group is never closed inside the loop, so it is added here.
        if (ele.size() > 0) {
            result.addElement(ele);
        }

        saveSegmentResult(segmentIndex, result);
    }

    /**
     * 读取1个segmentPart
     */
    private static StringBuilder read(StringBuilder sb, InputStream inputStream, byte[] buffer, int start, int end) throws IOException {
        Arrays.fill(buffer, (byte) 0);
        // Reads up to end - start bytes into the zeroed buffer and decodes that many bytes with
        // the platform default charset. end - start must not exceed buffer.length.
        int read = inputStream.read(buffer, 0, end - start);
        if (read > 0) {
            sb.append(new String(buffer, 0, end - start));
        }
        return sb;
    }

    private static String readLastPart(InputStream inputStream, byte[] buffer, int length) throws IOException {
        StringBuilder sb = new StringBuilder();
        Arrays.fill(buffer, (byte) 0);
        // Only the bytes actually returned are decoded, because the tail of the chapter may be
        // shorter than length. length must not exceed buffer.length.
        int read = inputStream.read(buffer, 0, length);
        if (read > 0) {
            sb.append(new String(buffer, 0, read));
        }
        return sb.toString();
    }

    /**
     * 保存分词结果
     */
    private static void saveSegmentResult(String index, SegmentParseResult result) throws IOException {
        Buffer outputFile = new Buffer();
        Buffer byteBuffer = new Buffer();
        // Each record is three ints: begin, inclusive end (end - 1) and the lexeme type ordinal. A
        // leading 0 and a trailing Integer.MAX_VALUE frame the records, and the grouping into
        // elements is flattened so only their order is kept.
        byteBuffer.writeInt(0);
        SegmentList segmentList = result.getElementList();
        for (int i = 0; i < segmentList.size(); ++i) {
            IElement ele = segmentList.get(i);
            for (int j = 0; j < ele.size(); ++j) {
                Segment segment = ele.get(j);
                byteBuffer.writeInt(segment.getBegin());
                byteBuffer.writeInt(segment.getEnd() - 1);
                byteBuffer.writeInt(segment.getType().ordinal());
            }
        }
        byteBuffer.writeInt(Integer.MAX_VALUE);
        // The int stream is Huffman-encoded by Indexes before it is written to the given path.
        Indexes.encodeHaffman(byteBuffer, outputFile);
        Files.writeFile(index, outputFile, true);
    }

    /**
     * 分词1章
     */
    public static Observable<Result> segmentChapter(final String bookId, final int chapterUid,
            final int[] pages, final int bytesLength) {
        // These checks run at call time and return a single Fail at once. The work inside the
        // Callable runs only when the Observable is subscribed.
        if (!SegmentDictLoader.dictExist()) {
            WRLog.log(3, TAG, "segmentChapter dict not exist:" + bookId + "," + chapterUid);
            return Observable.just(Result.Fail);
        }

        if (pages.length == 0) {
            WRLog.log(3, TAG, "segmentChapter pages empty:" + bookId + "," + chapterUid);
            return Observable.just(Result.Fail);
        }

        // Loads the IK dictionary from the downloaded dictionary path before any tokenizing.
        Dictionary.createInstance(SegmentDictLoader.getPath());

        if (!DBDataManager.Companion.getInstance().isDbDataInit()) {
            return Observable.just(Result.Fail);
        }
        return Observable.fromCallable(new Callable<Result>() {
            @Override
            public Result call() {
                WRLog.log(4, TAG, "segmentChapter bookId:" + bookId + " chapterUid:" + chapterUid);
                File chapterFile = new File(PathStorage.getStoragePath(bookId, chapterUid));
                if (!chapterFile.exists()) {
                    WRLog.log(4, TAG, "!chapterFile.exists() " + chapterFile);
                    return Result.Fail;
                }

                boolean segmentExist = false;

                // A versioned index whose name passes the check means nothing is to be done. An
                // index that exists but fails the check causes the book's segment directory to be
                // wiped and the chapter to be rebuilt.
                boolean versionEqual = checkVersion(bookId, chapterUid);
                if (isSegmentFileExist(bookId, chapterUid)) {
                    if (versionEqual) {
                        WRLog.log(4, TAG, "segment chapter exist");
                        return Result.Exist;
                    } else {
                        segmentExist = true;
                    }
                }

                if (segmentExist) {
                    deleteBookSegment(bookId);
                }

                DBDataManager dbDataManager = DBDataManager.Companion.getInstance();
                final String bookFormat = dbDataManager.getDomainStringValue("Book", Book.generateId(bookId), "format");
                // For TXT books, the chapter prefix and title are prepended to the first part.
                final boolean isTXT = BookHelper.INSTANCE.isTxt(bookFormat);

                final String segmentFilename = PathStorage.getSegmentIndexPath(bookId, chapterUid, SEGMENT_VERSION);
                final String segmentTmpFilename = segmentFilename + ".tmp";
                File segmentTmpFile = new File(segmentTmpFilename);
                // Removes a temporary file left by an earlier run, because every part of this run
                // is written to this same path.
                segmentTmpFile.delete();

                final List<Integer> segmentPartList = Lists.newArrayList();

                BufferedInputStream in = null;
                try {
                    int lastPart = pages[pages.length - 1];
                    // one part boundary every PAGES pages
                    for (int i = PAGES - 1; i < pages.length; i += PAGES) {
                        // Entries of pages are used as byte offsets, and the offset at every
                        // PAGES-th page (indexes 19, 39, ...) becomes a boundary. Example: 45
                        // pages give boundaries at pages[19] and pages[39], then pages[44] below.
                        addSegmentPart(segmentPartList, pages[i]);
                    }

                    // The last page offset closes the list unless the loop already ended on it.
                    if (segmentPartList.size() == 0 || segmentPartList.get(segmentPartList.size() - 1) != lastPart) {
                        addSegmentPart(segmentPartList, lastPart);
                    }

                    int lastBytes = 0;
                    int curBytes = segmentPartList.get(0);
                    FileInputStream fis = new FileInputStream(chapterFile);
                    byte[] key = DBDataManager.Companion.getInstance().getStorageKey(bookId, chapterUid);
                    in = new BufferedInputStream(new GilbertVernamDecryptInputStream(fis, key));
                    // A missing key is only reported, since the decrypting stream was already
                    // built with it.
                    if (key == null || key.length == 0) {
                        WeTeX.WTLog.ossLog("empty_encrypt_key");
                    }

                    long startTime = System.currentTimeMillis();

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int index = 0;
                    int position = 0;
                    boolean first = true;
                    while (index < segmentPartList.size()) {
                        StringBuilder sb = new StringBuilder();
                        // Runs once, for the first part. A chapterIdx below zero skips the prefix,
                        // and an empty title is skipped.
                        if (isTXT && first) {
                            dbDataManager = DBDataManager.Companion.getInstance();
                            int chapterIdx = dbDataManager.getDomainIntValue("Chapter", Chapter.Companion.generateId(chapterUid, bookId), "chapterIdx");
                            String title = DBDataManager.Companion.getInstance().getDomainStringValue("Chapter", Chapter.Companion.generateId(chapterUid, bookId), "title");
                            if (chapterIdx >= 0) {
                                sb.append(ChapterIndex.Companion.getPrefix(chapterIdx));
                            }
                            if (!Strings.isNullOrEmpty(title)) {
                                sb.append(title);
                            }
                            first = false;
                        }
                        // Stops only when both offsets are zero, which happens when the first
                        // boundary is 0. Otherwise the bytes between the previous and the current
                        // boundary are read, continuing from where the stream stopped.
                        if (lastBytes != 0 || curBytes != lastBytes) {
                            read(sb, in, buffer, lastBytes, curBytes);
                        } else {
                            break;
                        }
                        onePart(segmentTmpFilename, sb.toString(), position);

                        // Position advances by characters, not bytes, so segment offsets index
                        // into the decoded text, including any TXT prefix.
                        position += sb.length();
                        index++;
                        // At the last boundary curBytes stays unchanged, so it marks where the
                        // tail read starts.
                        if (index < segmentPartList.size()) {
                            lastBytes = curBytes;
                            curBytes = segmentPartList.get(index);
                        }
                    }

                    lastPart = segmentPartList.get(segmentPartList.size() - 1);
                    // Everything from the last boundary up to bytesLength is segmented as a final
                    // part. onePart throws if this text is empty, and the exception turns the
                    // whole chapter into Fail.
                    String partStr = readLastPart(in, buffer, bytesLength - curBytes);
                    onePart(segmentTmpFilename, partStr, position);

                    // The versioned index appears only after every part has been written. A
                    // failure before this point leaves only the temporary file.
                    com.google.common.io.Files.move(segmentTmpFile, new File(segmentFilename));
                    in.close();
                    // Listeners of SegmentBookContentWatcher are notified after the rename and the
                    // close.
                    Watchers.of(SegmentBookContentWatcher.class).segmentFinish(bookId,
                            chapterUid);

                    WRLog.log(3, TAG, "after save:" + segmentFilename
                            + ",time cost:" + (System.currentTimeMillis() - startTime));
                    return Result.Success;
                } catch (Exception e) {
                    // Any exception from reading, decrypting, tokenizing or writing becomes a Fail
                    // result emitted as a normal value, not as an Observable error.
                    WRLog.log(6, TAG, "segmentChapter fail:" + e.toString());
                    return Result.Fail;
                } finally {
                    // Closes the stream on the failure paths as well. On success it was already
                    // closed above.
                    Closeables.closeQuietly(in);
                }
            }
        });
    }

    /**
     * Exist means a current index was already present, and Success means one was just written.
     * Fail covers every precondition failure and every error.
     */
    public enum Result {
        Exist,
        Fail,
        Success
    }

}
