// Stand-in for the moai framework's QueueFileHandler (the maker's, not served): written from the project's callers.
package moai.log;

import java.util.ArrayList;
import java.util.List;

/** Holds records in memory; {@link #flush()} hands them to the child in order and flushes it. */
public class QueueFileHandler extends Handler {

    private final Handler mChild;
    private final List<Record> mQueue = new ArrayList<>();

    public QueueFileHandler(Handler child) {
        mChild = child;
    }

    @Override
    public void publish(Record record) {
        synchronized (mQueue) {
            mQueue.add(record);
        }
    }

    public int size() {
        synchronized (mQueue) {
            return mQueue.size();
        }
    }

    @Override
    public void flush() {
        List<Record> batch;
        synchronized (mQueue) {
            batch = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        for (Record r : batch) {
            mChild.publish(r);
        }
        mChild.flush();
    }

    @Override
    public Handler getChild() {
        return mChild;
    }
}
