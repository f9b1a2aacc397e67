package com.draravan.cfpapp.provider;

public interface ColorsInterface {
    /***
     * Loads the given color set into memory
     * @param colorSetID - the color set to load
     */
    public void loadColors(int colorSetID);

    /**
     * Lets callers test a color id before calling getColor.
     */
    public boolean hasColor(int colorId);
    public int getColor(int colorId);
}
