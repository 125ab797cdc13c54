package com.telbetix.kokos.sdk.util;

import java.util.ArrayList;
import java.util.List;

public class ExceptionUtils {

    /**
     * The non-null messages of e and of each of its causes, joined by " - ".
     */
    public static String concatenateAllCause(Throwable e) {
        List<String> messages = new ArrayList<>();
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t.getMessage() != null) {
                messages.add(t.getMessage());
            }
        }
        return String.join(" - ", messages);
    }
}
