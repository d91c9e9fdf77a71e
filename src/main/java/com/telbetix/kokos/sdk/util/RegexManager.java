package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.lang.Language;
import com.telbetix.kokos.sdk.util.exception.LocalizableException;
import com.telbetix.kokos.sdk.util.lang.UtilMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing of the bracketed forms used by funs and legacy attributes.
 */
public final class RegexManager {

    private static final Pattern SQUARE_BRACKETS = Pattern.compile("\\[([^\\[\\]]*)\\]");

    private RegexManager() {
    }

    /**
     * Reads "KEY(value) KEY2(value2)" pairs in order. A value runs to its matching bracket, so it
     * keeps nested brackets: "FUN(F(a;b;c)) DLY(5)" gives FUN = "F(a;b;c)" and DLY = "5". Keys keep
     * their case; null or text without pairs gives an empty map.
     *
     * @throws LocalizableException on a closing bracket with no opening one, or an unclosed one
     */
    public static Map<String, String> parseKeyValueBetweenBrackets(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text == null) {
            return pairs;
        }
        int keyStart = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == ')') {
                throw new LocalizableException(Language.getDefault(), UtilMessage.UNBALANCED_BRACKETS_TOO_MANY_CLOSING, text);
            }
            if (c == '(') {
                int end = findClosingBracket(text, i);
                pairs.put(text.substring(keyStart, i), text.substring(i + 1, end));
                i = end + 1;
                keyStart = i;
            } else {
                i++;
                if (Character.isWhitespace(c)) {
                    keyStart = i;
                }
            }
        }
        return pairs;
    }

    private static int findClosingBracket(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            if (text.charAt(i) == '(') {
                depth++;
            } else if (text.charAt(i) == ')' && --depth == 0) {
                return i;
            }
        }
        throw new LocalizableException(Language.getDefault(), UtilMessage.UNBALANCED_BRACKETS_UNCLOSED, text);
    }

    /**
     * The value of one key of {@link #parseKeyValueBetweenBrackets}, or null when text or key is
     * missing.
     */
    public static String getValueOfSpecificKeyValueBetweenBrackets(String text, String key) {
        return parseKeyValueBetweenBrackets(text).get(key);
    }

    /**
     * Splits a legacy object "TTPP|value" at the first '|': {"TTPP", "value"}, the value null when
     * there is no '|'.
     */
    public static String[] getObjectizedColumn(String ogg) {
        int bar = ogg.indexOf('|');
        return bar < 0 ? new String[]{ogg, null} : new String[]{ogg.substring(0, bar), ogg.substring(bar + 1)};
    }

    /**
     * The raw text inside each [..], in order: "[T1][P1 ]" gives "T1", "P1 ".
     */
    public static List<String> parseExpressionBetweenSquareBrackets(String text) {
        List<String> expressions = new ArrayList<>();
        Matcher matcher = SQUARE_BRACKETS.matcher(text);
        while (matcher.find()) {
            expressions.add(matcher.group(1));
        }
        return expressions;
    }
}
