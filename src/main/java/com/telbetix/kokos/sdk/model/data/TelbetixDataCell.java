/*
 * One table cell: the string value it displays and the object (type, parameter, key) it refers to.
 * Both start null and are filled directly or through TelbetixDataCellBuilder.
 */
package com.telbetix.kokos.sdk.model.data;

public class TelbetixDataCell {

    private TelbetixDataObj obj;
    private String value;

    public TelbetixDataObj getObj() {
        return obj;
    }

    public void setObj(TelbetixDataObj obj) {
        this.obj = obj;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
