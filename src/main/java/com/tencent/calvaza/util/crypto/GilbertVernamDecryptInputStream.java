/*
 * Wraps an input stream and XOR-decrypts bytes as bulk reads deliver them, tracking the stream
 * position so each byte meets the key index GilbertVernamEncryptOutputStream used when given the
 * same starting offset.
 */
package com.tencent.calvaza.util.crypto;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class GilbertVernamDecryptInputStream extends FilterInputStream {
    private final byte[] salt;
    private int readOffset;

    public GilbertVernamDecryptInputStream(InputStream in, byte[] salt, int saltOffset) {
        super(in);
        this.salt = salt;
        Objects.requireNonNull(salt, "decryption key is null");
        readOffset = saltOffset;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int count) throws IOException {
        int readCnt = in.read(buffer, offset, count);
        if (readCnt > 0) {
            GilbertVernam.decrypt(buffer, offset, offset + readCnt, salt, readOffset);
            // Advancing by the bytes actually read, not by count, keeps key positions aligned
            // across short reads; end of stream (-1) leaves it unchanged.
            readOffset += readCnt;
        }
        return readCnt;
    }

    public GilbertVernamDecryptInputStream(InputStream inputStream, byte[] salt) {
        this(inputStream, salt, 0);
    }
}
