/*
 * One node of the output document: a value, the object it refers to and an optional FUN string.
 * Buttons use that FUN string to hold the FUN they run.
 */
package com.telbetix.kokos.sdk.model.data;

public class TelbetixDataNode {

    private String value;
    private TelbetixDataObj obj;
    /**
     * Kept as a string, so the node serializes the FUN as plain text.
     */
    private String fun;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TelbetixDataObj getObj() {
        return obj;
    }

    public void setObj(TelbetixDataObj obj) {
        this.obj = obj;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }
}
