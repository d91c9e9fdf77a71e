/*
 * Turns legacy five-character cell style codes into style attribute maps. Each of the first four
 * characters is looked up in one dictionary of the shared values table, chosen in KEYS order.
 * isStaticStyle checks that a code fits this layout, and createReferenceStyle builds the attribute
 * name/value pairs. The table also holds entries whose names start with "*"; these map straight to
 * attribute maps and neither method reads them.
 */
package com.telbetix.kokos.sdk.util.legacy;

import java.util.HashMap;
import java.util.Map;

public final class LegacyGCellDictionary {

    private LegacyGCellDictionary() {    }

    /**
     * Order matters: character i of a code is looked up in the dictionary named KEYS[i], so
     * position 0 is FontColor, 1 FontStyle, 2 BackColor and 3 FontName.
     */
    private static final String[] KEYS = {
            "FontColor", "FontStyle", "BackColor", "FontName"
    };

    /**
     * The outer HashMap is public and mutable, but the inner maps built with Map.of and
     * Map.ofEntries cannot be changed.
     */
    public static final Map<String, Map<String, String>> values = new HashMap<>();
    static {

        values.put("FontColor", Map.of(
                "0", "R000G000B000",
                "1", "R108G122B157",
                "2", "R058G083B155",
                "3", "R192G057B043",
                "4", "R192G192B192",
                "5", "R255G255B255"
        ));

        // The values here are attribute names rather than values; createReferenceStyle sets the
        // named attribute to "Yes".
        values.put("FontStyle", Map.of(
                "1", "FontBold",
                "2", "FontItalic",
                "3", "FontULine"
        ));

        values.put("BackColor", Map.ofEntries( Map.entry("1", "R213G236B247"), Map.entry("2", "R173G219B239"),
                Map.entry("3", "R173G199B239"), Map.entry("4", "R181G174B239"), Map.entry("5", "R248G211B213"),
                Map.entry("6", "R240G166B168"), Map.entry("7", "R233G120B123"), Map.entry("8", "R255G100B104"),
                Map.entry("9", "R204G204B204"), Map.entry("A", "R255G215B000"), Map.entry("B", "R255G225B000"),
                Map.entry("C", "R255G235B000"), Map.entry("D", "R255G255B000"), Map.entry("E", "R000G255B000"),
                Map.entry("F", "R000G255B030"), Map.entry("G", "R000G255B080"), Map.entry("H", "R000G255B180")
        ));

        values.put("FontName", Map.of(
                "1", "Courier New",
                "2", "Lucida Sans",
                "3", "Arial"
        ));

        values.put("*ERROR", Map.of(
                "FontColor", "R255G255B255",
                "BackColor", "R255G000B000"
        ));

        values.put("*BOLD", Map.of(
                "FontBold", "Yes"
        ));

        values.put("*ITALIC", Map.of(
                "FontItalic", "Yes"
        ));

        values.put("*UNDERLINE", Map.of(
                "FontULine", "Yes"
        ));

    }

    public static boolean isStaticStyle(String code) {
        // A code must be exactly five characters. The fifth must be '0' or '1', and it is only
        // checked, never looked up.
        if (code == null || code.length() != 5) {
            return false;
        }

        char lastChar = code.charAt(4);
        if (lastChar != '0' && lastChar != '1') {
            return false;
        }

        for (int i = 0; i < KEYS.length; i++) {
            Map<String, String> dict = values.get(KEYS[i]);
            String character = String.valueOf(code.charAt(i));
            // A '0' is accepted at any position; later positions are still validated.
            if (character.equals("0")) {
                continue;
            }
            // Example: "3A100" passes the length and last-character checks, and '3' is found in
            // FontColor, but 'A' is missing from FontStyle, so the result is false.
            if (dict == null || !dict.containsKey(character)) {
                return false;
            }
        }

        return true;
    }

    public static Map<String, String> createReferenceStyle(String code) {
        Map<String, String> referenceStyle = new HashMap<>();
        // Only the first four characters are read, so the fifth is ignored and shorter codes give
        // an empty map.
        if (code == null || code.length() < KEYS.length) {
            return referenceStyle;
        }

        for (int i = 0; i < KEYS.length; i++) {
            String key = KEYS[i];
            String charCode = String.valueOf(code.charAt(i));

            Map<String, String> dict = values.get(key);
            // Characters missing from their dictionary are skipped. '0' exists only in FontColor,
            // so "3200x" gives FontColor R192G057B043 plus FontItalic=Yes.
            if (dict != null && dict.containsKey(charCode)) {
                if ("FontStyle".equals(key)) {
                    String fontStyleKey = dict.get(charCode);
                    referenceStyle.put(fontStyleKey, "Yes");
                } else {
                    referenceStyle.put(key, dict.get(charCode));
                }
            }
        }

        return referenceStyle;
    }

}
