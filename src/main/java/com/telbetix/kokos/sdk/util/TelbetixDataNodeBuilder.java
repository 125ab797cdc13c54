/*
 * A fluent builder that fills a single TelbetixDataNode in place. Each setter returns the same
 * builder, and build returns the node being filled, which may then be printed or used as a message
 * button.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataObj;

public class TelbetixDataNodeBuilder {

    private final TelbetixDataNode node = new TelbetixDataNode();

    public static TelbetixDataNodeBuilder builder() {
        return new TelbetixDataNodeBuilder();
    }

    public TelbetixDataNodeBuilder value(String value) {
        node.setValue(value);
        return this;
    }

    /**
     * Always creates a new object from the three parts, replacing any earlier one.
     */
    public TelbetixDataNodeBuilder obj(String t, String p, String k) {
        node.setObj(new TelbetixDataObj(t, p, k));
        return this;
    }

    /**
     * Sets the FUN string that a button node runs, such as the remote listing's create-folder FUN
     * with POPCRE set.
     */
    public TelbetixDataNodeBuilder fun(String fun) {
        node.setFun(fun);
        return this;
    }

    public TelbetixDataNode build() {
        return node;
    }
}
