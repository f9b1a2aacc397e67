/*
 * Declares the two address-formatting operations implemented by AddressInteractorImpl.
 */
package com.draravan.cfpapp.models;

public interface IAddressInteractor {
    String getMapAddress(String streetAddress, String location);

    String getLocationAndStreetAddress(String streetAddress, String location);
}
