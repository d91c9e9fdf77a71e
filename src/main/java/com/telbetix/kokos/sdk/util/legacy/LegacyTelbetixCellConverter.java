/*
 * Builds a TelbetixDataCell from a legacy cell value and the column settings in
 * LegacyTelbetixCellConverterArgs. convert first fills bracketed placeholders in the ogg, io, cmp
 * and ext attributes from reference cell values. It then sets the common builder attributes and
 * switches on the PrimitiveEntity named by type plus parameter, reformatting the value through the
 * private handlers. Later steps overwrite earlier builder settings, so the order of calls decides
 * which shape, fun and editable flag win. The extension is applied to the cell after it is built.
 */
package com.telbetix.kokos.sdk.util.legacy;

import com.telbetix.kokos.sdk.model.data.PrimitiveEntity;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.util.FunBuilder;
import com.telbetix.kokos.sdk.util.FunHelper;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyTelbetixCellConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(LegacyTelbetixCellConverter.class.getName());

    private static final String yyyy_MM_dd_FORMAT = "yyyy-MM-dd";
    private static final String HH_mm_ss_FORMAT = "HH:mm:ss";
    private static final String HH_mm_FORMAT = "HH:mm";
    /**
     * These input patterns match the entity names. handleDates reformats to yyyy-MM-dd, and
     * handleTimes to HH:mm:ss or HH:mm.
     */
    private static final String D8YYMD_FORMAT = "yyyyMMdd";
    private static final String D8YMD_FORMAT = "yyMMdd";
    private static final String D8DMY_FORMAT = "ddMMyy";
    private static final String D8DMYY_FORMAT = "ddMMyyyy";
    private static final String I12_FORMAT = "HHmmss";
    private static final String I13_FORMAT = "HHmm";

    /**
     * Group 1 is three ';'-separated tokens with no spaces or parentheses (the icon), group 2 is
     * the title up to the next ';', and the optional group 3 is the rest (the fun). DOTALL lets
     * that rest span lines.
     */
    private static final Pattern J4BTN_LEGACY_PROTOCOL_PATTERN = Pattern.compile("^([^;()\\s]+;[^;()\\s]+;[^;()\\s]+);([^;]+)(?:;(.*))?$", Pattern.DOTALL);
    /**
     * Each channel accepts 0 to 255 with optional leading zeros, so "R255G000B010" gives 255, 0
     * and 10.
     */
    private static final Pattern J1COL_PATTERN = Pattern.compile("R(0{0,2}[0-9]{1,2}|1[0-9]{2}|2[0-4][0-9]|25[0-5])G(0{0,2}[0-9]{1,2}|1[0-9]{2}|2[0-4][0-9]|25[0-5])B(0{0,2}[0-9]{1,2}|1[0-9]{2}|2[0-4][0-9]|25[0-5])");
    /**
     * Three or four ';'-separated fields: groups 1 and 2 become type and parameter, group 3 the
     * value, and group 5 the optional badge.
     */
    private static final Pattern OBJECT_INTO_K_PATTERN = Pattern.compile("^([^;]*);([^;]*);([^;]*)(;([^;]*))?$");
    /**
     * A bar segment is a three-digit RGB value, then ';' and a width of up to three digits with an
     * optional comma and two decimals, such as "R010G020B030;45,50".
     */
    private static final Pattern J4BAR_PATTERN = Pattern.compile("R(\\d{3})G(\\d{3})B(\\d{3});(\\d{1,3}(,\\d{2})?)");

    public static TelbetixDataCell convert(String legacyValue,
                                        String legacyValueOverride,
                                        final LegacyTelbetixCellConverterArgs args) throws Exception {

        final var builder = TelbetixDataCellBuilder.builder();


        // Null becomes "", so the isBlank calls and matchers below never see null.
        legacyValue = legacyValue != null ? legacyValue : "";

        String type = "";
        String parameter = "";

        if (args.getOgg() != null) {
            String resolvedOgg = resolveDynamicAttribute(args.getOgg(), args.getReferenceCellValues());
            // ogg has the form "typeParam|value", and a limit of -1 keeps empty parts. For
            // example, "NRVE|12" gives type "NR", parameter "VE" and value "12".
            var ogg = resolvedOgg.equals("|") ? new String[]{"", ""} : resolvedOgg.split("\\|", -1);
            type = ogg[0].length() > 1 ? ogg[0].substring(0, 2) : ogg[0]; // xx
            parameter = ogg[0].length() > 2 ? ogg[0].substring(2) : ""; // yy
            // When a value part exists, it replaces the cell value, and the original value becomes
            // the decode override.
            if (ogg.length>1) {
                legacyValueOverride = legacyValue;
                legacyValue = ogg[1]; // -- wwww
            }
        }

        // NB this dynamic attribute can represent either an IO ( input / output ) or a CMP ( shape ) of a pseudo static column
        String resolvedIo = resolveDynamicAttribute(args.getIo(), args.getReferenceCellValues());
        var io = LegacyTelbetixColumnConverter.LegacyTelbetixColumnIO.fromLegacyCode(resolvedIo);

        // editable and shape stay null when no io is returned for the resolved code.
        Boolean editable = io!=null? io.isEditable(): null;

        String shape = null;
        if ( io != null && io.getShape() !=null ) {
            shape = io.getShape();
        }

        // These are defaults. Entity handlers and later branches may replace the value, shape,
        // icon, fun and editable flag.
        builder.obj(type, parameter).value(legacyValue).decode(legacyValueOverride).shape(shape).icon(args.getIcon()).fun(args.getExec()).editable(editable);

        // Case-insensitive; any tooltip other than yes or no leaves the setting untouched.
        if (args.getTooltip() != null && args.getTooltip().equalsIgnoreCase("yes")) {
            builder.tooltip(true);
        } else if (args.getTooltip() != null && args.getTooltip().equalsIgnoreCase("no")) {
            builder.tooltip(false);
        }

        builder.styleAttributes(args.getReferenceStyle());
        builder.styleName(args.getReferenceStyleName());

        Integer integers = null;
        Integer decimals = null;

        // "9;2" gives 9 integers and 2 decimals, and "9" gives 9 integers. A non-numeric part
        // throws NumberFormatException out of convert. type holds only two characters, so every
        // NR* entity skips maxLength.
        if (args.getLun() != null && !args.getLun().isBlank()) {
            if(args.getLun().contains(";")) {
                var lunParts = args.getLun().split(";");
                integers = Integer.parseInt(lunParts[0]);
                if(lunParts.length>1) {
                    decimals = Integer.parseInt(lunParts[1]);
                }
            } else {
                integers = Integer.parseInt(args.getLun());
            }
            builder.dataAttribute("size", integers);
            if (!type.equals("NR")) {
                builder.dataAttribute("maxLength", integers);
            }
        }

        builder.srcFun(args.getSrcFun());
        builder.map(args.getMap());

        // A null entity means no type-specific handling, and the defaults above stand.
        var entity = PrimitiveEntity.fromEntityClass(type + parameter);
        if(entity != null) {
            switch (entity) {
                case BUTTON:
                    String icon  = null;
                    String fun   = null;
                    String title = null;
                    var matcher = J4BTN_LEGACY_PROTOCOL_PATTERN.matcher(legacyValue);
                    if ( matcher.matches() ) {
                        icon  = matcher.group(1);
                        title = matcher.group(2);
                        if ( matcher.group(3) != null ) {
                            fun = matcher.group(3);
                        }
                        builder.value("");
                    } else {
                        var attributes = RegexManager.parseKeyValueBetweenBrackets(legacyValue);
                        icon    = attributes.get("I") != null? attributes.get("I") : attributes.get("M");
                        fun     = attributes.get("E");
                        title   = attributes.get("H");
                        builder.value(attributes.get("T") != null? attributes.get("T") : "");
                        builder.styleName(attributes.get("S"));
                    }
                    // The title is stored under two attribute names, and fun and icon replace the
                    // ones set from args.
                    builder.dataAttribute("title", title);
                    builder.dataAttribute("BtnTit", title);
                    builder.fun(fun);
                    builder.icon(icon);
                    break;
                case D8YYMD:
                    handleDates(legacyValue, D8YYMD_FORMAT, builder);
                    break;
                case D8YMD:
                    handleDates(legacyValue, D8YMD_FORMAT, builder);
                    break;
                case D8DMY:
                    handleDates(legacyValue, D8DMY_FORMAT, builder);
                    break;
                case D8DMYY:
                    handleDates(legacyValue, D8DMYY_FORMAT, builder);
                    break;
                // These entity types show no value.
                case I11:
                case I14:
                case I1H:
                case I1M:
                    builder.value("");
                    break;
                case I12:
                    handleTimes(legacyValue, I12_FORMAT, HH_mm_ss_FORMAT, builder);
                    break;
                case I13:
                    handleTimes(legacyValue, I13_FORMAT, HH_mm_FORMAT, builder);
                    break;
                case I32:
                    handleTimestamps(legacyValue, builder);
                    break;
                case J1COL:
                    // A value that does not match falls back to rgb(0, 0, 0).
                    var colorMatcher = J1COL_PATTERN.matcher(legacyValue);
                    int red   = 0;
                    int green = 0;
                    int blue  = 0;
                    if (colorMatcher.matches()) {
                        red   = Integer.parseInt(colorMatcher.group(1));
                        green = Integer.parseInt(colorMatcher.group(2));
                        blue  = Integer.parseInt(colorMatcher.group(3));
                    }
                    builder.dataAttribute("initialValue", String.format("rgb(%d, %d, %d)",red, green, blue));
                    break;
                case J4PGB:
                    // The raw value becomes both the progress value and its label, so "40" gives
                    // the label "40%".
                    builder.dataAttribute("label", legacyValue + "%");
                    builder.dataAttribute("value", legacyValue);
                    break;
                case J4ICO:
                    // The shape is set before parsing, and a matching value also replaces the obj
                    // type and parameter.
                    builder.shape("ICO");
                    handleImageOrIcon(legacyValue, builder);
                    break;
                case J4BAR:
                    handleBar(legacyValue, builder);
                    break;
                case J4IMG:
                    builder.shape("IMG");
                    handleImageOrIcon(legacyValue, builder);
                    break;
                case NR:
                case NRP:
                case NRQ:
                case NRVE:
                case NRVV:
                case NRVL:
                    handleNumbers(legacyValue, args, builder, integers, decimals);
                    break;
            }
        }

        // A non-blank cmp wins over any shape set above and is upper-cased. Without one, "LBL" is
        // used when RegexManager.getObjectizedColumn gives a second element for ogg.
        if (args.getCmp() != null && !args.getCmp().isBlank()) {
            String resolvedCmp = resolveDynamicAttribute(args.getCmp(), args.getReferenceCellValues());
            builder.shape(resolvedCmp.toUpperCase());
        } else if (args.getOgg() != null && RegexManager.getObjectizedColumn(args.getOgg())[1] != null) {
            builder.shape("LBL");
        }

        if (args.getLeaf() != null && args.getLeaf().equalsIgnoreCase("noselect")) {
            builder.disabled(true);
        }

        // The M flag overrides the editable value that came from io or J4BAR.
        if (args.hasCellMFlag()) {
            builder.editable(args.isForceEditable());
            builder.hasMCell(args.hasCellMFlag());
        }

        // A tfk of "FUN" means pfk is the fun itself. Any other tfk builds a
        // FunHelper.AUTOC_DYN_SEARCH fun from tfk and pfk.
        if(args.getTfk()!=null && args.getPfk()!=null && args.getTfk().equalsIgnoreCase("FUN")) {
            builder.fun(args.getPfk());
        } else if ( args.getTfk()!=null && args.getPfk()!=null ) {
            builder.fun( FunBuilder.buildAsString( FunHelper.AUTOC_DYN_SEARCH, String.join( ";","OG","", "[T1][P1]" ), args.getTfk(), args.getPfk(),"[K1]" ) );
        }

        if (args.getFmt() != null) {
            builder.fmt(args.getFmt());
        }

        if (args.getState() != null) {
            builder.state(args.getState());
        }

        var cell = builder.build();

        // The extension runs on the built cell, so it sees every setting made above.
        if (args.getExt() != null) {
            String resolvedExt = resolveDynamicAttribute(args.getExt(), args.getReferenceCellValues());
            LegacyTelbetixCellConverterExtension.resolveExtension(cell, resolvedExt);
        }
        return cell;
    }

    private static void handleDates(String legacyValue, String format, TelbetixDataCellBuilder builder) {
        // A blank value keeps the builder's earlier value. Trailing whitespace and slashes are
        // removed, so a slash-separated date parses with the compact pattern.
        if (!legacyValue.isBlank()) {
            try {
                LocalDate date = LocalDate.parse(
                        legacyValue.stripTrailing().replace("/", ""),
                        DateTimeFormatter.ofPattern(format)
                );
                builder.value(date.format(DateTimeFormatter.ofPattern(yyyy_MM_dd_FORMAT)));
            } catch (Exception e) {
                // When parsing fails, values starting with '0' are cleared and other values are
                // kept raw.
                if (legacyValue.startsWith("0") || legacyValue.isBlank()) {
                    builder.value("");
                } else {
                    builder.value(legacyValue);
                }
            }
        }
    }

    private static void handleTimes(String legacyValue, String inputFormat, String outputFormat, TelbetixDataCellBuilder builder) {
        if (!legacyValue.isBlank()) {
            // Spaces become zeros and short values are left-padded, so "930" with HHmm becomes
            // "0930" and then "09:30". Values longer than the pattern are kept unchanged.
            legacyValue = legacyValue.replaceAll(" ", "0");
            if (legacyValue.length() > inputFormat.length()) {
                builder.value(legacyValue);
            } else {
                legacyValue = "0".repeat(inputFormat.length() - legacyValue.length()) + legacyValue;
                try {
                    LocalTime time = LocalTime.parse(legacyValue, DateTimeFormatter.ofPattern(inputFormat));
                    builder.value(time.format(DateTimeFormatter.ofPattern(outputFormat)));
                } catch (Exception e) {
                    LOGGER.error("Unable to parse Timestamp object {}", legacyValue, e);
                    builder.value(legacyValue);
                }
            }
        } else {
            // A blank value always gives "00:00:00", even for the HHmm type.
            builder.value("00:00:00");
        }
    }

    private static void handleTimestamps(String legacyValue, TelbetixDataCellBuilder builder) {
        // Exactly twenty characters are split 4-2-2-2-2-2-6 into year, month, day, hour, minute,
        // second and fraction without validation. Other lengths are kept unchanged.
        if (!legacyValue.isBlank() && legacyValue.length() == 20) {
            String year         = legacyValue.substring(0, 4);
            String month        = legacyValue.substring(4, 6);
            String day          = legacyValue.substring(6, 8);
            String hour         = legacyValue.substring(8, 10);
            String minute       = legacyValue.substring(10, 12);
            String second       = legacyValue.substring(12, 14);
            String microseconds = legacyValue.substring(14);
            // Format timestamp as YYYY-MM-DD-HH.mm.ss.SSSSSS
            builder.value(String.format("%s-%s-%s-%s.%s.%s.%s", year, month, day, hour, minute, second, microseconds));
        } else {
            builder.value(legacyValue);
        }
    }

    private static void handleNumbers(String legacyValue,
                                      LegacyTelbetixCellConverterArgs args,
                                      TelbetixDataCellBuilder builder,
                                      Integer integers,
                                      Integer decimals) {
        if (!legacyValue.isBlank()) {
            legacyValue = legacyValue.trim();
            // A trailing minus moves to the front. With grouping "." and decimal ",", "1.234,5-"
            // becomes "-1.234,5", then "-1234,5" and finally "-1234.5".
            if (!legacyValue.isEmpty() && legacyValue.charAt(legacyValue.length() - 1) == '-') {
                legacyValue = "-" + legacyValue.substring(0, legacyValue.length() - 1);
            }
            try {
                String number = legacyValue.replace(args.getGroupingSeparator(), "")
                        .replace(args.getDecimalSeparator(), ".");
                builder.value(number);
            } catch (Exception e) {
                LOGGER.error("Unable to parse Number object {}", legacyValue, e);
                builder.value("");
            }
            // integers and decimals are added only for non-blank values.
            if (integers != null) {
                builder.dataAttribute("integers", integers);
            }
            if (decimals != null) {
                builder.dataAttribute("decimals", decimals);
            }
        }
    }

    private static void handleImageOrIcon(String legacyValue, TelbetixDataCellBuilder builder) {
        // A value that does not match leaves the obj and value set earlier.
        var m = OBJECT_INTO_K_PATTERN.matcher(legacyValue);
        if (m.matches()) {
            builder.obj(m.group(1), m.group(2));
            builder.value(m.group(3));
            if (m.group(5) != null) {
                builder.dataAttribute("Badge", m.group(5));
            }
        }
    }

    private static void handleBar(String legacyValue, TelbetixDataCellBuilder builder) {
        // The bar is always read-only and keeps the raw string as its value. Its segments go into
        // the data map.
        builder.obj("J4", "BAR");
        builder.value(legacyValue);
        builder.editable(false);

        var data = new HashMap<String, Object>();
        data.put("size", 2);
        data.put("helperEnabled", false);
        data.put("hiddenCounter", true);
        data.put("maxLength", 2);

        // Segments are split on a single backslash, and any segment that does not match is
        // dropped. "R010G020B030;30\R040G050B060;12,5" gives two bars, 30% and 12.5% wide.
        var parts = legacyValue.split("\\\\");
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (var part : parts) {
            var m = J4BAR_PATTERN.matcher(part);
            if (m.matches()) {
                var innerData = new HashMap<String, Object>();
                innerData.put("shape", "bar");
                innerData.put("height", "100%");
                innerData.put("color", "rgb(" + m.group(1) + "," + m.group(2) + "," + m.group(3) + ")");
                innerData.put("width", m.group(4).replace(",", ".") + "%");
                resultList.add(innerData);
            }
        }
        data.put("data", resultList);

        builder.data(data);
    }

    /**
     * Each bracketed name found by RegexManager is looked up with trailing whitespace stripped.
     * Names without a reference value stay in place, and a null attribute is returned as null. For
     * example, "[COL1]" with COL1=abc gives "abc".
     */
    private static String resolveDynamicAttribute(String attribute, Map<String, String> referenceCellValues) {
        if (attribute != null && attribute.contains("[")) {
            List<String> vars = RegexManager.parseExpressionBetweenSquareBrackets(attribute);
            for (String var : vars) {
                if (referenceCellValues != null) {
                    String cellValue = referenceCellValues.get(var.stripTrailing());
                    if ( cellValue != null ) {
                        attribute = attribute.replace("["+var+"]", cellValue);
                    }
                }
            }
        }
        return attribute;
    }
}
