/*
 * Checks that Fun.fromString parses a fun and that toString prints it back in a fixed order. It
 * also checks the message keys for unbalanced brackets, and that RegexManager keeps nested
 * brackets when it splits key-value pairs.
 */
package com.telbetix.kokos.sdk.fun;

import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.exception.LocalizableException;
import com.telbetix.kokos.sdk.util.lang.UtilMessage;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FunTest {

    @Test
    void parsesAFunAndPrintsItBackCanonically() {
        String inner = "F(EXB;PGM1;) 1(;PGM;PGM1) INPUT(ENTRY(A(1) B(2) ))";
        // The input has leading spaces, sections out of order, object 1 given last, a four-part
        // object 3, and a whole fun nested inside INPUT.
        Fun fun = Fun.fromString("  F(FBK;KS_194_04B;ONE.SHT)  3(CN;COL;X;Y) SS(s) INPUT(FUN(" + inner + ") DLY(5)) 1(T;P;)");

        assertEquals("FBK", fun.getComponent());
        assertEquals("KS_194_04B", fun.getService());
        assertEquals("ONE.SHT", fun.getFunction());
        assertEquals("T", fun.getObj1().getT());
        assertTrue(fun.getObj2().isEmpty());
        // Parts after the second stay together as the K, so 3(CN;COL;X;Y) gives X;Y.
        assertEquals("X;Y", fun.getObj3().getK());
        // With no P section, getP is expected to be empty rather than null.
        assertEquals("", fun.getP());
        assertEquals(inner, RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT()).get("FUN"));
        // The canonical form puts F first, then objects by number, then INPUT, then SS. Parsing
        // the canonical text again must print the same text.
        String canonical = "F(FBK;KS_194_04B;ONE.SHT) 1(T;P;) 3(CN;COL;X;Y) INPUT(FUN(" + inner + ") DLY(5)) SS(s)";
        assertEquals(canonical, fun.toString());
        assertEquals(canonical, Fun.fromString(canonical).toString());
    }

    @Test
    void refusesUnbalancedBrackets() {
        LocalizableException unclosed = assertThrows(LocalizableException.class, () -> Fun.fromString("F(EXB;S;F) INPUT(A(1)"));
        assertEquals(UtilMessage.UNBALANCED_BRACKETS_UNCLOSED, unclosed.getMessageKey());
        // A surplus closing bracket after F(...) is reported under a different key than a bracket
        // left open.
        LocalizableException closing = assertThrows(LocalizableException.class, () -> Fun.fromString("F(EXB;S;F)) INPUT(A)"));
        assertEquals(UtilMessage.UNBALANCED_BRACKETS_TOO_MANY_CLOSING, closing.getMessageKey());
    }

    @Test
    void keyValuesKeepNestedBrackets() {
        Map<String, String> pairs = RegexManager.parseKeyValueBetweenBrackets("Fun(F(TRE;KS_194_06;MAT.STA) INPUT(Fun(a) Con(b)))Con(c d) Timeout()");
        // Values keep inner brackets whole, a key may follow a closing bracket with no space
        // between them, and Timeout() gives an empty string.
        assertEquals(Map.of("Fun", "F(TRE;KS_194_06;MAT.STA) INPUT(Fun(a) Con(b))", "Con", "c d", "Timeout", ""), pairs);
        // A null input yields an empty map.
        assertTrue(RegexManager.parseKeyValueBetweenBrackets(null).isEmpty());
    }
}
