package com.google.android.gms.games;

/** Stand-in for Play Games' result of a load. */
public class AnnotatedData<T> {
    private final T mData;

    public AnnotatedData(T data) {
        mData = data;
    }

    public T get() {
        return mData;
    }
}
