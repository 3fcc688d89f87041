/*
 * Tells whether text is non-null and holds a non-whitespace character.
 */
package com.tellano.utils;

public class VerifyUtil {

    public static boolean notEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }
}
