/*
 * Six package-private instance methods, each passing its arguments unchanged to the same-named
 * static method of java.nio.file.Files and returning its result; there is no state, so one
 * instance can serve any number of calls.
 */
package com.torrotix.encryption.keystore;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Hands each call on to java.nio.file.Files, so that a test can give KeyStoreFileReplacer its own
 * file operations.
 */
class FilesWrapper
{
    <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type)
        throws IOException
    {
        return Files.readAttributes(path, type);
    }

    boolean exists(Path path)
    {
        // Files.exists also answers false when existence cannot be determined.
        return Files.exists(path);
    }

    Path copy(Path source, Path target, CopyOption... options)
        throws IOException
    {
        return Files.copy(source, target, options);
    }

    Path createFile(Path path)
        throws IOException
    {
        return Files.createFile(path);
    }

    Path move(Path source, Path target, CopyOption... options)
        throws IOException
    {
        return Files.move(source, target, options);
    }

    boolean deleteIfExists(Path path)
        throws IOException
    {
        // Returns false, without throwing, when nothing was there to delete.
        return Files.deleteIfExists(path);
    }
}
