/*
 * Builds a file-listing table. buildColumns chooses the column set, with or without details, and
 * buildRows turns each path of a stream into a row with one cell per given column. buildField
 * creates each cell by dispatching on the column name; it reads the path's attributes and converts
 * the path to its output form using the request's path object. Flags taken from the Fun decide
 * whether the size and attribute cells are filled. Paths that raise access-denied errors are
 * logged and left out, while any other failure stops the whole listing.
 */
package com.telbetix.kokos.me.fileservice.builder;

import com.telbetix.kokos.me.fileservice.model.TelbetixPathObject;
import com.telbetix.kokos.me.fileservice.util.FileUtils;
import com.telbetix.kokos.me.fileservice.util.FunUtils;
import com.telbetix.kokos.me.fileservice.util.PathUtils;
import com.telbetix.kokos.me.fileservice.util.TelbetixObjectUtils;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataObj;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;
import com.telbetix.kokos.sdk.util.legacy.LegacyTelbetixCellConverter;
import com.telbetix.kokos.sdk.util.legacy.LegacyTelbetixCellConverterArgs;

import java.io.UncheckedIOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathListTelbetixTableBuilder {

    protected static final Logger LOGGER = LoggerFactory.getLogger(PathListTelbetixTableBuilder.class);

    // ================================================================
    public static List<TelbetixDataColumn> buildColumns(boolean withDetails) {
        // The columns appear in the order they are added here. With details there are sixteen:
        // FU01, C01, C02, C10, C05, C06, C06DT, C06HR, C07, C08, C03, C09, C04, C11, C12, C13.
        // Without details there are only C01, C02, C03 and C04.
        List<TelbetixDataColumn> vColumns = new ArrayList<TelbetixDataColumn>();

        if (withDetails) {
            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("J4", "BTN", ""))
                    .name("FU01")
                    .title("Fun")
                    .length(1)
                    .build());
        }

        vColumns.add(TelbetixDataColumnBuilder
                .builder()
                .name("C01")
                .title("File")
                .length(256)
                .visible(false)
                .build());

        // C02 is the key column. Its object refers to the C04 and C01 columns by name in brackets,
        // but buildField copies only this object's type into each cell and sets the parameter and
        // output path itself.
        vColumns.add(TelbetixDataColumnBuilder
                .builder()
                .obj(new TelbetixDataObj("J1", "[C04]", "[C01]"))
                .name("C02")
                .title("Name")
                .length(256)
                .key(true)
                .build());

        if (withDetails) {
            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("J1", "PATHDIR", ""))
                    .name("C10")
                    .title("Path")
                    .length(256)
                    .build());

            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("NR", "", ""))
                    .name("C05")
                    .title("Size")
                    .length(32)
                    .build());

            // C06 is hidden and holds the modification time as text, while C06DT and C06HR hold
            // the same instant split into date and time.
            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .name("C06")
                    .title("Last Modified")
                    .length(64)
                    .visible(false)
                    .build());

            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("D8", "*YYMD", ""))
                    .name("C06DT")
                    .title("Last Modified Date")
                    .length(32)
                    .build());

            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("I12", "", ""))
                    .name("C06HR")
                    .title("Last Modified Time")
                    .length(32)
                    .build());

            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .name("C07")
                    .title("Attributes")
                    .length(32)
                    .build());

            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .name("C08")
                    .title("Description")
                    .length(256)
                    .build());
        }

        vColumns.add(TelbetixDataColumnBuilder
                .builder()
                .name("C03")
                .title("Category")
                .length(64)
                .build());

        if (withDetails) {
            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .name("C09")
                    .title("Type")
                    .length(32)
                    .build());
        }

        vColumns.add(TelbetixDataColumnBuilder
                .builder()
                .name("C04")
                .title("Parameter")
                .length(32)
                .visible(false)
                .build());

        // C11 refers to the C03 category column, whose cells hold the upper-cased extension.
        if (withDetails) {
            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("J7", "[C03]", ""))
                    .name("C11")
                    .title("Specific Object")
                    .length(256)
                    .build());

            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("NR", "", ""))
                    .name("C12")
                    .title("Number of Files")
                    .length(10)
                    .build());

            vColumns.add(TelbetixDataColumnBuilder
                    .builder()
                    .obj(new TelbetixDataObj("NR", "", ""))
                    .name("C13")
                    .title("Number of Folders")
                    .length(10)
                    .build());
        }

        return vColumns;
    }

    // ================================================================
    public static List<TelbetixDataRow> buildRows(Fun f, Stream<Path> paths, List<TelbetixDataColumn> columns,
            TelbetixPathObject pathObj) {
        List<TelbetixDataRow> rows = new ArrayList<TelbetixDataRow>();

        // These flags are read once per call. When showDim or showAtt is false, the C05 or C07
        // branch in buildField is skipped and that column gets the empty default cell.
        boolean showDim = FunUtils.isLisTypeShwDi(f);
        boolean showAtt = FunUtils.isLisTypeShwAt(f);

        // This consumes the stream, so a stream that has already been used cannot be passed in.
        paths.forEach(path -> {
            try {
                TelbetixDataRow row = new TelbetixDataRow();
                Map<String, TelbetixDataCell> cells = new HashMap<String, TelbetixDataCell>();

                // The columns list alone decides which cells a row has, and each cell is keyed by
                // its column name.
                for (TelbetixDataColumn column : columns) {
                    TelbetixDataCell cell = buildField(column, path, pathObj, showDim, showAtt);
                    cells.put(column.getName(), cell);
                }

                row.setCells(cells);

                rows.add(row);
            } catch (AccessDeniedException e) {
                LOGGER.warn("Access denied while reading {}", path, e);
            } catch (UncheckedIOException e) {
                // Access-denied errors can also arrive wrapped in an UncheckedIOException. Only
                // those are skipped; any other cause is rethrown and ends the listing.
                if (!(e.getCause() instanceof AccessDeniedException)) {
                    throw new RuntimeException(e);
                }

                LOGGER.warn("Access denied while reading {}", path, e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        return rows;
    }

    // ================================================================
    private static TelbetixDataCell buildField(TelbetixDataColumn column, Path path, TelbetixPathObject pathobj,
            boolean showDimensions, boolean showAttributes) throws Exception {
        // Attributes are read again for every column of the row. If the process cannot read a
        // path, AccessDeniedException is thrown here, and buildRows catches it to skip the row.
        BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);

        String originalPath = pathobj.getObj().getK();
        // Both output forms are computed for every column before dispatch. Only C01, C02, C10 and
        // C11 use them, and C10 uses the parent directory's form.
        String outputPath = PathUtils.getOutputPath(pathobj.getActualPath().toString(), originalPath, path.toString());
        String outputParentPath = PathUtils.getOutputPath(pathobj.getActualPath().toString(), originalPath,
                path.getParent().toString());

        // The branch is chosen by exact, case-sensitive name matching. Names not listed here, and
        // C05 or C07 when their flag is off, fall through to the empty cell at the end.
        if (column.getName().equals("FU01")) {
            StringBuilder value = new StringBuilder();
            // The button command is built from fixed text plus the path parameter and the raw path
            // from path.toString(), not the output path.
            value
                    .append("VO;COD_VER;000019;").append("Open")
                    .append(";F(INT;JA_00_05;OPN) 1(")
                    .append("J1")
                    .append(";")
                    .append(PathUtils.getPathParameter(path))
                    .append(";")
                    .append(path)
                    .append(")");

            return TelbetixDataCellBuilder.builder().obj("J4", "BTN", value.toString()).build();
        }

        else if (column.getName().equals("C01")) {
            return TelbetixDataCellBuilder.builder().obj("", "", outputPath).value(outputPath).build();
        }

        else if (column.getName().equals("C02")) {
            String parameter = PathUtils.getPathParameter(path);

            // The type comes from the column definition, and the parameter and output path
            // complete the object. The displayed value is only the last name element, so
            // /data/docs/a.txt shows as a.txt.
            return TelbetixDataCellBuilder.builder()
                    .obj(column.getObj().getT(), parameter, outputPath)
                    .value(path.getFileName().toString())
                    .build();
        }

        else if (column.getName().equals("C10")) {
            return TelbetixDataCellBuilder.builder().obj("J1", "PATHDIR", outputParentPath).value(outputParentPath).build();
        }

        else if (column.getName().equals("C05") && showDimensions) {
            // A size of zero gives an empty string, and any other size gives its byte count as
            // text: 0 gives "", 2048 gives "2048". For directories the size is whatever the file
            // system reports.
            String size = String.valueOf(attrs.size() > 0 ? attrs.size() : "");

            return TelbetixDataCellBuilder.builder().obj("NR", "", size).value(size).build();
        }

        else if (column.getName().equals("C06")) {
            // The pattern dd/MM/yy HH.mm gives day, month and two-digit year, then a 24-hour time
            // with a dot, such as 14.07.
            String date = FileUtils.getLastModified(path).format(DateTimeFormatter.ofPattern("dd/MM/yy HH.mm"));

            return TelbetixDataCellBuilder.builder().obj("", "", date).value(date).build();
        }

        else if (column.getName().equals("C06DT")) {
            // The legacy converter builds this cell from the date object's value. The format
            // D8*YYMD matches the column's D8 type and *YYMD parameter.
            TelbetixDataObj dateObj = TelbetixObjectUtils.buildDateObj("D8", "*YYMD", FileUtils.getLastModified(path));

            LegacyTelbetixCellConverterArgs args = new LegacyTelbetixCellConverterArgs();
            args.setOgg("D8*YYMD");

            return LegacyTelbetixCellConverter.convert(dateObj.getK(), "", args);
        }

        else if (column.getName().equals("C06HR")) {
            // Uses the same conversion as C06DT, for the time part, with format I12 matching the
            // column definition.
            TelbetixDataObj timeObj = TelbetixObjectUtils.buildTimeObj("I1", "2", FileUtils.getLastModified(path));

            LegacyTelbetixCellConverterArgs args = new LegacyTelbetixCellConverterArgs();
            args.setOgg("I12");

            return LegacyTelbetixCellConverter.convert(timeObj.getK(), "", args);
        }

        else if (column.getName().equals("C07") && showAttributes) {
            // Attributes are joined with " | ", so ["A", "B"] becomes "A | B" and an empty
            // collection gives an empty string.
            String attr = stringCollectionToPipeSeparated(PathUtils.getAttributes(path));

            return TelbetixDataCellBuilder.builder().obj("", "", attr).value(attr).build();
        }

        else if (column.getName().equals("C08")) {
            // C08 has no source data and is always empty.
            return new TelbetixDataCellBuilder().obj("", "", "").build();
        }

        else if (column.getName().equals("C03")) {
            // The extension is upper-cased for display, so pdf shows as PDF. C11 repeats this
            // value as its parameter.
            String extension = FileUtils.getFileExtension(path).toUpperCase();

            return TelbetixDataCellBuilder.builder().obj("", "", extension).value(extension).build();
        }

        else if (column.getName().equals("C09")) {
            String type = Files.isDirectory(path) ? "Directory" : "File";

            return TelbetixDataCellBuilder.builder().obj("", "", type).value(type).build();
        }

        else if (column.getName().equals("C04")) {
            String parameter = PathUtils.getPathParameter(path);

            return TelbetixDataCellBuilder.builder().obj("", "", parameter).value(parameter).build();
        }

        else if (column.getName().equals("C11")) {
            // Directories get an empty object value, so only files carry an output path in this
            // column.
            String specificObj = Files.isDirectory(path) ? "" : outputPath;

            return TelbetixDataCellBuilder.builder().obj("J7", FileUtils.getFileExtension(path).toUpperCase(), specificObj)
                    .value(specificObj).build();
        }

        else if (column.getName().equals("C12")) {
            // Files get a blank count, and directories get the count from PathUtils. C13 follows
            // the same rule for folders.
            String fileCount = !Files.isDirectory(path) ? "" : String.valueOf(PathUtils.getSubFilesCount(path));

            return TelbetixDataCellBuilder.builder().obj("", "", fileCount).value(fileCount).build();
        }

        else if (column.getName().equals("C13")) {
            String folderCount = !Files.isDirectory(path) ? "" : String.valueOf(PathUtils.getSubFoldersCount(path));

            return TelbetixDataCellBuilder.builder().obj("", "", folderCount).value(folderCount).build();
        }

        // Fallback for unmatched names and for size or attribute columns whose flag is off, so
        // every column still gets a cell.
        return new TelbetixDataCellBuilder().obj("", "", "").build();
    }

    // ================================================================
    public static String stringCollectionToPipeSeparated(Collection<String> collection) {
        return String.join(" | ", collection);
    }
}
