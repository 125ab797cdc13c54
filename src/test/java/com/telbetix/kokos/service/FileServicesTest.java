/*
 * Exercises the JASER_12 and JASER_12R file services end to end. Before each test a new temp
 * folder is configured as a share under the alias fsdocs. FUNs then run through dispatch with an
 * app1 context, and assertions read both the output document and the disk. roots collects every
 * share folder a test makes so that tearDown can delete them all. Section 1 covers each job,
 * section 2 the checks that refuse requests or ask for confirmation, and section 3 edge cases of
 * names, aliases and buttons.
 */
package com.telbetix.kokos.service;

import static com.telbetix.kokos.TestSupport.context;
import static com.telbetix.kokos.TestSupport.dispatch;
import static com.telbetix.kokos.TestSupport.messages;
import static com.telbetix.kokos.TestSupport.share;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * JASER_12 and JASER_12R run through ServiceCaller.dispatch on a share reachable as "fsdocs".
 */
class FileServicesTest {

    private final ExecutionContext context = context("app1");
    /**
     * Holds every share folder the test creates, including extra ones such as fsdocs-new, so all
     * of them are removed.
     */
    private final List<Path> roots = new ArrayList<>();
    private Path root;

    @BeforeEach
    void setUp() throws Exception {
        root = share("fsdocs");
        roots.add(root);
    }

    @AfterEach
    void tearDown() throws IOException {
        for (Path dir : roots) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order visits children before their parents, so each folder is empty by
                // the time it is deleted; a failed delete is ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    // 1. The jobs

    @Test
    void lisListsFilteredEntriesWithDetailsAndPopcreCreatesAMissingFolder() throws Exception {
        write("d/a.txt", "abc");
        write("d/b.log", "x");
        Files.createDirectories(root.resolve("d/sub"));
        // With Filt(*.txt), b.log and the folder sub are dropped, which leaves a single row.
        JsonNode doc = run("F(EXB;JASER_12;LIS) 1(J1;PATHDIR;fsdocs/d) P(DET(SI) ShwDi(1) Filt(*.txt))");
        assertEquals(List.of(), messages(doc));
        assertTrue(doc.path("columns").findValuesAsText("name").containsAll(List.of("FU01", "C05", "C10", "C13")));
        assertEquals(1, doc.path("rows").size());
        JsonNode cells = doc.path("rows").get(0).path("cells");
        // C01 is the full object path, C10 the parent folder, C05 the size (3 for "abc") and C03
        // the upper-case extension.
        assertEquals("fsdocs/d/a.txt", cells.path("C01").path("value").asText());
        assertEquals("fsdocs/d", cells.path("C10").path("value").asText());
        assertEquals("3", cells.path("C05").path("value").asText());
        assertEquals("TXT", cells.path("C03").path("value").asText());

        // A missing folder without POPCRE gives an error and creates nothing; with POPCRE(1) the
        // folder is created and listed with no rows.
        assertMessage(run("F(EXB;JASER_12;LIS) 1(J1;PATHDIR;fsdocs/made)"), "ERROR", "doesn't exist");
        assertFalse(Files.exists(root.resolve("made")));
        JsonNode created = run("F(EXB;JASER_12;LIS) 1(J1;PATHDIR;fsdocs/made) P(POPCRE(1))");
        assertEquals(List.of(), messages(created));
        assertEquals(0, created.path("rows").size());
        assertTrue(Files.isDirectory(root.resolve("made")));
    }

    @Test
    void lisRicWalksTheTreeAndLisTypGivesDistinctExtensions() throws Exception {
        write("d/a.txt", "a");
        write("d/b.log", "b");
        write("d/c.txt", "c");
        write("d/sub/e.txt", "e");
        write("d/sub/deep/g.csv", "g");
        // With GetFi(1), LIS.RIC lists files; without it, it lists folders. The expected order
        // puts g.csv from sub/deep before e.txt from sub.
        assertEquals(List.of("a.txt", "b.log", "c.txt", "g.csv", "e.txt"),
                column(run("F(EXB;JASER_12;LIS.RIC) 1(J1;PATHDIR;fsdocs/d) P(GetFi(1))"), "C02"));
        assertEquals(List.of("sub", "deep"), column(run("F(EXB;JASER_12;LIS.RIC) 1(J1;PATHDIR;fsdocs/d)"), "C02"));
        // LIS.TYP gives each extension once, in lower case, so the two txt files yield a single
        // txt entry.
        assertEquals(List.of("log", "txt"), column(run("F(EXB;JASER_12;LIS.TYP) 1(J1;PATHDIR;fsdocs/d)"), "NAM"));
    }

    @Test
    void wriAppendsOrReplacesAndReaReadsTheFile() throws Exception {
        String wri = "F(EXB;JASER_12;WRI) 1(J1;PATHFILE;fsdocs/w.txt) ";
        // The first WRI creates the file; the second, without OVERW, appends to it, giving
        // hellohello.
        run(wri + "INPUT(TXT(hello))");
        assertMessage(run(wri + "INPUT(TXT(hello))"), "INFO", "File w.txt has been correctly written.");
        assertEquals("hellohello", read("w.txt"));
        // OVERW(1) replaces the content, and the parentheses inside TXT survive INPUT parsing.
        run(wri + "P(OVERW(1)) INPUT(TXT(bye (now)))");
        assertEquals("bye (now)", read("w.txt"));

        JsonNode children = run("F(EXB;JASER_12;REA) 1(J1;PATHFILE;fsdocs/w.txt)").path("children");
        assertEquals(1, children.size());
        assertEquals("bye (now)", children.get(0).path("value").asText());
        // The child's obj is the object the file was read from.
        assertEquals("J1;PATHFILE;fsdocs/w.txt", obj(children.get(0)));
    }

    @Test
    void putB64WritesIntoTheFolderOnceAndGetB64GivesItBack() throws Exception {
        Files.createDirectories(root.resolve("in"));
        String put = "F(EXB;JASER_12;PUT.B64) 1(J1;PATHDIR;fsdocs/in) ";
        // FILEDES names the file created inside the PATHDIR folder, and FILECONTENT carries its
        // content in base64.
        assertMessage(run(put + "INPUT(FILECONTENT(aGVsbG8=) FILEDES(b.txt))"), "INFO", "File b.txt has been correctly written.");
        assertEquals("hello", read("in/b.txt"));
        JsonNode get = run("F(EXB;JASER_12;GET.B64) 1(J1;PATHFILE;fsdocs/in/b.txt)");
        // GET.B64 returns the content, base64-encoded, as the K of cell B64C05's obj.
        assertEquals("aGVsbG8=", get.path("rows").get(0).path("cells").path("B64C05").path("obj").path("k").asText());

        // Without OVERW an existing name is an error, and the file keeps its content.
        assertMessage(run(put + "INPUT(FILECONTENT(d29ybGQ=) FILEDES(b.txt))"), "ERROR", "File b.txt already exists!");
        assertEquals("hello", read("in/b.txt"));
        run(put + "P(OVERW(1)) INPUT(FILECONTENT(d29ybGQ=) FILEDES(b.txt))");
        assertEquals("world", read("in/b.txt"));
    }

    @Test
    void delRemovesAFolderTreeAndConfirms() throws Exception {
        write("d/x/y.txt", "y");
        // With CONFDEL(0) the folder and everything under it go in a single call.
        JsonNode doc = run("F(EXB;JASER_12;DEL) 1(J1;PATHDIR;fsdocs/d) P(CONFDEL(0))");
        assertMessage(doc, "INFO", "d has been correctly deleted.");
        assertFalse(Files.exists(root.resolve("d")));
    }

    @Test
    void newDirCreatesOnceAndFndChkAnswersForPresentAndMissingPaths() throws Exception {
        String newDir = "F(EXB;JASER_12;NEW.DIR) 1(J1;PATHDIR;fsdocs/n)";
        assertMessage(run(newDir), "INFO", "The folder n has been correctly created.");
        assertTrue(Files.isDirectory(root.resolve("n")));
        assertMessage(run(newDir), "ERROR", "The folder n already exists!");
        // In this form obj2 is the parent folder and obj1's K is the name of the new folder.
        run("F(EXB;JASER_12;NEW.DIR) 1(;;kid) 2(J1;PATHDIR;fsdocs/n)");
        assertTrue(Files.isDirectory(root.resolve("n/kid")));

        JsonNode found = run("F(EXB;JASER_12;FND.CHK) 1(J1;PATHDIR;fsdocs/n)");
        assertMessage(found, "INFO", "n exists!");
        assertEquals("n exists", found.path("children").get(0).path("value").asText());
        assertEquals("J1;PATHDIR;fsdocs/n", obj(found.path("children").get(0)));
        JsonNode missing = run("F(EXB;JASER_12;FND.CHK) 1(J1;PATHDIR;fsdocs/none)");
        assertMessage(missing, "ERROR", "none does not exist!");
        // For a missing path the child offers "Create none" with the same obj, but nothing is
        // created.
        assertEquals("Create none", missing.path("children").get(0).path("value").asText());
        assertEquals("J1;PATHDIR;fsdocs/none", obj(missing.path("children").get(0)));
        assertFalse(Files.exists(root.resolve("none")));
    }

    @Test
    void cpyMovAndRenOfFilesAndFolders() throws Exception {
        write("a.txt", "a");
        write("src/f.txt", "f");
        // Copying a PATHFILE into a PATHDIR puts the file inside the folder, creating t.
        assertMessage(run("F(EXB;JASER_12;CPY) 1(J1;PATHFILE;fsdocs/a.txt) 2(J1;PATHDIR;fsdocs/t)"),
                "INFO", "File a.txt has been correctly copied.");
        assertEquals("a", read("t/a.txt"));
        // Copying a folder to a new folder copies its contents, so f.txt lands directly in dst.
        run("F(EXB;JASER_12;CPY) 1(J1;PATHDIR;fsdocs/src) 2(J1;PATHDIR;fsdocs/dst)");
        assertEquals("f", read("dst/f.txt"));
        assertTrue(Files.exists(root.resolve("a.txt")) && Files.exists(root.resolve("src/f.txt")));

        // MOV to a PATHFILE target renames the file on the way and creates the folder m.
        assertMessage(run("F(EXB;JASER_12;MOV) 1(J1;PATHFILE;fsdocs/a.txt) 2(J1;PATHFILE;fsdocs/m/b.txt)"),
                "INFO", "File a.txt has been correctly moved.");
        assertEquals("a", read("m/b.txt"));
        assertFalse(Files.exists(root.resolve("a.txt")));

        // REN takes the new name from obj2's K and keeps the same parent folder.
        assertMessage(run("F(EXB;JASER_12;REN) 1(J1;PATHDIR;fsdocs/src) 2(;;src2)"),
                "INFO", "Directory src has been correctly renamed.");
        assertEquals("f", read("src2/f.txt"));
        assertFalse(Files.exists(root.resolve("src")));
    }

    @Test
    void remoteLstAsksOrCreatesAndListsNodesAndRemoteRenRenames() throws Exception {
        // ASKCRE(1) on a missing folder answers with a PM prompt whose button FUN adds POPCRE(1);
        // nothing exists until that FUN runs.
        JsonNode message = run("F(EXB;JASER_12R;LST) 1(J8;;fsdocs/r) P(ASKCRE(1))").path("messages").get(0);
        assertEquals("PM", message.path("mode").asText());
        String button = message.path("buttons").get(0).path("fun").asText();
        assertTrue(button.contains("F(EXB;JASER_12R;LST) 1(J8;;fsdocs/r)") && button.contains("POPCRE(1)"), button);
        assertFalse(Files.exists(root.resolve("r")));
        assertEquals(List.of(), messages(run(button)));
        assertTrue(Files.isDirectory(root.resolve("r")));

        write("r/f.txt", "f");
        Files.createDirectories(root.resolve("r/sub"));
        // LST children carry type J9 for files and J8 for folders, and here the file comes first.
        JsonNode children = run("F(EXB;JASER_12R;LST) 1(J8;;fsdocs/r)").path("children");
        assertEquals(2, children.size());
        assertEquals("f.txt", children.get(0).path("value").asText());
        assertEquals("J9;;fsdocs/r/f.txt", obj(children.get(0)));
        assertEquals("J8;;fsdocs/r/sub", obj(children.get(1)));

        // The JASER_12R REN renames a J9 file in place.
        run("F(EXB;JASER_12R;REN) 1(J9;;fsdocs/r/f.txt) 2(;;g.txt)");
        assertEquals("f", read("r/g.txt"));
        assertFalse(Files.exists(root.resolve("r/f.txt")));
    }

    // 2. The rules they rest on

    @Test
    void refusedRequestsLeaveTheDiskAlone() throws Exception {
        write("a.txt", "a");
        write("b.txt", "b");
        // The refusals are an unsupported param, an unsupported param value and a PATHDIR target
        // that is an existing file. The bad DET value also blocks POPCRE, so n is never made.
        assertMessage(run("F(EXB;JASER_12;NEW.DIR) 1(J1;PATHDIR;fsdocs/n) P(OVERW(1))"),
                "ERROR", "Param OVERW not implemented for method NEW.DIR of service JASER_12");
        assertMessage(run("F(EXB;JASER_12;LIS) 1(J1;PATHDIR;fsdocs/n) P(DET(X) POPCRE(1))"),
                "ERROR", "Param DET with value X not implemented for method LIS of service JASER_12");
        assertMessage(run("F(EXB;JASER_12;CPY) 1(J1;PATHFILE;fsdocs/a.txt) 2(J1;PATHDIR;fsdocs/b.txt)"),
                "ERROR", "Object J1;PATHDIR;fsdocs/b.txt is not valid for CPY method");
        assertEquals("b", read("b.txt"));
        // Both a path outside every alias and one that climbs out of the share with .. are
        // refused.
        for (String path : List.of("elsewhere/x.txt", "fsdocs/../fsdocs-out.txt")) {
            assertMessage(run("F(EXB;JASER_12;WRI) 1(J1;PATHFILE;" + path + ") INPUT(TXT(x))"),
                    "ERROR", "Not authorized to access path: " + path);
        }
        assertFalse(Files.exists(root.resolveSibling("fsdocs-out.txt")));
        // Only a.txt and b.txt remain: no folder n and no written file.
        try (Stream<Path> paths = Files.list(root)) {
            assertEquals(2, paths.count());
        }
    }

    @Test
    void cpyOfAFolderAsksBeforeOverwritingAndRefusesItsOwnChild() throws Exception {
        write("src/f.txt", "f");
        write("dst/old.txt", "o");
        // Copying a folder onto an existing one without OVERW asks through a PM whose button adds
        // OVERW(1), and copies nothing yet.
        JsonNode message = run("F(EXB;JASER_12;CPY) 1(J1;PATHDIR;fsdocs/src) 2(J1;PATHDIR;fsdocs/dst)")
                .path("messages").get(0);
        assertEquals("PM", message.path("mode").asText());
        assertTrue(message.path("message").asText().startsWith("Directory dst already exists."));
        assertTrue(message.path("buttons").get(0).path("fun").asText().contains("OVERW(1)"));
        assertFalse(Files.exists(root.resolve("dst/f.txt")));

        // A target inside the source is refused before anything is created.
        assertMessage(run("F(EXB;JASER_12;CPY) 1(J1;PATHDIR;fsdocs/src) 2(J1;PATHDIR;fsdocs/src/inner)"),
                "ERROR", "Cannot copy directory into a child folder");
        assertFalse(Files.exists(root.resolve("src/inner")));
    }

    @Test
    void cpyRootPutsTheFolderInsideTheTarget() throws Exception {
        write("src/f.txt", "f");
        // CPYROOT(1) copies src itself into dst, rather than its contents.
        run("F(EXB;JASER_12;CPY) 1(J1;PATHDIR;fsdocs/src) 2(J1;PATHDIR;fsdocs/dst) P(CPYROOT(1))");
        assertEquals("f", read("dst/src/f.txt"));
        assertFalse(Files.exists(root.resolve("dst/f.txt")));
    }

    @Test
    void movOfAFolderOntoAnExistingOneWithOverwCopiesThenRemovesTheSource() throws Exception {
        write("src/f.txt", "f");
        write("dst/old.txt", "o");
        // MOV onto an existing folder reports a copy and then a move, and the source is gone
        // afterwards.
        JsonNode doc = run("F(EXB;JASER_12;MOV) 1(J1;PATHDIR;fsdocs/src) 2(J1;PATHDIR;fsdocs/dst) P(OVERW(1))");
        assertEquals(List.of("Directory src has been correctly copied.", "Directory src has been correctly moved."),
                messages(doc));
        assertEquals("f", read("dst/f.txt"));
        assertFalse(Files.exists(root.resolve("src")));
    }

    // 3. Mended faults

    @Test
    void fileWithoutExtensionInADottedFolderHasAnEmptyExtension() throws Exception {
        // The dot in v1.2 must not be taken as the extension of README.
        write("v1.2/README", "r");
        JsonNode cells = run("F(EXB;JASER_12;LIS) 1(J1;PATHDIR;fsdocs/v1.2)").path("rows").get(0).path("cells");
        assertEquals("fsdocs/v1.2/README", cells.path("C01").path("value").asText());
        assertEquals("", cells.path("C03").path("value").asText());
    }

    @Test
    void confirmButtonOfACpyRootCopyKeepsCpyRootAndCopiesIntoTheRightPlace() throws Exception {
        write("src/f.txt", "new");
        write("dst/src/f.txt", "old");
        // The existing dst/src makes CPYROOT ask first; the button must keep CPYROOT so that it
        // overwrites dst/src and not dst.
        JsonNode doc = run("F(EXB;JASER_12;CPY) 1(J1;PATHDIR;fsdocs/src) 2(J1;PATHDIR;fsdocs/dst) P(CPYROOT(1))");
        String button = doc.path("messages").get(0).path("buttons").get(0).path("fun").asText();
        assertTrue(button.contains("CPYROOT(1)") && button.contains("OVERW(1)"), button);
        assertEquals("old", read("dst/src/f.txt"));
        run(button);
        assertEquals("new", read("dst/src/f.txt"));
        assertFalse(Files.exists(root.resolve("dst/f.txt")));
    }

    @Test
    void aPathResolvesInTheLongestOfTwoOverlappingAliases() throws Exception {
        // In a HashMap "fsdocs" comes before "fsdocs-new" (not so for "fsdocs-old"), as needed to
        // catch the shorter alias winning.
        Path other = share("fsdocs-new");
        roots.add(other);
        Files.writeString(other.resolve("a.txt"), "other");
        // fsdocs-new/a.txt must be read from the fsdocs-new share even though fsdocs is a prefix
        // of that alias.
        JsonNode doc = run("F(EXB;JASER_12;REA) 1(J1;PATHFILE;fsdocs-new/a.txt)");
        assertEquals(List.of(), messages(doc));
        assertEquals("other", doc.path("children").get(0).path("value").asText());
    }

    @Test
    void filtAndExclTakeRegexCharactersOfANameLiterally() throws Exception {
        write("d/a+b.txt", "x");
        write("d/aab.txt", "y");
        // + and . are literal in Filt and EXCL, while * stays a wildcard: Filt(a+b*) matches only
        // a+b.txt, and EXCL(a+b.txt) drops only that file.
        assertEquals(List.of("fsdocs/d/a+b.txt"), column(run("F(EXB;JASER_12;LIS) 1(J1;PATHDIR;fsdocs/d) P(Filt(a+b*))"), "C01"));
        assertEquals(List.of("fsdocs/d/aab.txt"), column(run("F(EXB;JASER_12;LIS) 1(J1;PATHDIR;fsdocs/d) P(EXCL(a+b.txt))"), "C01"));
    }

    @Test
    void aNameThatOnlyBeginsWithNulIsKeptAndCleaned() throws Exception {
        Files.createDirectories(root.resolve("in"));
        // A name that merely starts with nul is kept, and its ? is replaced with -.
        run("F(EXB;JASER_12;PUT.B64) 1(J1;PATHDIR;fsdocs/in) INPUT(FILECONTENT(aGVsbG8=) FILEDES(nullable?.txt))");
        assertEquals("hello", read("in/nullable-.txt"));
    }

    private JsonNode run(String fun) throws Exception {
        return dispatch(fun, context);
    }

    /**
     * Creates any missing parent folders before writing.
     */
    private void write(String relative, String text) throws IOException {
        Path file = root.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private String read(String relative) throws IOException {
        return Files.readString(root.resolve(relative));
    }

    /**
     * Rebuilds the T;P;K text of a node's obj so it can be compared with FUN object text.
     */
    private static String obj(JsonNode node) {
        JsonNode obj = node.path("obj");
        return obj.path("t").asText() + ";" + obj.path("p").asText() + ";" + obj.path("k").asText();
    }

    /**
     * Collects one cell's values across all rows in row order; a missing cell gives an empty
     * string.
     */
    private static List<String> column(JsonNode doc, String name) {
        List<String> values = new ArrayList<>();
        doc.path("rows").forEach(row -> values.add(row.path("cells").path(name).path("value").asText()));
        return values;
    }

    /**
     * Passes if any message has exactly this gravity and contains the text; otherwise it fails and
     * lists every message.
     */
    private static void assertMessage(JsonNode doc, String gravity, String text) {
        for (JsonNode message : doc.path("messages")) {
            if (message.path("gravity").asText().equals(gravity) && message.path("message").asText().contains(text))
                return;
        }
        fail(gravity + " \"" + text + "\" not in " + doc.path("messages"));
    }
}
