package com.draravan.cfpapp.provider;

/**
 * Key-value storage for strings and ints, read back with a default supplied by the caller.
 */
public interface DataStoreInterface {
    public void putString(String key, String data);

    public String getString(String key, String defaultValue);

    public void putInt(String key, int data);

    /***
     * @param defaultValue what to return if key not found
     */
    public int getInt(String key, int defaultValue);
}
