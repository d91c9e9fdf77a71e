/*
 * Holds the string parts of a fun request body, each null when absent; FunDTO extends it and
 * URIFunDTO carries it as its body.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunBodyDTO {

    private String component;
    private String p;
    private String input;
    private String sg;
    private String ss;
    private String g;
    private String cro;
    private String notify;

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    /**
     * Under Jackson's default naming, upper-case accessors such as getINPUT, getSG and getCRO map
     * to lower-case properties like input, sg and cro; turning on standard bean naming would
     * change those JSON names.
     */
    public String getINPUT() {
        return input;
    }

    public void setINPUT(String input) {
        this.input = input;
    }

    public String getSG() {
        return sg;
    }

    public void setSG(String sg) {
        this.sg = sg;
    }

    public String getSS() {
        return ss;
    }

    public void setSS(String ss) {
        this.ss = ss;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getCRO() {
        return cro;
    }

    public void setCRO(String cro) {
        this.cro = cro;
    }

    public String getNOTIFY() {
        return notify;
    }

    public void setNOTIFY(String notify) {
        this.notify = notify;
    }
}
