/*
 * Plain holder of the legacy column and cell attributes, with one getter and one setter per field
 * and no checks or conversions. Only the two separators start with values. The strings and maps
 * start null and the two booleans start false, so a consumer must handle each field left unset.
 */
package com.telbetix.kokos.sdk.util.legacy;

import java.util.Map;

/**
 * Legacy column and cell attributes read by LegacyTelbetixCellConverter.
 */
public class LegacyTelbetixCellConverterArgs {

    /**
     * Object class TTPP, optionally |value; may hold [column] placeholders.
     */
    private String ogg;
    /**
     * Column name to value, for [column] placeholders.
     */
    private Map<String, String> referenceCellValues;
    private String io;
    private String icon;
    private String exec;
    private String tooltip;
    private Map<String, String> referenceStyle;
    private String referenceStyleName;
    /**
     * Length: integers[;decimals].
     */
    private String lun;
    private String srcFun;
    private String map;
    /**
     * The defaults fit dot-grouped, comma-decimal numbers such as 1.234,56; set both separators
     * when the source uses another style.
     */
    private String groupingSeparator = ".";
    private String decimalSeparator = ",";
    private String cmp;
    private String leaf;
    private boolean cellMFlag;
    private boolean forceEditable;
    private String tfk;
    private String pfk;
    private String fmt;
    private String state;
    /**
     * Extension property(value) pairs; may hold [column] placeholders.
     */
    private String ext;

    /**
     * Returns ogg exactly as set. This class substitutes no [column] placeholders, so whoever
     * reads both fields must apply the values in referenceCellValues.
     */
    public String getOgg() {
        return ogg;
    }

    public void setOgg(String ogg) {
        this.ogg = ogg;
    }

    public Map<String, String> getReferenceCellValues() {
        return referenceCellValues;
    }

    /**
     * Keeps the map passed in rather than a copy, so later changes the caller makes to it show
     * through getReferenceCellValues.
     */
    public void setReferenceCellValues(Map<String, String> referenceCellValues) {
        this.referenceCellValues = referenceCellValues;
    }

    public String getIo() {
        return io;
    }

    public void setIo(String io) {
        this.io = io;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExec() {
        return exec;
    }

    public void setExec(String exec) {
        this.exec = exec;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public Map<String, String> getReferenceStyle() {
        return referenceStyle;
    }

    /**
     * Stores the caller's map as it is, like setReferenceCellValues.
     */
    public void setReferenceStyle(Map<String, String> referenceStyle) {
        this.referenceStyle = referenceStyle;
    }

    public String getReferenceStyleName() {
        return referenceStyleName;
    }

    public void setReferenceStyleName(String referenceStyleName) {
        this.referenceStyleName = referenceStyleName;
    }

    /**
     * Returns the raw string, for example 7;2 for seven integer digits and two decimals, without
     * splitting or validating it.
     */
    public String getLun() {
        return lun;
    }

    public void setLun(String lun) {
        this.lun = lun;
    }

    public String getSrcFun() {
        return srcFun;
    }

    public void setSrcFun(String srcFun) {
        this.srcFun = srcFun;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getGroupingSeparator() {
        return groupingSeparator;
    }

    public void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public String getCmp() {
        return cmp;
    }

    public void setCmp(String cmp) {
        this.cmp = cmp;
    }

    public String getLeaf() {
        return leaf;
    }

    public void setLeaf(String leaf) {
        this.leaf = leaf;
    }

    /**
     * This is the only getter here with a has prefix; search for this name, not isCellMFlag, to
     * find the readers of the flag.
     */
    public boolean hasCellMFlag() {
        return cellMFlag;
    }

    public void setCellMFlag(boolean cellMFlag) {
        this.cellMFlag = cellMFlag;
    }

    public boolean isForceEditable() {
        return forceEditable;
    }

    public void setForceEditable(boolean forceEditable) {
        this.forceEditable = forceEditable;
    }

    public String getTfk() {
        return tfk;
    }

    public void setTfk(String tfk) {
        this.tfk = tfk;
    }

    public String getPfk() {
        return pfk;
    }

    public void setPfk(String pfk) {
        this.pfk = pfk;
    }

    public String getFmt() {
        return fmt;
    }

    public void setFmt(String fmt) {
        this.fmt = fmt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns ext unresolved. LegacyTelbetixCellConverterExtension.resolveExtension is what copies
     * such pairs onto a cell, and this class fills in no [column] placeholders before that.
     */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
