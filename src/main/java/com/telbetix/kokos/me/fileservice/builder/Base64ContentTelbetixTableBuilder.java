/*
 * Turns one file into a table with one row and two columns: the path as it was requested, and the
 * file's whole content as Base64 text. buildColumns defines the column names, and buildRows uses
 * the same names as cell keys, so the two must be changed together.
 */
package com.telbetix.kokos.me.fileservice.builder;

import com.telbetix.kokos.me.fileservice.model.TelbetixPathObject;
import com.telbetix.kokos.me.fileservice.util.FileUtils;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Base64ContentTelbetixTableBuilder {

    protected static final Logger LOGGER = LoggerFactory.getLogger(Base64ContentTelbetixTableBuilder.class);

    // ================================================================
    public static List<TelbetixDataColumn> buildColumns(Object... params) {
        List<TelbetixDataColumn> vColumns = new ArrayList<>();

        // Add column definition
        vColumns.add(TelbetixDataColumnBuilder.builder().name("B64C02").title("SRC").length(256).build());
        vColumns.add(TelbetixDataColumnBuilder.builder().name("B64C05").title("CONTENT").length(999).build());

        return vColumns;
    }

    // ================================================================
    public static List<TelbetixDataRow> buildRows(Fun f, Path path, TelbetixPathObject pathObj)
            throws IOException {
        // The whole file is read into memory before encoding. Base64 gives four characters per
        // three bytes, rounded up, so a 1,000-byte file becomes 1,336 characters. That text is not
        // cut to the CONTENT column's declared length.
        byte[] fileBytes = FileUtils.readFile(path);

        // Takes the path text from the request object, not the resolved path argument.
        String src = pathObj.getObj().getK();
        String base64Content = Base64.getEncoder().encodeToString(fileBytes);

        List<TelbetixDataRow> rows = new ArrayList<TelbetixDataRow>();

        TelbetixDataRow row = new TelbetixDataRow();

        Map<String, TelbetixDataCell> cells = new HashMap<String, TelbetixDataCell>();

        // The keys repeat the column names from buildColumns.
        cells.put("B64C02", TelbetixDataCellBuilder.builder().obj("", "", src).build());
        cells.put("B64C05", TelbetixDataCellBuilder.builder().obj("", "", base64Content).build());

        row.setCells(cells);

        rows.add(row);

        return rows;
    }

}
