package com.telbetix.kokos.sdk.util.legacy;

import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;

public class LegacyTelbetixCellConverter {

    /**
     * A cell whose object has T from the first two characters of the args' ogg, P from the rest
     * and K the code; its value is the text, or the code when the text is empty.
     */
    public static TelbetixDataCell convert(String code, String text, LegacyTelbetixCellConverterArgs args) {
        String ogg = args.getOgg();
        String t = ogg.length() > 2 ? ogg.substring(0, 2) : ogg;
        String p = ogg.length() > 2 ? ogg.substring(2) : "";
        return TelbetixDataCellBuilder.builder().obj(t, p, code)
                .value(text == null || text.isEmpty() ? code : text).build();
    }
}
