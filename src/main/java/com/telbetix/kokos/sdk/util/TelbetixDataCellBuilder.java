/*
 * A fluent builder that fills a single TelbetixDataCell in place. Each setter returns the same
 * builder, and build returns the very cell being filled, so setter calls made after build still
 * change that cell.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataObj;

public class TelbetixDataCellBuilder {

    private final TelbetixDataCell cell = new TelbetixDataCell();

    public static TelbetixDataCellBuilder builder() {
        return new TelbetixDataCellBuilder();
    }

    /**
     * Replaces any earlier object with a new one made from the three parts.
     */
    public TelbetixDataCellBuilder obj(String t, String p, String k) {
        cell.setObj(new TelbetixDataObj(t, p, k));
        return this;
    }

    public TelbetixDataCellBuilder value(String value) {
        cell.setValue(value);
        return this;
    }

    public TelbetixDataCell build() {
        return cell;
    }
}
