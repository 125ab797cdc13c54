/*
 * The two file service kinds, each carrying a fixed label that getLabel returns.
 */
package com.telbetix.kokos.me.fileservice.util;

public enum FileServiceType {

    FILE_SERVICE("JASER_12"),
    REMOTE_FILE_SERVICE("JASER_12R");

    private final String label;

    FileServiceType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
