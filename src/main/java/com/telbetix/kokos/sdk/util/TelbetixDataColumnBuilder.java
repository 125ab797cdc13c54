/*
 * A fluent builder that fills a single TelbetixDataColumn in place, with one setter per column
 * field. Each setter returns the same builder, and build hands back the very column being filled.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataObj;

public class TelbetixDataColumnBuilder {

    private final TelbetixDataColumn column = new TelbetixDataColumn();

    public static TelbetixDataColumnBuilder builder() {
        return new TelbetixDataColumnBuilder();
    }

    public TelbetixDataColumnBuilder name(String name) {
        column.setName(name);
        return this;
    }

    public TelbetixDataColumnBuilder title(String title) {
        column.setTitle(title);
        return this;
    }

    /**
     * Takes a primitive int, so a column gets a length only when this is called; otherwise the
     * length stays null and is left out of the JSON.
     */
    public TelbetixDataColumnBuilder length(int length) {
        column.setLength(length);
        return this;
    }

    /**
     * Needed only to hide a column, since columns start visible.
     */
    public TelbetixDataColumnBuilder visible(boolean visible) {
        column.setVisible(visible);
        return this;
    }

    public TelbetixDataColumnBuilder key(boolean key) {
        column.setKey(key);
        return this;
    }

    public TelbetixDataColumnBuilder obj(TelbetixDataObj obj) {
        column.setObj(obj);
        return this;
    }

    /**
     * Returns the same column on every call, so reusing one builder for a second column would
     * change the first.
     */
    public TelbetixDataColumn build() {
        return column;
    }
}
