// Stand-in for the moai framework's Handler (the maker's, not served): written from the project's callers.
package moai.log;

/**
 * A sink of log lines. Handlers nest (file -> queue -> auto-flush -> truncate); a wrapping
 * handler passes records to its child ({@link #getChild()}).
 */
public abstract class Handler {

    /** One log line as the logger produced it. */
    public static final class Record {
        public final int level;
        public final String tag;
        public final String msg;
        public final long time;
        public final long tid;
        public final String tname;

        public Record(int level, String tag, String msg) {
            this.level = level;
            this.tag = tag == null ? "" : tag;
            this.msg = msg == null ? "" : msg;
            this.time = System.currentTimeMillis();
            Thread t = Thread.currentThread();
            this.tid = t.getId();
            this.tname = t.getName();
        }
    }

    public abstract void publish(Record record);

    public void flush() {
    }

    public void close() {
        flush();
    }

    /** The wrapped handler, or null for a leaf. */
    public Handler getChild() {
        return null;
    }

    /** The file handler at the bottom of this chain, or null. */
    public FileHandler findFileHandler() {
        Handler h = this;
        while (h != null) {
            if (h instanceof FileHandler) {
                return (FileHandler) h;
            }
            h = h.getChild();
        }
        return null;
    }
}
