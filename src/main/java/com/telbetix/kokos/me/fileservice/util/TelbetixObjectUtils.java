/*
 * Builds TelbetixDataObj values that hold a LocalDateTime formatted as a compact date or time
 * string, stored through setK.
 */
package com.telbetix.kokos.me.fileservice.util;

import com.telbetix.kokos.sdk.model.data.TelbetixDataObj;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class TelbetixObjectUtils {

    /**
     * The four recognised codes are compared ignoring case; "*YYMD" and "*DMYY" give a four-digit
     * year, "*YMD" and "*DMY" a two-digit one.
     */
    public static TelbetixDataObj buildDateObj(String type, String param, LocalDateTime localDateTime) {
        TelbetixDataObj so = new TelbetixDataObj(type, param, "");
        String pattern = null;
        if ("*YYMD".equalsIgnoreCase(param)) {
            pattern = "yyyyMMdd";
        } else if ("*DMYY".equalsIgnoreCase(param)) {
            pattern = "ddMMyyyy";
        } else if ("*YMD".equalsIgnoreCase(param)) {
            pattern = "yyMMdd";
        } else if ("*DMY".equalsIgnoreCase(param)) {
            pattern = "ddMMyy";
        }
        String sDate = localDateTime.format(DateTimeFormatter.ofPattern(pattern));
        so.setK(sDate);
        return so;
    }

    public static TelbetixDataObj buildTimeObj(String type, String param, LocalDateTime localDateTime) {
        TelbetixDataObj so = new TelbetixDataObj(type, param, "");
        // Param "3" gives hours and minutes only, such as "0930"; any other value, including null,
        // adds seconds, as in "093015".
        String pattern = "3".equals(param) ? "HHmm" : "HHmmss";
        String sDate = localDateTime.format(DateTimeFormatter.ofPattern(pattern));
        so.setK(sDate);
        return so;
    }

}
