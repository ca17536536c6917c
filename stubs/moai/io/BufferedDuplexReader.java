// Stand-in for the moai framework's BufferedDuplexReader (the maker's, not served): written from the project's callers.
package moai.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * A buffered text reader whose lines keep their terminators ({@link #readLineWithCRLF()} returns
 * "abc\r\n", "abc\n" or a last "abc"), so the lengths of the lines add up to the text's length.
 * Built on bytes, it decodes with the given charset; with none it follows a byte-order mark, else
 * UTF-8, and when told to detect (uploaded books) it falls back to GBK when the start of the text
 * is not valid UTF-8.
 */
public class BufferedDuplexReader extends Reader {

    private final Reader in;
    private final char[] buf = new char[8192];
    private int pos;
    private int len;

    public BufferedDuplexReader(Reader reader) {
        in = reader;
    }

    public BufferedDuplexReader(InputStream input, String charset) throws IOException {
        this(input, charset, false);
    }

    public BufferedDuplexReader(InputStream input, String charset, boolean detectCharset) throws IOException {
        if (charset != null) {
            in = new InputStreamReader(input, charset);
            return;
        }
        UnicodeBOMInputStream bomStream = new UnicodeBOMInputStream(input);
        UnicodeBOMInputStream.BOM bom = bomStream.getBOM();
        Charset cs;
        if (bom == UnicodeBOMInputStream.BOM.UTF_8) {
            cs = StandardCharsets.UTF_8;
        } else if (bom == UnicodeBOMInputStream.BOM.UTF_16_LE) {
            cs = StandardCharsets.UTF_16LE;
        } else if (bom == UnicodeBOMInputStream.BOM.UTF_16_BE) {
            cs = StandardCharsets.UTF_16BE;
        } else {
            cs = StandardCharsets.UTF_8;
        }
        bomStream.skipBOM();
        InputStream body = bomStream;
        if (detectCharset && bom == UnicodeBOMInputStream.BOM.NONE) {
            BufferedInputStream b = new BufferedInputStream(bomStream, 8192);
            b.mark(8192);
            byte[] head = new byte[4096];
            int n = 0;
            while (n < head.length) {
                int r = b.read(head, n, head.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            b.reset();
            if (!isUtf8(head, n)) {
                cs = Charset.forName("GBK");
            }
            body = b;
        }
        in = new InputStreamReader(body, cs);
    }

    private static boolean isUtf8(byte[] bytes, int n) {
        // a multi-byte sequence cut at the end of the sample is not an error
        int end = n;
        int back = 0;
        while (back < 3 && end - back - 1 >= 0 && (bytes[end - back - 1] & 0xC0) == 0x80) {
            back++;
        }
        if (end - back - 1 >= 0 && (bytes[end - back - 1] & 0xC0) == 0xC0) {
            end = end - back - 1;
        }
        try {
            StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes, 0, end));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    private boolean fill() throws IOException {
        if (pos < len) {
            return true;
        }
        int n = in.read(buf, 0, buf.length);
        if (n <= 0) {
            return false;
        }
        pos = 0;
        len = n;
        return true;
    }

    /** The next line with its "\n" or "\r\n" (or lone "\r"), or null at the end. */
    public String readLineWithCRLF() throws IOException {
        StringBuilder sb = null;
        while (fill()) {
            if (sb == null) {
                sb = new StringBuilder(128);
            }
            int start = pos;
            while (pos < len) {
                char c = buf[pos++];
                if (c == '\n') {
                    sb.append(buf, start, pos - start);
                    return sb.toString();
                }
                if (c == '\r') {
                    sb.append(buf, start, pos - start);
                    if (fill() && buf[pos] == '\n') {
                        pos++;
                        sb.append('\n');
                    }
                    return sb.toString();
                }
            }
            sb.append(buf, start, pos - start);
        }
        return sb == null || sb.length() == 0 ? null : sb.toString();
    }

    /** The next line without its terminator, or null at the end. */
    public String readLine() throws IOException {
        String line = readLineWithCRLF();
        if (line == null) {
            return null;
        }
        int end = line.length();
        while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
            end--;
        }
        return line.substring(0, end);
    }

    @Override
    public int read(char[] cbuf, int off, int n) throws IOException {
        if (!fill()) {
            return -1;
        }
        int c = Math.min(n, len - pos);
        System.arraycopy(buf, pos, cbuf, off, c);
        pos += c;
        return c;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
