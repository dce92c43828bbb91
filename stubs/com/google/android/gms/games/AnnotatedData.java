/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.AnnotatedData (Play
 * services are not served on Maven Central): loaded data.
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
