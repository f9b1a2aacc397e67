package com.draravan.cfpapp.utils;

/**
 * Helper class used to standardize all String methods
 */

public class CFPStringUtils {

    /**
     * Capitalizes the first letter of a String
     *
     * @param stringToCapitalize Candidate string in which the first letter needs to be capitalized
     * @return String with the first letter of @stringToCapitalize capitalized
     */
    public static String capitalizeFirstLetter(String stringToCapitalize) {

        // Null stays null and an empty string is returned unchanged. The rest is lowercased:
        // "hELLO" becomes "Hello".
        if (stringToCapitalize == null) {
            return null;
        } else if (stringToCapitalize.length() >= 2) {
            return stringToCapitalize.substring(0, 1).toUpperCase() + stringToCapitalize.substring(1).toLowerCase();
        } else if (stringToCapitalize.length() == 1) {
            return stringToCapitalize.toUpperCase();
        } else {
            return stringToCapitalize;
        }

    }


    /**
     * @param str Candidate string to be checked if isEmpty or is null
     * @return True if @str is null or str.length() == 0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }


    /**
     * Returns true if s is a number
     *
     * @param s Candidate string that needs to be evaluated if it is a number or not!
     * @return If @s is a number then return true
     */
    public static boolean isNumber(String s) {
        if (isEmpty(s)) return false;
        char[] ch = s.toCharArray();
        int sz = ch.length, i = 0;
        // A single leading '-' is skipped. "-" alone ends with no digit found and returns false.
        if(ch[0] == '-')
            i = 1;
        // Hex needs a lowercase 'x' and at least one hex digit after it: "0x1F" and "-0x1f" pass,
        // "0X1F" and "0x" fail.
        if (sz > i + 1 && ch[i] == '0' && ch[i + 1] == 'x') { // hex
            i += 2;
            if (i == sz)
                return false; // s == 0x
            for (; i < ch.length; i++)
                if ((ch[i] < '0' || ch[i] > '9') &&
                        (ch[i] < 'a' || ch[i] > 'f') &&
                        (ch[i] < 'A' || ch[i] > 'F'))
                    return false;
            return true;
        }
        // The last character is checked after the loop because it may be a type suffix such as L,
        // f or d.
        sz--; // don't count the last character
        boolean hasDecPoint = false, hasExp = false, allowSigns = false, foundDigit = false;
        // the loop may run one step further when an exponent is still waiting for its digits
        for (; i < sz || i < sz + 1 && allowSigns && !foundDigit; i++) {
            if (ch[i] >= '0' && ch[i] <= '9') {
                foundDigit = true;
                allowSigns = false;
            } else if (ch[i] == '.') {
                // A second point or a point in the exponent fails: "1.2.3", "1e2.5".
                if (hasDecPoint || hasExp)
                    return false;
                hasDecPoint = true;
            } else if (ch[i] == 'e' || ch[i] == 'E') {
                if (hasExp)
                    return false;
                if (!foundDigit)
                    return false;
                hasExp = true;
                allowSigns = true;
            } else if (ch[i] == '+' || ch[i] == '-') {
                // Signs are allowed only right after e or E, so "+5" and "1e+-5" fail.
                if (!allowSigns)
                    return false;
                allowSigns = false;
                foundDigit = false; // a digit is needed after the exponent sign
            } else
                return false;
        }
        // The last character is still unread here. Examples: "1e" fails, "1.5f", "10L" and "5."
        // pass, "1e5L" fails.
        if (i < ch.length) {
            if (ch[i] >= '0' && ch[i] <= '9')
                return true; // no type character
            if (ch[i] == 'e' || ch[i] == 'E')
                return false;
            if (ch[i] == '.') {
                if (hasDecPoint || hasExp)
                    return false;
                return foundDigit; // trailing '.' only after a digit
            }
            // A d or f suffix directly after an exponent marker fails, as in "1ef".
            if (!allowSigns && (ch[i] == 'd' || ch[i] == 'D' || ch[i] == 'f' || ch[i] == 'F'))
                return foundDigit;
            if (ch[i] == 'l' || ch[i] == 'L')
                return foundDigit && !hasExp; // long type indicator
            return false;
        }
        return !allowSigns && foundDigit; // no dangling exponent and at least one digit
    }

}
