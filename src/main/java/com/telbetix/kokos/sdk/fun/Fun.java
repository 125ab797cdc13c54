/*
 * Parses and prints FUN strings. fromString scans the text section by section, each a name
 * followed by a parenthesized body, and fills the matching field. Sections may come in any order,
 * and a repeated section overwrites the earlier one. Parsing leaves no field null, and toString,
 * equals and hashCode all work on the printed form.
 */
package com.telbetix.kokos.sdk.fun;

/**
 * A FUN: F(component;service;method) 1(T;P;K) 2(T;P;K) P(...) INPUT(...). Sections are separated by
 * blanks and each holds balanced parentheses, so P and INPUT may nest them.
 */
public class Fun {

    /**
     * Shared as the default of both objects; FunObject fields are final.
     */
    private static final FunObject EMPTY_OBJECT = new FunObject("", "", "");

    private String component = "";
    private String service = "";
    private String method = "";
    private FunObject obj1 = EMPTY_OBJECT;
    private FunObject obj2 = EMPTY_OBJECT;
    private String p = "";
    private String input = "";

    public static Fun fromString(String funString) {
        Fun fun = new Fun();
        int i = 0;
        int length = funString.length();
        while (i < length) {
            // Skips blanks between sections.
            if (Character.isWhitespace(funString.charAt(i))) {
                i++;
                continue;
            }
            // The section name is all the text before the next '('.
            int open = funString.indexOf('(', i);
            if (open < 0) {
                throw new IllegalArgumentException("Invalid FUN: " + funString);
            }
            String section = funString.substring(i, open).trim();
            // Depth starts at 0 and the '(' at open raises it to 1. For "P(x(y))" it runs 1, 2, 1,
            // 0, giving the content "x(y)".
            int depth = 0;
            int close = open;
            for (; close < length; close++) {
                char c = funString.charAt(close);
                if (c == '(') {
                    depth++;
                } else if (c == ')' && --depth == 0) {
                    break;
                }
            }
            // Reaching the end means no ')' closed the section.
            if (close == length) {
                throw new IllegalArgumentException("Unbalanced parentheses in FUN: " + funString);
            }
            String content = funString.substring(open + 1, close);
            // Section names ignore case, so "f(...)" is read like "F(...)".
            switch (section.toUpperCase()) {
                case "F" -> {
                    // A limit of 3 keeps further ';' in the method; "A;B" gives component A,
                    // service B and an empty method.
                    String[] parts = content.split(";", 3);
                    fun.component = parts[0];
                    fun.service = parts.length > 1 ? parts[1] : "";
                    fun.method = parts.length > 2 ? parts[2] : "";
                }
                case "1" -> fun.obj1 = FunObject.fromString(content);
                case "2" -> fun.obj2 = FunObject.fromString(content);
                case "P" -> fun.p = content;
                case "INPUT" -> fun.input = content;
                // An unnamed body such as "(x)" has the section name "" and lands here too.
                default -> throw new IllegalArgumentException("Unknown section " + section + " in FUN: " + funString);
            }
            // Scanning resumes just after the closing parenthesis.
            i = close + 1;
        }
        return fun;
    }

    public String getComponent() {
        return component;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getMethod() {
        return method;
    }

    public FunObject getObj1() {
        return obj1;
    }

    public FunObject getObj2() {
        return obj2;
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

    /**
     * Writes the same form that fromString reads, leaving empty sections out.
     */
    @Override
    public String toString() {
        // F is always written, even as "F(;;)".
        StringBuilder sb = new StringBuilder("F(").append(component).append(';').append(service).append(';')
                .append(method).append(')');
        // Leaving out empty parts matches the defaults, so parsing this output gives an equal Fun.
        if (!obj1.isEmpty()) {
            sb.append(" 1(").append(obj1.getCanonicalForm()).append(')');
        }
        if (!obj2.isEmpty()) {
            sb.append(" 2(").append(obj2.getCanonicalForm()).append(')');
        }
        if (!p.isEmpty()) {
            sb.append(" P(").append(p).append(')');
        }
        if (!input.isEmpty()) {
            sb.append(" INPUT(").append(input).append(')');
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Texts that differ only in section-name case or in the blanks between sections parse to
        // equal Funs.
        return o instanceof Fun other && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same printed form that equals compares, so the two stay consistent.
        return toString().hashCode();
    }
}
