package com.draravan.cfpapp.views.maps;

/**  A container to hold the map ID and name **/
public final class MapInfo {

    /**
     * Fixed after construction; there are no setters.
     */
    private int mMapID;
    private String mMapName;

    public MapInfo(int mapId, String mapName) {
        mMapID = mapId;
        mMapName = mapName;
    }

    public int getMapID() {
        return mMapID;
    }

    public String getMapName() {
        return mMapName;
    }
}
