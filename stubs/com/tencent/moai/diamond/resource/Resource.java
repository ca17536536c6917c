// Stand-in for the maker's image loader Resource (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.resource;

/** A loaded value and its size in bytes. */
public class Resource<T> {
    private final T value;
    private final int size;

    public Resource(T value, int size) {
        this.value = value;
        this.size = size;
    }

    public T get() {
        return value;
    }

    public int getSize() {
        return size;
    }
}
