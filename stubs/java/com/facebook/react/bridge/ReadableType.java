// Stand-in for React Native (com.facebook.react.bridge): runs no JS; the kinds of value a
// ReadableMap holds.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
