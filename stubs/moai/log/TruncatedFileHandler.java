// Stand-in for the moai framework's TruncatedFileHandler (the maker's, not served): written from the project's callers.
package moai.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Keeps the log file under a size cap: after a flush, a file longer than maxSize is cut to its
 * newest (maxSize * ratio) bytes, starting at a line boundary.
 */
public class TruncatedFileHandler extends Handler {

    private final Handler mChild;
    private final long mMaxSize;
    private final double mRatio;

    public TruncatedFileHandler(Handler child, long maxSize, double ratio) {
        mChild = child;
        mMaxSize = maxSize;
        mRatio = ratio;
    }

    @Override
    public void publish(Record record) {
        mChild.publish(record);
    }

    @Override
    public void flush() {
        mChild.flush();
        FileHandler fh = mChild.findFileHandler();
        if (fh == null) {
            return;
        }
        synchronized (fh) {
            File f = fh.getFile();
            if (f.length() <= mMaxSize) {
                return;
            }
            long keep = (long) (mMaxSize * mRatio);
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                long start = f.length() - keep;
                raf.seek(start);
                byte[] buf = new byte[(int) keep];
                raf.readFully(buf);
                int off = 0;
                while (off < buf.length && buf[off] != '\n') {
                    off++;
                }
                off = Math.min(buf.length, off + 1);
                fh.close();
                try (FileOutputStream out = new FileOutputStream(f, false)) {
                    out.write(buf, off, buf.length - off);
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public Handler getChild() {
        return mChild;
    }
}
