/*
 * Checks Fun.fromString and toString on the text form of a FUN. Parentheses nested inside K, P and
 * INPUT must be matched by depth rather than cut at the first ')', and the text must round-trip
 * exactly. Absent sections read as empty and are left out when printed.
 */
package com.telbetix.kokos.sdk.fun;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FunTest {

    @Test
    void nestedParenthesesSurviveARoundTrip() {
        String text = "F(FBK;AUTH;AUT.CHK) 1(J1;PATHFILE;a;b(c)) 2(;;SVC) P(OVERW(1) Filt(*.txt))"
                + " INPUT(F(TRE;ASSET;PATH.LIST) 1(;;x) P(A(B(c))))";
        Fun fun = Fun.fromString(text);
        assertEquals("AUTH", fun.getService());
        assertEquals("AUT.CHK", fun.getMethod());
        assertEquals("a;b(c)", fun.getObj1().getK());
        assertEquals("OVERW(1) Filt(*.txt)", fun.getP());
        assertEquals("F(TRE;ASSET;PATH.LIST) 1(;;x) P(A(B(c)))", fun.getINPUT());
        assertEquals(text, fun.toString());
        assertEquals(fun, Fun.fromString(fun.toString()));
    }

    @Test
    void absentSectionsReadAsEmptyAndAreLeftOut() {
        // There are two spaces and no 1 section; toString rejoins the sections with a single
        // space.
        Fun fun = Fun.fromString("F(X;SVC;M)  2(T;P;K)");
        assertEquals(";;", fun.getObj1().getCanonicalForm());
        assertEquals("", fun.getP());
        assertEquals("", fun.getINPUT());
        assertEquals("F(X;SVC;M) 2(T;P;K)", fun.toString());
    }
}
