/*
 * Deletes a folder tree when driven by Files.walkFileTree. Files go as they are visited, and a
 * folder goes in postVisitDirectory after its entries, because Files.delete fails on a folder that
 * is not empty.
 */
package com.telbetix.kokos.me.fileservice.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Deletes a folder tree: each file, then each folder once it is empty.
 */
public class DeleteDirVisitor extends SimpleFileVisitor<Path> {

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        // A non-null exc means reading the folder's entries failed; rethrowing stops the walk.
        if (exc != null) {
            throw exc;
        }
        Files.delete(dir);
        return FileVisitResult.CONTINUE;
    }
}
