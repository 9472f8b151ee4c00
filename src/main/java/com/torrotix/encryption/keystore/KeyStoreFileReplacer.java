/*
 * Replaces a key store file by writing into a temporary copy beside it and moving that copy over
 * the target, keeping a backup of the old file. replace runs checkTarget, createBackupFile,
 * prepareTempFile, the caller's writer and moveTempFile in that order. The directory, backup and
 * temp paths are kept in fields between these steps. A missing target is allowed: no backup is
 * made and the temp file starts empty.
 */
package com.torrotix.encryption.keystore;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.GeneralSecurityException;
import java.util.Objects;
import java.util.UUID;

class KeyStoreFileReplacer
{
    private final FilesWrapper files;
    private final Path target;

    private Path dir;
    private Path backup;
    private Path temp;

    KeyStoreFileReplacer(Path target)
    {
        this(new FilesWrapper(), target);
    }

    KeyStoreFileReplacer(FilesWrapper files, Path target)
    {
        this.files = Objects.requireNonNull(files);
        this.target = Objects.requireNonNull(target);
    }

    /**
     * Returns the backup path, or null when there was no target to back up. The finally block
     * removes the temp file if writing or moving failed, and does nothing after a successful move.
     */
    Path replace(KeyStoreWriter writer)
        throws IOException, GeneralSecurityException
    {
        checkTarget();
        createBackupFile();
        prepareTempFile();
        try
        {
            writer.write(temp);
            moveTempFile();
        }
        finally
        {
            files.deleteIfExists(temp);
        }
        return backup;
    }

    /**
     * Unreadable attributes, such as for a target that does not exist, are skipped here. An
     * existing target that is not a regular file, such as a directory, is rejected.
     */
    private void checkTarget()
        throws IOException
    {
        final BasicFileAttributes attrs;
        try
        {
            attrs = files.readAttributes(target, BasicFileAttributes.class);
        }
        catch (IOException ignore)
        {
            return;
        }
        if (!attrs.isRegularFile())
        {
            throw createTargetNotFileException();
        }
        getBaseDirectory();
    }

    private void createBackupFile()
        throws IOException
    {
        backup = findFreeBackupFile();
        try
        {
            files.copy(target, backup, StandardCopyOption.COPY_ATTRIBUTES);
        }
        catch (NoSuchFileException ignore)
        {
            backup = null;
        }
    }

    private void prepareTempFile()
        throws IOException
    {
        Path dir = getBaseDirectory();
        String name = getBaseFileName();
        // The temp file sits beside the target, e.g. keys.jceks.<random UUID>, so the move stays
        // within one directory. Copying the target first carries over its attributes.
        temp = dir.resolve(name + "." + UUID.randomUUID());
        try
        {
            files.copy(target, temp, StandardCopyOption.COPY_ATTRIBUTES);
        }
        catch (NoSuchFileException missing)
        {
            files.createFile(temp);
        }
    }

    private void moveTempFile()
        throws IOException
    {
        try
        {
            files.move(temp, target, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (AtomicMoveNotSupportedException unsupported)
        {
            // Fallback for file systems that cannot move atomically: the existing target is
            // overwritten instead.
            files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private Path findFreeBackupFile()
        throws IOException
    {
        Path dir = getBaseDirectory();
        String name = getBaseFileName();
        Path candidate = dir.resolve(name + ".backup");
        // Tries keys.jceks.backup, then keys.jceks.backup.1, keys.jceks.backup.2 and so on until a
        // name is free.
        for (int suffix = 1; files.exists(candidate); ++suffix)
        {
            candidate = dir.resolve(name + ".backup." + suffix);
        }
        return candidate;
    }

    private Path getBaseDirectory()
        throws IOException
    {
        if (dir == null)
        {
            dir = target.getParent();
            if (dir == null)
            {
                // A target without a parent, such as a bare relative file name, cannot be
                // replaced.
                throw createTargetNotFileException();
            }
        }
        return dir;
    }

    private String getBaseFileName()
    {
        return target.getFileName().toString();
    }

    private IOException createTargetNotFileException()
    {
        return new IOException(String.format("target is not a file: path=[%s]",
                target.toAbsolutePath().normalize()));
    }

    interface KeyStoreWriter
    {
        void write(Path file) throws IOException, GeneralSecurityException;
    }
}
