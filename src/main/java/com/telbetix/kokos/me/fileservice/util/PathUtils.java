/*
 * Static helpers for the file service that validate paths, build name filters, report attributes
 * and child counts, and check whether a relative path may be accessed. They also rewrite output
 * paths and expand bracketed variables. The authorization and remote checks read the shares map
 * and remote prefixes from the FileServiceConfig singleton, so that configuration must be loaded
 * before they are called. No state is kept between calls apart from the logger.
 */
package com.telbetix.kokos.me.fileservice.util;

import com.telbetix.kokos.me.fileservice.model.FileServiceConfig;
import com.telbetix.kokos.me.fileservice.model.TelbetixPathObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathUtils {

    protected static final Logger LOGGER = LoggerFactory.getLogger(PathUtils.class);


    public static void checkExists(Path path) throws Exception {
        if (!Files.exists(path)) {
            throw new Exception("Path: " + path + " doesn't exist");
        }
    }


    public static void checkIsDir(Path path) throws Exception {
        if (!Files.isDirectory(path)) {
            throw new Exception("Path: " + path + " is not a directory");
        }
    }


    /**
     * Passes for any path that is not a directory, including a path that does not exist.
     */
    public static void checkIsFile(Path path) throws Exception {
        if (Files.isDirectory(path)) {
            throw new Exception("Path: " + path + " is not a file");
        }
    }


    /**
     * The result accepts a path only when its file name matches filt and does not match excl; for
     * example filt "*.log" and excl "a*" accept "b.log" and reject "a.log" and "b.txt".
     */
    public static Predicate<Path> applyFilters(String filt, String excl) {
        Predicate<Path> includePredicate = createPredicate(filt, true);
        Predicate<Path> excludePredicate = createPredicate(excl, false);
        return includePredicate.and(excludePredicate);
    }

    /**
     * Null, empty or "*" yields an always-true predicate that is not negated, so a missing
     * exclusion pattern excludes nothing. Only the last path element is tested, and String.matches
     * needs the whole name to match.
     */
    private static Predicate<Path> createPredicate(String filterPattern, boolean isInclusion) {
        if (filterPattern == null || filterPattern.isEmpty() || filterPattern.equals("*")) {
            return path -> true;
        }
        String regex = filterPatternToRegex(filterPattern);
        Predicate<Path> predicate = path -> path.getFileName().toString().matches(regex);
        return isInclusion ? predicate : predicate.negate();
    }

    /**
     * Wildcards: "*.txt" becomes "^\Q\E.*\Q.txt\E$" and "a?.log" becomes "^\Qa\E.\Q.log\E$". Every
     * other character, as the "+" or "(" of a file name, stays literal inside the quotes.
     */
    private static String filterPatternToRegex(String filterPattern) {
        // Converti i caratteri speciali del filtro in regex
        String regex = Pattern.quote(filterPattern) // Tutto il resto resta letterale
                .replace("*", "\\E.*\\Q") // Converti '*' in '.*'
                .replace("?", "\\E.\\Q"); // Converti '?' in '.'
        return "^" + regex + "$"; // Match completo
    }


    /**
     * Letters are added in the fixed order R, W, H, so a readable, writable, visible file gives
     * [R, W] and an unreadable, read-only path can give an empty list.
     */
    public static List<String> getAttributes(Path path) throws IOException {
        List<String> attributes = new ArrayList<>();
        if (Files.isReadable(path)) {
            attributes.add("R");
        }
        if (Files.isWritable(path)) {
            attributes.add("W");
        }
        if (FileUtils.isHidden(path)) {
            attributes.add("H");
        }
        return attributes;
    }


    /**
     * Reports a refusal by throwing rather than by returning a result. Normalizing first folds
     * "a/../.." into "..", which the leading ".." check then rejects before any map lookup.
     */
    public static void isAuthorized(String path, String app) throws Exception {
        Path normalized = Path.of(path).normalize();
        if (normalized.startsWith("..")) {
            throw new Exception("Not authorized to access path: " + path);
        }
        // Separators become "/" so the shares map lookup sees the same form on every platform.
        String normalizedPath = normalized.toString().replace(File.separator, "/");

        // check if the path is in the sharesMap
        String actualPath = TelbetixPathObject.getActualPathFromMap(normalizedPath, FileServiceConfig.getInstance().getSharesMap());
        if (actualPath == null) {
            throw new Exception("Not authorized to access path: " + path);
        }

        // if is public only the owner has privileges
        if (normalizedPath.startsWith("public")) {
            if (app == null || app.isEmpty() || !normalized.startsWith(Path.of("public", app).normalize())) {
                throw new Exception("Not authorized to access path: " + path);
            }
        }
    }


    /**
     * String.replace swaps every occurrence of actualPath, not only a leading one.
     */
    public static String getOutputPath(String actualPath, String originalPath, String path) {
        // replaces the actual path with the original one
        return path.replace(actualPath, originalPath);
    }


    /**
     * Only direct children are listed, not whole subtrees; the stream is closed by
     * try-with-resources, and the long count is narrowed to int.
     */
    public static int getSubFilesCount(Path path) throws IOException {
        try (Stream<Path> entries = Files.list(path)) {
            return (int) entries.filter(Files::isRegularFile).count();
        }
    }

    public static int getSubFoldersCount(Path path) throws IOException {
        try (Stream<Path> entries = Files.list(path)) {
            return (int) entries.filter(Files::isDirectory).count();
        }
    }

    public static String getPathParameter(Path path) {
        return Files.isDirectory(path) ? "PATHDIR" : "PATHFILE";
    }


    public static String getRemotePathType(Path path) {
        return Files.isDirectory(path) ? "J8" : "J9";
    }


    /**
     * Once the path starts with "/mnt/", every "/mnt/" occurrence is removed, so "/mnt/share/a"
     * becomes "share/a".
     */
    public static String getNoMountOutputPath(Path path) {
        String stringPath = path.toString();
        if (stringPath.startsWith("/mnt/")) {
            return stringPath.replace("/mnt/", "");
        } else {
            return path.toString();
        }
    }

    /**
     * Replaces each "[name]" with its value from variables, expanding values that themselves
     * contain brackets recursively; for example "x[A]y" with A="1[B]" and B="2" gives "x12y". A
     * name absent from the map becomes an empty string, while a name mapped to null stops the work
     * and returns the input as given.
     */
    public static String resolveVariablesFromContext(String input, Map<String, String> variables) {
        LOGGER.info("Trying to resolve variables of: " + input);
        Pattern pattern = Pattern.compile("\\[([^]]+)]");
        Matcher matcher = pattern.matcher(input);
        StringBuilder resolvedString = new StringBuilder();

        while (matcher.find()) {
            String variable = matcher.group(1);
            String replacement = variables.getOrDefault(variable, "");
            if (replacement == null) {
                return input;
            }
            LOGGER.info("Variable: " + variable + " solved in: " + replacement);
            if (replacement.matches(".*\\[.*].*")) {
                replacement = resolveVariablesFromContext(replacement, variables);
            }
            // quoteReplacement keeps "$" and "\" in values literal instead of letting them be read
            // as group references.
            matcher.appendReplacement(resolvedString, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(resolvedString);

        return resolvedString.toString();
    }

    /**
     * True when path starts with any configured remote prefix; the test is a plain string prefix,
     * not one per path element.
     */
    public static boolean isRemote(String path) {
        for (String remote : FileServiceConfig.getInstance().getRemotes()) {
            if (path.startsWith(remote)) {
                return true;
            }
        }
        return false;
    }
}
