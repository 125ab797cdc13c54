package com.telbetix.kokos.sdk.model.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A table row: one cell for each column name.
 */
public class TelbetixDataRow {

    private Map<String, TelbetixDataCell> cells = new HashMap<>();

    public Map<String, TelbetixDataCell> getCells() {
        return cells;
    }

    public void setCells(Map<String, TelbetixDataCell> cells) {
        this.cells = cells;
    }
}
