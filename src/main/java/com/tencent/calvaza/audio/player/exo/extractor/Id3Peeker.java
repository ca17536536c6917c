package com.tencent.calvaza.audio.player.exo.extractor;

import java.io.IOException;

/**
 * Steps over the ID3v2 tags that mp3 and adts files may start with.
 */
public final class Id3Peeker {

    /** The ID3v2 header: "ID3", version (2), flags (1), synchsafe size (4). */
    private static final int HEADER_LENGTH = 10;

    private Id3Peeker() {
    }

    /**
     * Peeks over the ID3v2 tags at the read position (the peek position reset) and returns their length in bytes (0 when
     * there are none); the peek position is left just after them.
     */
    public static int peekId3Length(ExtractorInput input) throws IOException {
        byte[] header = new byte[HEADER_LENGTH];
        int total = 0;
        while (true) {
            if (!input.peekFully(header, 0, HEADER_LENGTH, true)) {
                break;
            }
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                input.resetPeekPosition();
                input.advancePeekPosition(total);
                break;
            }
            int size = ((header[6] & 0x7F) << 21) | ((header[7] & 0x7F) << 14)
                    | ((header[8] & 0x7F) << 7) | (header[9] & 0x7F);
            // A footer (flag 0x10) repeats the header at the end.
            int tagLength = HEADER_LENGTH + size + ((header[5] & 0x10) != 0 ? HEADER_LENGTH : 0);
            input.resetPeekPosition();
            total += tagLength;
            if (!input.advancePeekPosition(total, true)) {
                input.resetPeekPosition();
                break;
            }
        }
        return total;
    }
}
