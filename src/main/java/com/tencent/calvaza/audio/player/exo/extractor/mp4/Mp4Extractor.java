/*
 * Parses a non-fragmented MP4/M4A file and hands out the samples of its first audio track that has
 * an mp4a or .mp3 sample entry. prepared walks the top-level boxes, skipping or seeking past the
 * others, until it reaches moov. It reads the whole moov into memory as a tree of Box views.
 * parseTrak builds the Format and, through buildSampleTable, three parallel per-sample arrays of
 * file offset, size and time. read then hands out the samples in table order, and seek and
 * getPosition find a sample by binary search on the times. prepared must succeed before read is
 * called, because read relies on the tables it sets.
 */
package com.tencent.calvaza.audio.player.exo.extractor.mp4;

import com.tencent.calvaza.audio.player.exo.DecodeBufferOutput;
import com.tencent.calvaza.audio.player.exo.Format;
import com.tencent.calvaza.audio.player.exo.extractor.Extractor;
import com.tencent.calvaza.audio.player.exo.extractor.ExtractorInput;
import com.tencent.calvaza.audio.player.exo.extractor.PositionHolder;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Reads the first audio track of a (not fragmented) MP4/M4A file: the moov box gives the track's
 * format (from its sample entry and esds) and its sample table (sizes, times, chunk offsets), and
 * the samples are then read one by one from where the table puts them.
 */
public final class Mp4Extractor implements Extractor {

    /**
     * Each constant is compared with a box header's four type bytes, read as one big-endian int by
     * readInt.
     */
    private static final int BOX_FTYP = 0x66747970;
    private static final int BOX_MOOV = 0x6D6F6F76;
    private static final int BOX_MDAT = 0x6D646174;
    private static final int BOX_FREE = 0x66726565;
    private static final int BOX_SKIP = 0x736B6970;
    private static final int BOX_WIDE = 0x77696465;
    private static final int BOX_TRAK = 0x7472616B;
    private static final int BOX_MDIA = 0x6D646961;
    private static final int BOX_MDHD = 0x6D646864;
    private static final int BOX_HDLR = 0x68646C72;
    private static final int BOX_MINF = 0x6D696E66;
    private static final int BOX_STBL = 0x7374626C;
    private static final int BOX_STSD = 0x73747364;
    private static final int BOX_STTS = 0x73747473;
    private static final int BOX_STSZ = 0x7374737A;
    private static final int BOX_STSC = 0x73747363;
    private static final int BOX_STCO = 0x7374636F;
    private static final int BOX_CO64 = 0x636F3634;
    private static final int BOX_ESDS = 0x65736473;
    private static final int BOX_WAVE = 0x77617665;
    private static final int BOX_MP4A = 0x6D703461;
    private static final int BOX_DOT_MP3 = 0x2E6D7033;
    private static final int HANDLER_SOUN = 0x736F756E;

    /** The largest moov box read into memory. */
    private static final int MAX_MOOV_SIZE = 64 * 1024 * 1024;
    /** Gaps up to this size are skipped by reading on; larger ones by a seek. */
    private static final int MAX_SKIP_BYTES = 256 * 1024;

    /**
     * Holds a top-level box header: 8 bytes, plus 8 more when a 64-bit size follows. sniffInternal
     * reuses the first 8 bytes.
     */
    private final byte[] mBoxHeader = new byte[16];

    private Format mFormat;
    /**
     * The three sample tables have one entry per sample and equal lengths: absolute file offset,
     * byte size and start time in microseconds. buildSampleTable sets all three together.
     */
    private long[] mOffsets;
    private int[] mSizes;
    private long[] mTimesUs;
    /**
     * The next sample for read to hand out. read advances it, seek sets it, and it reaching the
     * table length means end of input.
     */
    private int mSampleIndex;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        try {
            return sniffInternal(input);
        } catch (EOFException e) {
            // The input ends within what a stream of this kind would hold: not one.
            return false;
        }
    }

    private boolean sniffInternal(ExtractorInput input) throws IOException {
        // Only the first box's type is checked, so files that start with moov instead of ftyp also
        // match.
        if (!input.peekFully(mBoxHeader, 0, 8, true)) {
            return false;
        }
        int type = readInt(mBoxHeader, 4);
        return type == BOX_FTYP || type == BOX_MOOV;
    }

    @Override
    public Format prepared(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        if (mFormat != null) {
            return mFormat;
        }
        input.resetPeekPosition();
        long length = input.getLength();
        // Each pass starts at a box header. The loop leaves only once a moov yields a format;
        // otherwise it throws.
        while (mFormat == null) {
            long boxStart = input.getPosition();
            if (!input.readFully(mBoxHeader, 0, 8, true)) {
                throw new IOException("No audio track found before the end of the MP4 file");
            }
            // The 32-bit size is unsigned, so masking keeps a value such as 0x80000000 as
            // 2147483648 instead of a negative number.
            long size = readInt(mBoxHeader, 0) & 0xFFFFFFFFL;
            int type = readInt(mBoxHeader, 4);
            int headerSize = 8;
            // A size of 1 means a 64-bit size follows the type and the header is 16 bytes. A size
            // of 0 means the box runs to the end of the input, e.g. length 1000 and boxStart 200
            // give a size of 800.
            if (size == 1) {
                input.readFully(mBoxHeader, 8, 8);
                size = readLong(mBoxHeader, 8);
                headerSize = 16;
            } else if (size == 0) {
                if (length < 0) {
                    throw new IOException("MP4 box up to an unknown end");
                }
                size = length - boxStart;
            }
            // A size below the header length would make bodySize negative.
            if (size < headerSize) {
                throw new IOException("Bad MP4 box size " + size);
            }
            long bodySize = size - headerSize;
            // The cap keeps the int cast and the allocation bounded: a body of 64 MiB plus one
            // byte is rejected.
            if (type == BOX_MOOV) {
                if (bodySize > MAX_MOOV_SIZE) {
                    throw new IOException("MP4 moov box too large: " + bodySize);
                }
                byte[] moov = new byte[(int) bodySize];
                input.readFully(moov, 0, moov.length);
                parseMoov(new Box(moov, 0, moov.length));
                // A moov with no usable audio track ends the search with an error instead of
                // reading on for another moov.
                if (mFormat == null) {
                    throw new IOException("No audio track in the MP4 file");
                }
            } else {
                // ftyp, mdat (before the moov), free ...: stepped over.
                long next = boxStart + size;
                // Small bodies are read and dropped; larger ones, such as an mdat before the moov,
                // are passed by seeking to the box's end.
                if (bodySize <= MAX_SKIP_BYTES) {
                    input.skipFully((int) bodySize);
                } else {
                    input.seekTo(next);
                }
            }
        }
        return mFormat;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition, DecodeBufferOutput output) throws IOException {
        // mSizes is null until prepared has built the tables.
        if (mSampleIndex >= mSizes.length) {
            return RESULT_END_OF_INPUT;
        }
        long offset = mOffsets[mSampleIndex];
        long position = input.getPosition();
        // A sample just ahead is reached by skipping, e.g. position 1000 and offset 1200 skip 200
        // bytes. A backward offset, or one more than MAX_SKIP_BYTES ahead, is returned through
        // seekPosition with mSampleIndex unchanged, so the same sample is tried again on the next
        // call.
        if (offset != position) {
            if (offset > position && offset - position <= MAX_SKIP_BYTES) {
                input.skipFully((int) (offset - position));
            } else {
                seekPosition.position = offset;
                return RESULT_SEEK;
            }
        }
        // The sample's byte count and start time come from the same index of the parallel tables.
        output.sampleData(input, mSizes[mSampleIndex], mTimesUs[mSampleIndex]);
        mSampleIndex++;
        return RESULT_CONTINUE;
    }

    @Override
    public long getPosition(long timeUs) {
        // Before the tables exist, or for a track with no samples, -1 means no position can be
        // given.
        if (mTimesUs == null || mTimesUs.length == 0) {
            return -1;
        }
        return mOffsets[indexOf(timeUs)];
    }

    @Override
    public void seek(long timeUs) {
        if (mTimesUs == null || mTimesUs.length == 0) {
            return;
        }
        // Only the index moves; the next read then skips to the sample's offset or asks for a seek
        // there.
        mSampleIndex = indexOf(timeUs);
    }

    @Override
    public void release() {
        // mFormat is kept, so a later prepared returns it without parsing again.
        mOffsets = null;
        mSizes = null;
        mTimesUs = null;
    }

    /** The index of the last sample starting at or before {@code timeUs} (0 for earlier times). */
    private int indexOf(long timeUs) {
        // The times never decrease, since stts deltas are unsigned. A miss returns -(insertion
        // point)-1, so -index-2 is the sample before the insertion point. With times {0, 23219,
        // 46439}, 30000 gives -3 and then 1. A time before 0 gives -1, which is clamped to 0, and
        // a time past the end gives the last index.
        int index = Arrays.binarySearch(mTimesUs, timeUs);
        if (index < 0) {
            index = -index - 2;
        }
        return Math.max(0, Math.min(index, mTimesUs.length - 1));
    }

    private void parseMoov(Box moov) throws IOException {
        Box trak;
        // Tracks are tried in file order, and the first that parseTrak accepts is used; the rest
        // are ignored.
        while ((trak = moov.nextChild()) != null) {
            if (trak.type == BOX_TRAK && parseTrak(trak)) {
                return;
            }
        }
    }

    /** Takes the track when it is an audio track this can read; true then. */
    private boolean parseTrak(Box trak) throws IOException {
        Box mdia = trak.findChild(BOX_MDIA);
        if (mdia == null) {
            return false;
        }
        Box hdlr = mdia.findChild(BOX_HDLR);
        if (hdlr == null) {
            return false;
        }
        // The hdlr body holds 4 bytes of version/flags and 4 bytes of pre_defined before the
        // handler type.
        hdlr.position = hdlr.start + 8; // version/flags, pre_defined
        if (hdlr.readInt() != HANDLER_SOUN) {
            return false;
        }
        Box mdhd = mdia.findChild(BOX_MDHD);
        Box minf = mdia.findChild(BOX_MINF);
        Box stbl = minf == null ? null : minf.findChild(BOX_STBL);
        if (mdhd == null || stbl == null) {
            return false;
        }
        mdhd.position = mdhd.start;
        // The version is the top byte of the first int. Version 1 stores 64-bit creation and
        // modification times, so 16 bytes are skipped instead of 8 before the 32-bit timescale in
        // ticks per second.
        int version = mdhd.readInt() >>> 24;
        mdhd.position += version == 1 ? 16 : 8;
        long timescale = mdhd.readUnsignedInt();

        Box stsd = stbl.findChild(BOX_STSD);
        // A track with no stsd, or with an unsupported first entry, is passed over so the next
        // trak can be tried.
        Format format = stsd == null ? null : parseStsd(stsd);
        if (format == null) {
            return false;
        }
        // buildSampleTable throws on an incomplete table, so mFormat is set only once the tables
        // exist.
        buildSampleTable(stbl, timescale);
        mFormat = format;
        return true;
    }

    private Format parseStsd(Box stsd) throws IOException {
        // Only the first sample entry is read.
        stsd.position = stsd.start + 8; // version/flags, entry count
        Box entry = stsd.nextChild();
        if (entry == null || (entry.type != BOX_MP4A && entry.type != BOX_DOT_MP3)) {
            return null;
        }
        // The version is followed by 6 bytes that are skipped.
        entry.position = entry.start + 8; // reserved, data reference index
        int quickTimeVersion = entry.readUnsignedShort();
        entry.position += 6;
        int channelCount;
        int sampleRate;
        if (quickTimeVersion == 2) {
            entry.position += 16;
            // Version 2 stores the sample rate as a 64-bit double, whose bits are read and
            // rounded, and the channel count as 32 bits.
            sampleRate = (int) Math.round(Double.longBitsToDouble(entry.readLong()));
            channelCount = entry.readInt();
            entry.position += 20;
        } else {
            channelCount = entry.readUnsignedShort();
            entry.position += 6; // sample size, pre-defined, reserved
            // The rate is 16.16 fixed point, e.g. 0xAC440000 >>> 16 gives 44100.
            sampleRate = (int) (entry.readUnsignedInt() >>> 16);
            // Version 1 adds 16 bytes of fields before the child boxes.
            if (quickTimeVersion == 1) {
                entry.position += 16;
            }
        }
        // This default by entry type holds unless an esds names a known object type.
        String mimeType = entry.type == BOX_DOT_MP3 ? "audio/mpeg" : "audio/mp4a-latm";
        byte[] decoderConfig = null;
        Box child;
        while ((child = entry.nextChild()) != null) {
            // The esds may sit directly in the entry or inside a wave child. Only the first one
            // found is used.
            Box esds = child.type == BOX_ESDS ? child : child.type == BOX_WAVE ? child.findChild(BOX_ESDS) : null;
            if (esds != null) {
                EsdsData data = parseEsds(esds);
                if (data.mimeType != null) {
                    mimeType = data.mimeType;
                }
                decoderConfig = data.decoderConfig;
                break;
            }
        }
        Format.Builder builder = new Format.Builder()
                .setSampleMimeType(mimeType)
                .setSampleRate(sampleRate)
                .setChannelCount(channelCount);
        // For MP3, any decoder config is dropped.
        if (decoderConfig != null && "audio/mp4a-latm".equals(mimeType)) {
            builder.setInitializationData(Collections.singletonList(decoderConfig));
        }
        return builder.build();
    }

    /**
     * Both fields stay null when the esds holds no DecoderConfigDescriptor.
     */
    private static final class EsdsData {
        String mimeType;
        byte[] decoderConfig;
    }

    private static EsdsData parseEsds(Box esds) {
        EsdsData data = new EsdsData();
        esds.position = esds.start + 4; // version/flags
        // Flag bits add optional fields: 2 bytes, a length byte followed by that many bytes, and 2
        // more bytes. Each set bit is skipped in that order.
        if (esds.readUnsignedByte() == 0x03) { // ES_Descriptor
            esds.readExpandableSize();
            esds.position += 2; // ES_ID
            int flags = esds.readUnsignedByte();
            if ((flags & 0x80) != 0) {
                esds.position += 2;
            }
            if ((flags & 0x40) != 0) {
                esds.position += esds.readUnsignedByte();
            }
            if ((flags & 0x20) != 0) {
                esds.position += 2;
            }
        } else {
            // Without an ES_Descriptor, the DecoderConfigDescriptor is expected right after
            // version/flags.
            esds.position = esds.start + 4;
        }
        // Descriptor sizes are read only to move past them; the fields themselves are walked by
        // fixed lengths.
        if (esds.position >= esds.end || esds.readUnsignedByte() != 0x04) { // DecoderConfigDescriptor
            return data;
        }
        esds.readExpandableSize();
        int objectType = esds.readUnsignedByte();
        // Any other object type leaves mimeType null, so the sample entry's default stays.
        if (objectType == 0x6B || objectType == 0x69) {
            data.mimeType = "audio/mpeg";
        } else if (objectType == 0x40 || objectType == 0x66 || objectType == 0x67 || objectType == 0x68) {
            data.mimeType = "audio/mp4a-latm";
        }
        // The skipped bytes are 1 for stream type, 3 for buffer size, then 4 and 4 for the bit
        // rates.
        esds.position += 12; // stream type, buffer size, max and average bit rates
        if (esds.position < esds.end && esds.readUnsignedByte() == 0x05) { // DecoderSpecificInfo
            int size = esds.readExpandableSize();
            // The config is copied only when it lies wholly inside the esds; otherwise it stays
            // null.
            if (size > 0 && esds.position + size <= esds.end) {
                data.decoderConfig = Arrays.copyOfRange(esds.data, esds.position, esds.position + size);
            }
        }
        return data;
    }

    private void buildSampleTable(Box stbl, long timescale) throws IOException {
        Box stsz = stbl.findChild(BOX_STSZ);
        Box stts = stbl.findChild(BOX_STTS);
        Box stsc = stbl.findChild(BOX_STSC);
        Box stco = stbl.findChild(BOX_STCO);
        // When neither stco nor co64 exists, stco stays null and the check below throws.
        boolean chunkOffsets64 = false;
        if (stco == null) {
            stco = stbl.findChild(BOX_CO64);
            chunkOffsets64 = true;
        }
        if (stsz == null || stts == null || stsc == null || stco == null) {
            throw new IOException("MP4 audio track without a full sample table");
        }
        // Sizes.
        stsz.position = stsz.start + 4;
        // A nonzero fixed size means every sample has that size and no per-sample sizes follow.
        int fixedSize = stsz.readInt();
        int sampleCount = stsz.readInt();
        int[] sizes = new int[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            sizes[i] = fixedSize != 0 ? fixedSize : stsz.readInt();
        }
        // Times.
        long[] timesUs = new long[sampleCount];
        stts.position = stts.start + 4;
        // Each stts entry is a sample count and a tick delta. With timescale 44100 and delta 1024,
        // sample 1 starts at 1024 * 1000000 / 44100 = 23219 µs after integer division.
        int sttsEntries = stts.readInt();
        int sample = 0;
        long time = 0;
        for (int e = 0; e < sttsEntries && sample < sampleCount; e++) {
            int count = stts.readInt();
            long delta = stts.readUnsignedInt();
            for (int k = 0; k < count && sample < sampleCount; k++) {
                timesUs[sample++] = time * 1_000_000L / timescale;
                time += delta;
            }
        }
        // Samples that stts does not cover all get the time reached after its last delta.
        while (sample < sampleCount) {
            timesUs[sample++] = time * 1_000_000L / timescale;
        }
        // Offsets: chunk offsets, and within a chunk the sizes of the samples before.
        stco.position = stco.start + 4;
        int chunkCount = stco.readInt();
        long[] chunkOffsets = new long[chunkCount];
        for (int i = 0; i < chunkCount; i++) {
            // 32-bit chunk offsets are read unsigned.
            chunkOffsets[i] = chunkOffsets64 ? stco.readLong() : stco.readUnsignedInt();
        }
        stsc.position = stsc.start + 4;
        int stscEntries = stsc.readInt();
        int[] firstChunks = new int[stscEntries];
        int[] samplesPerChunk = new int[stscEntries];
        // Each entry holds a 1-based first chunk, samples per chunk and a sample description
        // index, which is ignored.
        for (int i = 0; i < stscEntries; i++) {
            firstChunks[i] = stsc.readInt();
            samplesPerChunk[i] = stsc.readInt();
            stsc.readInt(); // sample description index
        }
        long[] offsets = new long[sampleCount];
        sample = 0;
        for (int e = 0; e < stscEntries && sample < sampleCount; e++) {
            // An entry covers chunks up to one before the next entry's first chunk, or up to the
            // last chunk. With entries (1,4) and (3,2) over 5 chunks, chunks 1 and 2 hold 4
            // samples each and chunks 3 to 5 hold 2.
            int lastChunk = e + 1 < stscEntries ? firstChunks[e + 1] - 1 : chunkCount;
            for (int chunk = firstChunks[e]; chunk <= lastChunk && sample < sampleCount; chunk++) {
                // Samples in a chunk lie end to end. A chunk at 5000 with sizes 300 and 310 puts
                // its samples at 5000 and 5300.
                long offset = chunkOffsets[chunk - 1];
                for (int k = 0; k < samplesPerChunk[e] && sample < sampleCount; k++) {
                    offsets[sample] = offset;
                    offset += sizes[sample];
                    sample++;
                }
            }
        }
        // When the chunks run out before the samples, the tables are not stored.
        if (sample < sampleCount) {
            throw new IOException("MP4 sample table holds " + sample + " of " + sampleCount + " samples");
        }
        // The fields are assigned only after every table is built, so a failure leaves the earlier
        // tables in place.
        mSizes = sizes;
        mTimesUs = timesUs;
        mOffsets = offsets;
        mSampleIndex = 0;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * Masking the low int keeps its sign bit from filling the high 32 bits.
     */
    private static long readLong(byte[] data, int offset) {
        return ((readInt(data, offset) & 0xFFFFFFFFL) << 32) | (readInt(data, offset + 4) & 0xFFFFFFFFL);
    }

    /**
     * A box read into memory: {@link #start} is where its body begins, {@link #end} where it ends;
     * {@link #position} moves through the body and over child boxes.
     */
    private static final class Box {
        /**
         * data is the whole moov array, shared by every Box made from it.
         */
        final byte[] data;
        final int type;
        final int start;
        final int end;
        int position;

        /**
         * The root box gets type 0.
         */
        Box(byte[] data, int start, int end) {
            this(data, 0, start, end);
        }

        Box(byte[] data, int type, int start, int end) {
            this.data = data;
            this.type = type;
            this.start = start;
            this.end = end;
            this.position = start;
        }

        /** The child box at the position (moving past it), or null at the end of this box. */
        Box nextChild() throws IOException {
            // Fewer than 8 bytes left cannot hold a header and are ignored.
            if (position + 8 > end) {
                return null;
            }
            long size = readUnsignedInt();
            int type = readInt();
            int bodyStart = position;
            // After this, size is the body length. A 64-bit size counts a 16-byte header, a size
            // of 0 runs to the parent's end, and otherwise 8 header bytes are removed, e.g. 24
            // becomes 16.
            if (size == 1) {
                size = readLong();
                bodyStart = position;
                size -= 16;
            } else if (size == 0) {
                size = end - bodyStart;
            } else {
                size -= 8;
            }
            // Rejecting a child that runs past its parent also keeps the int casts below within
            // the array.
            if (size < 0 || bodyStart + size > end) {
                throw new IOException("Bad MP4 box size in moov");
            }
            // position moves past the whole child whatever it holds, so the next call reads its
            // sibling.
            position = (int) (bodyStart + size);
            return new Box(data, type, bodyStart, (int) (bodyStart + size));
        }

        /** The first child box of this type (searched from the body's start), or null. */
        Box findChild(int childType) throws IOException {
            // Restoring position lets findChild run in the middle of a nextChild walk without
            // disturbing it.
            int saved = position;
            position = start;
            try {
                Box child;
                while ((child = nextChild()) != null) {
                    if (child.type == childType) {
                        return child;
                    }
                }
                return null;
            } finally {
                position = saved;
            }
        }

        int readUnsignedByte() {
            return data[position++] & 0xFF;
        }

        int readUnsignedShort() {
            int value = ((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF);
            position += 2;
            return value;
        }

        int readInt() {
            int value = Mp4Extractor.readInt(data, position);
            position += 4;
            return value;
        }

        long readUnsignedInt() {
            return readInt() & 0xFFFFFFFFL;
        }

        long readLong() {
            long value = Mp4Extractor.readLong(data, position);
            position += 8;
            return value;
        }

        /** An MPEG-4 descriptor size: up to four bytes of seven bits, the high bit telling more follow. */
        int readExpandableSize() {
            // Bytes 0x81 then 0x10 give (1 << 7) | 0x10 = 144. At most 28 bits are read.
            int size = 0;
            for (int i = 0; i < 4; i++) {
                int b = readUnsignedByte();
                size = (size << 7) | (b & 0x7F);
                if ((b & 0x80) == 0) {
                    break;
                }
            }
            return size;
        }
    }
}
