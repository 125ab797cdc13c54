/*
 * Describes one table column: its name, shown title, length, visibility, key flag and object. A
 * row's cell map uses the column name as its key, and TelbetixDataColumnBuilder fills these fields
 * one call at a time.
 */
package com.telbetix.kokos.sdk.model.data;

public class TelbetixDataColumn {

    private String name;
    private String title;
    /**
     * Boxed, so a length that is never set stays null, and the shared mapper's NON_NULL setting
     * then leaves it out of the JSON.
     */
    private Integer length;
    /**
     * Columns start visible and not key; a builder call is needed only to hide a column or mark it
     * as key.
     */
    private boolean visible = true;
    private boolean key;
    private TelbetixDataObj obj;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public TelbetixDataObj getObj() {
        return obj;
    }

    public void setObj(TelbetixDataObj obj) {
        this.obj = obj;
    }
}
