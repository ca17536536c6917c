// Stand-in for the moai framework's ExpandableIntBuffer (the maker's, not served): written from the project's callers.
package moai.io;

import java.util.Arrays;

/** A growing list of ints; finish() gives them as an IntBuffer. */
public class ExpandableIntBuffer {
    private int[] mData;
    private int mSize;

    private ExpandableIntBuffer(int capacity) {
        mData = new int[Math.max(capacity, 16)];
    }

    public static ExpandableIntBuffer allocate() {
        return new ExpandableIntBuffer(64);
    }

    public static ExpandableIntBuffer allocate(int capacity) {
        return new ExpandableIntBuffer(capacity);
    }

    public ExpandableIntBuffer put(int value) {
        if (mSize == mData.length) {
            mData = Arrays.copyOf(mData, mData.length * 2);
        }
        mData[mSize++] = value;
        return this;
    }

    public ExpandableIntBuffer add(int value) {
        return put(value);
    }

    public int get(int index) {
        if (index >= mSize) {
            throw new IndexOutOfBoundsException(index + " >= " + mSize);
        }
        return mData[index];
    }

    public int size() {
        return mSize;
    }

    public void clear() {
        mSize = 0;
    }

    /** The ints put so far, as a buffer of exactly that many (position 0, limit = size). */
    public java.nio.IntBuffer finish() {
        return java.nio.IntBuffer.wrap(Arrays.copyOf(mData, mSize));
    }
}
