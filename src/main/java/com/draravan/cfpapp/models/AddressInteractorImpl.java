/*
 * Builds display strings for an address from a street address and a location, choosing or
 * combining whichever parts are non-empty.
 */
package com.draravan.cfpapp.models;

import com.draravan.cfpapp.utils.CFPStringUtils;

public class AddressInteractorImpl implements IAddressInteractor {
    @Override
    public String getMapAddress(String streetAddress, String location) {
        // Falls back to location when the street address is empty, even if location is also empty.
        return CFPStringUtils.isEmpty(streetAddress) ? location : streetAddress;
    }

    @Override
    public String getLocationAndStreetAddress(String streetAddress, String location) {
        String mapAddress = "";

        if ( !CFPStringUtils.isEmpty(location) ) {
            mapAddress += location;
        }

        if ( !CFPStringUtils.isEmpty(streetAddress) ) {
            if ( !CFPStringUtils.isEmpty(mapAddress) ) {
                // The newline is added only when both parts are present.
                mapAddress += "\n";
            }
            mapAddress += streetAddress;
        }

        return mapAddress;
    }
}
