/*
 * The calls must come in this order to produce valid JSON: initialization opens the object with
 * the fun field, then any number of nodes, then an optional table, then finalization closes it.
 * The childrenOpen flag is the state shared between these calls. Every public method is
 * synchronized on the printer, so writes from different threads cannot interleave within one call.
 */
package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the output document {"fun", "children", "columns", "rows", "messages"} piece by piece, so
 * nodes can be streamed as they are made. Messages are kept until the finalization writes them.
 */
public class TelbetixDataStructurePrinter {

    // Both API versions write the same document.
    private final ApiVersion version;
    /**
     * Messages wait here until finalization, so they always come last in the document, whenever
     * they were printed during the run.
     */
    private final List<TelbetixMessage> messages = new ArrayList<>();
    /**
     * True while a children array has been opened and not yet closed; it decides whether a node
     * needs only a comma or must open the array first.
     */
    private boolean childrenOpen;

    public TelbetixDataStructurePrinter(ApiVersion version) {
        this.version = version;
    }

    /**
     * Resets the state so one printer can serve successive documents. The FUN string passes
     * through the mapper so that it gets JSON quoting and escaping.
     */
    public synchronized void printTelbetixDataStructureInitialization(OutputStream out, Fun fun) throws IOException {
        messages.clear();
        childrenOpen = false;
        write(out, "{\"fun\":" + mapper().writeValueAsString(fun.toString()));
    }

    public synchronized void printTelbetixDataNode(OutputStream out, TelbetixDataNode node, boolean flush)
            throws IOException {
        // Example: the first node writes ,"children":[{...} and the second writes ,{...}. The
        // leading comma is correct because initialization has already written the fun field.
        write(out, (childrenOpen ? "," : ",\"children\":[") + mapper().writeValueAsString(node));
        childrenOpen = true;
        // A true flag pushes the node out at once for streaming; otherwise the stream's own
        // buffering decides when it leaves.
        if (flush) {
            out.flush();
        }
    }

    public synchronized void printTelbetixDataTable(OutputStream out, List<TelbetixDataColumn> columns,
            List<TelbetixDataRow> rows) throws IOException {
        // The children array is closed first, so columns and rows become siblings of children
        // rather than items inside it.
        closeChildren(out);
        write(out, ",\"columns\":" + mapper().writeValueAsString(columns) + ",\"rows\":"
                + mapper().writeValueAsString(rows));
    }

    /**
     * Only buffers the message; nothing is written until finalization, so no stream is needed
     * here.
     */
    public synchronized void printMessage(TelbetixMessage message) {
        messages.add(message);
    }

    public synchronized void printTelbetixDataStructureFinalization(OutputStream out, Fun fun) throws IOException {
        // If no node was ever printed, no children key appears at all; an empty message list still
        // writes "messages":[].
        closeChildren(out);
        write(out, ",\"messages\":" + mapper().writeValueAsString(messages) + "}");
        // Cleared after writing, so a printer reused without a new initialization does not repeat
        // these messages.
        messages.clear();
        out.flush();
    }

    private void closeChildren(OutputStream out) throws IOException {
        if (childrenOpen) {
            write(out, "]");
            childrenOpen = false;
        }
    }

    /**
     * Writes UTF-8 bytes straight to the stream; the printer never closes the stream.
     */
    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static ObjectMapper mapper() {
        return ObjectMapperWrapper.getWriter();
    }
}
