/*
 * Accepts a URL only when both URLUtil.isValidUrl and the whole-string Patterns.WEB_URL match
 * accept it.
 */
package com.draravan.cfpapp.utils;

import android.util.Patterns;
import android.webkit.URLUtil;

public class UrlUtils {

    public static boolean validateUrl(String url) {
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
