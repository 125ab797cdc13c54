/*
 * Copies a folder tree when driven by Files.walkFileTree from the folder from. The walk calls
 * preVisitDirectory before a folder's entries, so each target folder exists before its files are
 * copied into it.
 */
package com.telbetix.kokos.me.fileservice.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copies the tree under from into to: each folder is made under to, each file copied over one
 * that exists.
 */
public class CopyDirVisitor extends SimpleFileVisitor<Path> {

    private final Path from;
    private final Path to;

    public CopyDirVisitor(Path from, Path to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // Relativizing from against itself gives an empty path, so the root folder maps to to
        // itself.
        Files.createDirectories(to.resolve(from.relativize(dir).toString()));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // REPLACE_EXISTING overwrites a file already at the target instead of failing.
        Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        return FileVisitResult.CONTINUE;
    }
}
