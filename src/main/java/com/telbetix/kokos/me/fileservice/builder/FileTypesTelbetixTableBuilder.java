/*
 * Builds a one-column table with one row per distinct file extension found in a stream of paths,
 * in sorted order. buildColumns defines the single NAM column, and buildRows fills a cell under
 * that same key. buildRows consumes the stream it is given.
 */
package com.telbetix.kokos.me.fileservice.builder;

import com.telbetix.kokos.me.fileservice.util.FileUtils;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileTypesTelbetixTableBuilder {

    public static List<TelbetixDataColumn> buildColumns() {
        List<TelbetixDataColumn> vColumns = new ArrayList<TelbetixDataColumn>();

        TelbetixDataColumn column = TelbetixDataColumnBuilder
                .builder()
                .name("NAM")
                .title("Type")
                .length(10)
                .build();

        vColumns.add(column);

        return vColumns;
    }

    public static List<TelbetixDataRow> buildRows(Stream<Path> paths) {
        // Sorting by extension before grouping into a LinkedHashMap keeps the groups in ascending
        // order. For example, extensions txt, pdf and txt form two groups with pdf first, giving
        // two rows. Because this is plain String ordering, it is case-sensitive, so PDF sorts
        // before pdf.
        Map<String, List<Path>> groupedPathsByExtension = paths.sorted(Comparator.comparing(FileUtils::getFileExtension))
                .collect(Collectors.groupingBy(FileUtils::getFileExtension, LinkedHashMap::new, Collectors.toList()));

        List<TelbetixDataRow> rows = new ArrayList<TelbetixDataRow>();

        groupedPathsByExtension.forEach((extension, groupedPaths) -> {
            TelbetixDataRow row = new TelbetixDataRow();
            Map<String, TelbetixDataCell> cells = new HashMap<String, TelbetixDataCell>();

            // The extension is both the cell object's value and its displayed value. An empty
            // stream gives no rows.
            TelbetixDataCell cell = TelbetixDataCellBuilder.builder()
                    .obj("", "", extension)
                    .value(extension)
                    .build();
            cells.put("NAM", cell);
            row.setCells(cells);

            rows.add(row);
        });

        return rows;
    }
}
