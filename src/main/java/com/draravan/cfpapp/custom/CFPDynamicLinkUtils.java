/*
 * Reads an app short name from a dynamic link's path and checks it against the short name saved in
 * shared storage under the key "selectedAppShortName".
 */
package com.draravan.cfpapp.custom;

import android.net.Uri;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.provider.SpDataStore;

import java.util.List;

public class CFPDynamicLinkUtils {

    /**
     * Takes the first path segment, so a link whose path is /abc/def yields "abc"; a null link or
     * one with no path segments yields null.
     */
    public static String shortNameFromDynamicLinkUri(Uri dynamicLink) {
        if (dynamicLink != null) {
            List<String> pathSegments = dynamicLink.getPathSegments();
            if (pathSegments.size() > 0) {
                return pathSegments.get(0);
            }
        }
        return null;
    }

    public static boolean getDynamicLinkedAppIsSelected(String dynamicLinkShortName) {
        boolean selected;
        SpDataStore dataStore = SpDataStore.getInstance(DraraVan.getAppContext());
        if (dataStore != null && dynamicLinkShortName != null) {
            String selectedAppShortName = dataStore.getString("selectedAppShortName", "");
            selected = dynamicLinkShortName.equals(selectedAppShortName);
        } else {
            selected = false;
        }
        return selected;
    }
}
