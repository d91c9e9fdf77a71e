/*
 * Converts between fun strings and a mutable holder of their parts. fromString gets bracketed
 * sections by key from RegexManager, splits the F head into component, service and function, and
 * splits each numbered section into a FunObject; sections under other keys are dropped. builder
 * and the with-methods change the same instance and return it for chaining. toString writes the
 * parts back in a fixed order and skips the empty ones. Every field starts as an empty string or
 * an empty FunObject, so a fun with missing parts never holds null unless a setter stores one.
 */
package com.telbetix.kokos.sdk.fun;

import com.telbetix.kokos.sdk.util.RegexManager;

import java.util.Map;

/**
 * A fun: {@code F(component;service;function) 1(T;P;K) ... 6(T;P;K) P(..) INPUT(..) SG(..) SS(..) G(..) CRO(..) NOTIFY(..)}.
 * Missing parts are empty strings and missing objects empty {@link FunObject}s.
 */
public class Fun {

    private String component = "";
    private String service = "";
    private String function = "";
    private FunObject obj1 = new FunObject();
    private FunObject obj2 = new FunObject();
    private FunObject obj3 = new FunObject();
    private FunObject obj4 = new FunObject();
    private FunObject obj5 = new FunObject();
    private FunObject obj6 = new FunObject();
    private String p = "";
    private String input = "";
    private String sg = "";
    private String ss = "";
    private String g = "";
    private String cro = "";
    private String notify = "";

    /**
     * Parses a fun string; each value runs to its matching bracket, so funs nest inside INPUT.
     * Unbalanced brackets throw {@link com.telbetix.kokos.sdk.util.exception.LocalizableException}.
     */
    public static Fun fromString(String text) {
        Map<String, String> parts = RegexManager.parseKeyValueBetweenBrackets(text);
        Fun fun = new Fun();
        // A limit of 3 keeps extra semicolons in the function: "A;B;C;D" gives component A,
        // service B and function "C;D". With no F section the default "" splits to [""], so all
        // three parts end up empty.
        String[] head = parts.getOrDefault("F", "").split(";", 3);
        fun.component = head[0];
        fun.service = head.length > 1 ? head[1] : "";
        fun.function = head.length > 2 ? head[2] : "";
        // Absent numbered sections come back as null from the map, and toObject turns them into
        // empty objects, so no obj field is null after parsing.
        fun.obj1 = toObject(parts.get("1"));
        fun.obj2 = toObject(parts.get("2"));
        fun.obj3 = toObject(parts.get("3"));
        fun.obj4 = toObject(parts.get("4"));
        fun.obj5 = toObject(parts.get("5"));
        fun.obj6 = toObject(parts.get("6"));
        fun.p = parts.getOrDefault("P", "");
        fun.input = parts.getOrDefault("INPUT", "");
        fun.sg = parts.getOrDefault("SG", "");
        fun.ss = parts.getOrDefault("SS", "");
        fun.g = parts.getOrDefault("G", "");
        fun.cro = parts.getOrDefault("CRO", "");
        fun.notify = parts.getOrDefault("NOTIFY", "");
        return fun;
    }

    /**
     * Splits "T;P;K" the same way as the head: "X;Y" gives T=X, P=Y, K="", and "A;B;C;D" keeps
     * "C;D" as K. An empty string gives an object whose three parts are all "", which isEmpty
     * reports as empty.
     */
    private static FunObject toObject(String canonical) {
        if (canonical == null) {
            return new FunObject();
        }
        String[] args = canonical.split(";", 3);
        return new FunObject(args[0], args.length > 1 ? args[1] : "", args.length > 2 ? args[2] : "");
    }

    /**
     * Returns a new, unshared instance; the with-methods then change it in place.
     */
    public static Fun builder() {
        return new Fun();
    }

    public Fun withComponent(String component) {
        this.component = component;
        return this;
    }

    public Fun withService(String service) {
        this.service = service;
        return this;
    }

    public Fun withFunction(String function) {
        this.function = function;
        return this;
    }

    public Fun withINPUT(String input) {
        this.input = input;
        return this;
    }

    /**
     * The canonical form: the head, the non-empty objects in order, then the non-empty sections in
     * the order P, INPUT, SG, SS, G, CRO, NOTIFY, one space apart.
     */
    @Override
    public String toString() {
        // orEmpty is needed because the setters accept null. With all three parts empty the head
        // is "F(;;)", and the head is always written.
        StringBuilder text = new StringBuilder("F(").append(orEmpty(component)).append(';').append(orEmpty(service))
                .append(';').append(orEmpty(function)).append(')');
        // Objects are labelled by position, not renumbered. If only obj3 is set, the output is
        // "F(..) 3(T;P;K)" and positions 1 and 2 are left out.
        FunObject[] objects = {obj1, obj2, obj3, obj4, obj5, obj6};
        for (int i = 0; i < objects.length; i++) {
            // The null check covers objects stored through setObjN(null).
            if (objects[i] != null && !objects[i].isEmpty()) {
                text.append(' ').append(i + 1).append('(').append(objects[i].getCanonicalForm()).append(')');
            }
        }
        // Sections are always written in this order, whatever order they had in the source text,
        // and empty ones are skipped. For example, component EXB, service S, function F, obj1
        // (;PGM;X) and INPUT "A(1)" print as "F(EXB;S;F) 1(;PGM;X) INPUT(A(1))". A parsed "P()" is
        // therefore not written back.
        String[][] sections = {{"P", p}, {"INPUT", input}, {"SG", sg}, {"SS", ss}, {"G", g}, {"CRO", cro}, {"NOTIFY", notify}};
        for (String[] section : sections) {
            if (section[1] != null && !section[1].isEmpty()) {
                text.append(' ').append(section[0]).append('(').append(section[1]).append(')');
            }
        }
        return text.toString();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public FunObject getObj1() {
        return obj1;
    }

    public void setObj1(FunObject obj1) {
        this.obj1 = obj1;
    }

    public FunObject getObj2() {
        return obj2;
    }

    public void setObj2(FunObject obj2) {
        this.obj2 = obj2;
    }

    public FunObject getObj3() {
        return obj3;
    }

    public void setObj3(FunObject obj3) {
        this.obj3 = obj3;
    }

    public FunObject getObj4() {
        return obj4;
    }

    public void setObj4(FunObject obj4) {
        this.obj4 = obj4;
    }

    public FunObject getObj5() {
        return obj5;
    }

    public void setObj5(FunObject obj5) {
        this.obj5 = obj5;
    }

    public FunObject getObj6() {
        return obj6;
    }

    public void setObj6(FunObject obj6) {
        this.obj6 = obj6;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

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
