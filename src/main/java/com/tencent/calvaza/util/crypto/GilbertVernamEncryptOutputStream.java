/*
 * Wraps an output stream and XOR-encrypts bytes before passing them on, with writeOffset counting
 * bytes written so the key position continues across calls.
 */
package com.tencent.calvaza.util.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GilbertVernamEncryptOutputStream extends FilterOutputStream {
    private final byte[] salt;
    private int writeOffset;

    public GilbertVernamEncryptOutputStream(OutputStream out, byte[] salt, int saltOffset) {
        super(out);
        this.salt = salt;
        writeOffset = saltOffset;
    }

    @Override
    public void write(int b) throws IOException {
        // Post-increment uses the current position for this byte and then moves on; the wrapped
        // stream writes the low eight bits of the XOR result.
        out.write(GilbertVernam.encrypt(b, salt, writeOffset++));
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        GilbertVernam.encrypt(buffer, offset, offset + count, salt, writeOffset);
        out.write(buffer, offset, count);
        writeOffset += count;
    }

    public GilbertVernamEncryptOutputStream(OutputStream out, byte[] salt) {
        this(out, salt, 0);
    }
}
