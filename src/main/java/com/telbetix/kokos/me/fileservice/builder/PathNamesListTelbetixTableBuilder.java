/*
 * Builds a one-column table of bare file names. buildColumns defines the key column C02. For each
 * path in the stream, buildRows fills one cell per given column with the path's last name element.
 * Every column gets the same content, so the columns only decide the keys.
 */
package com.telbetix.kokos.me.fileservice.builder;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataObj;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class PathNamesListTelbetixTableBuilder {

    // ================================================================
    public static List<TelbetixDataColumn> buildColumns() {
        List<TelbetixDataColumn> vColumns = new ArrayList<TelbetixDataColumn>();

        TelbetixDataColumn column = TelbetixDataColumnBuilder
                .builder()
                .obj(new TelbetixDataObj("J1", "PATHFILE", ""))
                .name("C02")
                .title("Name")
                .length(256)
                .key(true)
                .build();

        vColumns.add(column);

        return vColumns;
    }

    // ================================================================
    public static List<TelbetixDataRow> buildRows(Fun f, Stream<Path> paths, List<TelbetixDataColumn> columns)
            throws IOException {
        List<TelbetixDataRow> rows = new ArrayList<TelbetixDataRow>();

        paths.forEach(path -> {
            TelbetixDataRow row = new TelbetixDataRow();
            Map<String, TelbetixDataCell> cells = new HashMap<String, TelbetixDataCell>();

            // The cell does not depend on the column: every column name maps to an equal cell
            // built from the file name, so /data/a.txt gives a.txt under every key.
            for (TelbetixDataColumn column : columns) {
                TelbetixDataCell cell;
                try {
                    // A root path has no file name, so getFileName returns null and toString
                    // throws. The catch wraps that as a RuntimeException, which stops the whole
                    // stream.
                    String fileName = path.getFileName().toString();
                    cell = TelbetixDataCellBuilder
                            .builder()
                            .obj("J1", "PATHFILE", fileName)
                            .value(fileName)
                            .build();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                cells.put(column.getName(), cell);
            }

            row.setCells(cells);

            rows.add(row);
        });

        return rows;
    }

}
