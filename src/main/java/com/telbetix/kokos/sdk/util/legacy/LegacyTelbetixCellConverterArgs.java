package com.telbetix.kokos.sdk.util.legacy;

/**
 * Arguments of a legacy cell: ogg is the object as type (two characters) followed by parameter,
 * e.g. "D8*YYMD".
 */
public class LegacyTelbetixCellConverterArgs {

    private String ogg = "";

    public String getOgg() {
        return ogg;
    }

    public void setOgg(String ogg) {
        this.ogg = ogg;
    }
}
