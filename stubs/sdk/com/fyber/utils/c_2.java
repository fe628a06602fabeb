package com.fyber.utils;

/**
 * Stand-in for the Fyber SDK's string helper: a(s) is true for null or empty text.
 */
public class c_2 {
    public static boolean a(String text) {
        return text == null || text.isEmpty();
    }
}
