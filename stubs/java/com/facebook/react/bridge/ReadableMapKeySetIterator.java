// Stand-in for React Native (com.facebook.react.bridge): runs no JS; walks a ReadableMap's keys.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
