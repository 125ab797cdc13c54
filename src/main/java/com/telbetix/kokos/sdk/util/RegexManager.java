package com.telbetix.kokos.sdk.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegexManager {

    /**
     * Reads "KEY(value) KEY2(value2)" into a map in the order given; keys keep their case and a
     * value may hold balanced parentheses.
     */
    public static Map<String, String> parseKeyValueBetweenBrackets(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        int i = 0;
        while (text != null && i < text.length()) {
            int open = text.indexOf('(', i);
            if (open < 0) {
                break;
            }
            int depth = 0;
            int close = open;
            while (close < text.length() && (text.charAt(close) != ')' || --depth > 0)) {
                if (text.charAt(close) == '(') {
                    depth++;
                }
                close++;
            }
            values.put(text.substring(i, open).trim(), text.substring(open + 1, Math.min(close, text.length())));
            i = close + 1;
        }
        return values;
    }
}
