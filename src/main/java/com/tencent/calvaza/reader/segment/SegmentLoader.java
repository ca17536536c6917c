/*
 * Reads a chapter's segment index file, decodes it into an int array with Indexes.decodeHaffman,
 * and groups the decoded segments by begin offset into a SegmentLoadResult. The work runs only
 * when the returned Observable is subscribed. It emits null when the file does not exist or
 * reading throws an IOException.
 */
package com.tencent.calvaza.reader.segment;

import com.google.common.collect.Lists;
import com.tencent.calvaza.cleaner.PathStorage;
import com.tencent.calvaza.reader.segment.model.ArrayElement;
import com.tencent.calvaza.reader.segment.model.Segment;
import com.tencent.calvaza.reader.segment.model.SegmentLoadResult;
import com.tencent.calvaza.util.WRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import moai.core.utilities.Indexes;
import moai.ik.Lexeme;
import moai.io.Caches;

import rx.Observable;

public class SegmentLoader {
    private static String TAG = "SegmentLoader";

    public static Observable<SegmentLoadResult> loadSegment(final String bookId, final int chapterUid) {
        return Observable.fromCallable(new Callable<SegmentLoadResult>() {
            @Override
            public SegmentLoadResult call() throws Exception {
                // The same path and third argument 2 that ChapterSegmenter checks before
                // segmenting a chapter.
                File indexFile = new File(PathStorage.getSegmentIndexPath(bookId, chapterUid, 2));
                if (!indexFile.exists()) {
                    return null;
                }
                try {
                    InputStream is = null;
                    byte[] data = null;
                    try {
                        is = new FileInputStream(indexFile);
                        // The stream is closed in the finally block even when reading fails, and
                        // any close error is ignored.
                        data = Caches.toByteArray(is);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }

                    // The decoded layout walked below is blocks of one leading int, which is
                    // skipped, then (begin, end, type) triples, ending at an Integer.MAX_VALUE
                    // marker.
                    int[] ints = Indexes.decodeHaffman(data);
                    SegmentLoadResult allSegments = new SegmentLoadResult();
                    List<Segment> list = Lists.newArrayList();

                    int index = 0;
                    while (index < ints.length) {
                        // Skips the leading int of each block; its value is not used.
                        index++;
                        while (index < ints.length) {
                            int begin = ints[index++];
                            // Integer.MAX_VALUE in the begin slot ends the current block.
                            if (begin == Integer.MAX_VALUE) {
                                break;
                            }
                            Segment segment = new Segment();
                            segment.setBegin(begin);
                            // The end and type are read without a bounds check, so an array cut
                            // off mid-triple throws ArrayIndexOutOfBoundsException, which the
                            // IOException handler does not catch.
                            segment.setEnd(ints[index++]);
                            segment.setType(Lexeme.Type.of(ints[index++]));

                            // Consecutive triples whose begin equals the first one's begin share
                            // one list. For example, the triples (5,7), (5,9), (12,14) give a list
                            // of two segments at 5, stored when 12 arrives. Equal begins that are
                            // not adjacent end up in separate elements.
                            if (list.size() == 0 || list.get(0).getBegin() == segment.getBegin()) {
                                list.add(segment);
                            } else {
                                allSegments.addElement(list.get(0).getBegin(), new ArrayElement(list));
                                if (allSegments.allElements().size() % 1000 == 0) {
                                    allSegments.allElements().size();
                                }
                                list = Lists.newArrayList();
                                list.add(segment);
                            }
                        }
                        // Stores the last group of the block, which no following begin value would
                        // otherwise flush.
                        if (list.size() != 0) {
                            allSegments.addElement(list.get(0).getBegin(), new ArrayElement(list));
                        }
                    }
                    return allSegments;
                } catch (IOException e) {
                    WRLog.log(3, TAG, "load segment fail:" + e.toString());
                    return null;
                }
            }

        });
    }
}
