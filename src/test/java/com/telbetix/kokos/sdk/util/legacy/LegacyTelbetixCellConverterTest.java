/*
 * Converts legacy cell strings into a TelbetixDataCell through
 * LegacyTelbetixCellConverter.convert, which picks the conversion by the ogg code in the args. The
 * tests cover buttons, dates, times, timestamps, colours, bars, images, icons and numbers. They
 * also cover dynamic args that take values from other cells of the row through bracketed names.
 */
package com.telbetix.kokos.sdk.util.legacy;

import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LegacyTelbetixCellConverterTest {

    private static LegacyTelbetixCellConverterArgs args(String ogg) {
        LegacyTelbetixCellConverterArgs args = new LegacyTelbetixCellConverterArgs();
        args.setOgg(ogg);
        return args;
    }

    private static TelbetixDataCell convert(String value, String ogg) throws Exception {
        // The second argument is null for all conversions built through this helper.
        return LegacyTelbetixCellConverter.convert(value, null, args(ogg));
    }

    @Test
    void convertsButtonsInBothForms() throws Exception {
        // In the semicolon form, the first three parts make the icon, the fourth is the title in
        // data and the fifth is the fun. The value is left empty.
        TelbetixDataCell legacy = convert("VO;COD_VER;000004;Delete;F(EXB;S;F)", "J4BTN");
        assertEquals("VO;COD_VER;000004", legacy.getIcon());
        assertEquals("F(EXB;S;F)", legacy.getFun());
        assertEquals("Delete", legacy.getData().get("title"));
        assertEquals("", legacy.getValue());

        // In the bracketed form, M gives the icon, E the fun, H the BtnTit hint, T the value and S
        // the style name.
        TelbetixDataCell pairs = convert("M(mi) E(F(A;B;C)) H(Hint) T(Text) S(Bold)", "J4BTN");
        assertEquals("mi", pairs.getIcon());
        assertEquals("F(A;B;C)", pairs.getFun());
        assertEquals("Hint", pairs.getData().get("BtnTit"));
        assertEquals("Text", pairs.getValue());
        assertEquals("Bold", pairs.getStyleName());
    }

    @Test
    void convertsDatesTimesAndTimestamps() throws Exception {
        assertEquals("2024-01-31", convert("20240131", "D8YYMD").getValue());
        // D8DMY reads day, month and two-digit year, so 31/01/24 also gives 2024-01-31.
        assertEquals("2024-01-31", convert("31/01/24", "D8DMY").getValue());
        assertEquals("", convert("00000000", "D8YYMD").getValue());
        // A five-digit time is padded on the left, so 93000 gives 09:30:00, and a blank time gives
        // 00:00:00.
        assertEquals("09:30:00", convert("93000", "I12").getValue());
        assertEquals("00:00:00", convert(" ", "I13").getValue());
        // The twenty digits are split into date, time and six fractional digits, joined as
        // 2024-01-31-23.59.59.123456.
        assertEquals("2024-01-31-23.59.59.123456", convert("20240131235959123456", "I32").getValue());
    }

    @Test
    void convertsColoursBarsImagesAndIcons() throws Exception {
        // J1COL reads the three digits after each of R, G and B as a number, so 012 appears as 12
        // in the rgb text.
        assertEquals("rgb(12, 255, 7)", convert("R012G255B007", "J1COL").getData().get("initialValue"));
        // Entries are split on backslashes. Each gives a colour, kept with its leading zeros, and
        // a comma-decimal width, so 12,50 becomes 12.50%. The malformed third entry, bad, is left
        // out.
        List<?> bars = (List<?>) convert("R255G000B000;12,50\\R000G255B000;87,50\\bad", "J4BAR").getData().get("data");
        assertEquals(List.of(Map.of("shape", "bar", "height", "100%", "color", "rgb(255,000,000)", "width", "12.50%"),
                Map.of("shape", "bar", "height", "100%", "color", "rgb(000,255,000)", "width", "87.50%")), bars);
        // The parts give the type, the P of the object, the URL as value, and the badge.
        TelbetixDataCell image = convert("J1;URL;http://host/a.png;3", "J4IMG");
        assertEquals("IMG", image.getShape());
        assertEquals("URL", image.getObj().getP());
        assertEquals("http://host/a.png", image.getValue());
        assertEquals("3", image.getData().get("Badge"));
        assertEquals("ICO", convert("VO;COD_VER;1", "J4ICO").getShape());
    }

    @Test
    void convertsNumbersDynamicAttributesStylesAndExtensions() throws Exception {
        LegacyTelbetixCellConverterArgs number = args("NRP");
        number.setLun("7;2");
        // The value has a dot grouping thousands, a decimal comma and a trailing minus, giving
        // -1234.5. Lun 7;2 sets integers 7 and decimals 2 and adds no maxLength.
        TelbetixDataCell amount = LegacyTelbetixCellConverter.convert(" 1.234,5-", null, number);
        assertEquals("-1234.5", amount.getValue());
        assertEquals(7, amount.getData().get("integers"));
        assertEquals(2, amount.getData().get("decimals"));
        assertFalse(amount.getData().containsKey("maxLength"));

        // The ogg names the TYPE reference value in brackets. The text after | is expected as the
        // value, with the original input moved to the decode.
        LegacyTelbetixCellConverterArgs dynamic = args("[TYPE]|fixed");
        dynamic.setReferenceCellValues(Map.of("TYPE", "CNCOL", "IO", "O", "ICON", "VO;COD_VER;9"));
        // The IO reference is written with a trailing space inside the brackets, yet it still
        // resolves to O, which is expected to make the cell not editable.
        dynamic.setIo("[IO ]");
        // The extension overrides the shape with BTN and the icon with the ICON reference value.
        dynamic.setExt("shape(BTN) icon([ICON])");
        dynamic.setReferenceStyle(LegacyGCellDictionary.createReferenceStyle("310A1"));
        dynamic.setTfk("CN");
        dynamic.setPfk("COL");
        TelbetixDataCell cell = LegacyTelbetixCellConverter.convert("original", null, dynamic);
        assertEquals("CN", cell.getObj().getT());
        assertEquals("fixed", cell.getValue());
        assertEquals("original", cell.getDecode());
        assertFalse(cell.getEditable());
        assertEquals("BTN", cell.getShape());
        assertEquals("VO;COD_VER;9", cell.getIcon());
        // With a dynamic TYPE, the cell is expected to get this fixed fun with placeholders in
        // brackets.
        assertEquals("F(EXD;B£_AUTOC;DYN.SRC) 1(OG;;[T1][P1]) 2(CN;COL;[K1])", cell.getFun());
        // The reference style created from its code is expected to yield exactly these two style
        // attributes.
        assertEquals(Map.of("FontColor", "R192G057B043", "FontBold", "Yes"), cell.getStyleAttributes());
        assertTrue(LegacyGCellDictionary.isStaticStyle("31031"));
        assertFalse(LegacyGCellDictionary.isStaticStyle("31Z01"));
        // An unknown ogg code leaves the shape null instead of failing.
        assertNull(convert("x", "ZZ").getShape());
    }
}
