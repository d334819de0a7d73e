package com.tortalor.geokeda.app.social;

import com.tortalor.geokeda.common.Utils;

/**
 * Class containing Utility Functions related to Social Nets
 *
 */
public class UtilsRRSS {
    /**
     * Get a shortened text for Social Nets
     * @param text that want to be shortened
     * @param maxCharacters maximum amount of characters that reaches the result string
     * @return the shortened text
     */
    public static String getTextShortened (String text, int maxCharacters){
        // Null or empty text comes back unchanged. Example: a 10-char text with maxCharacters 8
        // becomes its first 5 chars plus "...", 8 in all.
        if (!Utils.isNullOrEmpty(text)){
            if (text.length() > maxCharacters){
                text = text.substring(0, maxCharacters - 3).concat("...");
            }
        }

        return text;
    }
}
