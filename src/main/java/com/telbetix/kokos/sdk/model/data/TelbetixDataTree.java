/*
 * Holds a list of child nodes, which starts empty. The getter returns the list itself, so callers
 * can append nodes to it directly.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the children of an output document.
 */
public class TelbetixDataTree {

    private List<TelbetixDataNode> children = new ArrayList<>();

    public List<TelbetixDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<TelbetixDataNode> children) {
        this.children = children;
    }
}
