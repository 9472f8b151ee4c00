/*
 * Tests KeyStoreFileReplacer.replace on files in a temporary directory. replace hands a writer
 * callback a path to write to, and returns the backup it made of the old target, or null when
 * there was none. Each test ends by listing the directory, so any temporary file left behind would
 * break the expected names.
 */
package com.torrotix.encryption.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreFileReplacerTest
{
    @TempDir
    Path dir;

    @Test
    void replacesKeyStoreAndBacksUpOldFile() throws Exception
    {
        KeyStoreIOHelper helper = new KeyStoreIOHelper("JCEKS", new KeyStorePassword("pw".toCharArray()));
        KeyStore ks = helper.createEmptyKeyStore();
        ks.setEntry("key", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
                new KeyStore.PasswordProtection("pw".toCharArray()));
        Path target = write("ks", "old");

        // The writer stores the keystore at whatever path replace gives it; the target itself is
        // then checked to load.
        Path backup = new KeyStoreFileReplacer(target).replace(file -> helper.storeKeyStore(ks, file));

        assertEquals(dir.resolve("ks.backup"), backup);
        assertEquals("old", read(backup));
        KeyStore loaded = helper.createUnitializedKeyStore();
        helper.loadKeyStore(loaded, target);
        assertTrue(loaded.containsAlias("key"));
        assertEquals(Arrays.asList("ks", "ks.backup"), list());
    }

    @Test
    void numbersBackupsAndBacksUpNothingForNewTarget() throws Exception
    {
        Path target = write("ks", "old");
        write("ks.backup", "b0");
        write("ks.backup.1", "b1");
        // With ks.backup and ks.backup.1 taken, the next free name is ks.backup.2; a writer that
        // writes nothing still counts as success.
        assertEquals(dir.resolve("ks.backup.2"), new KeyStoreFileReplacer(target).replace(file -> { }));
        assertEquals("old", read(dir.resolve("ks.backup.2")));

        Path fresh = dir.resolve("fresh");
        // The writer puts "new" in this directory under the file name it is handed, so the result
        // holds whether that is the target or a temporary name beside it.
        assertNull(new KeyStoreFileReplacer(fresh).replace(file -> write(file.getFileName().toString(), "new")));
        assertEquals("new", read(fresh));
        assertEquals(Arrays.asList("fresh", "ks", "ks.backup", "ks.backup.1", "ks.backup.2"), list());
    }

    @Test
    void failingWriterLeavesTargetAndNoTempFile() throws Exception
    {
        Path target = write("ks", "old");
        IOException failure = new IOException("disk full");
        // assertSame demands the writer's own exception instance, neither wrapped nor replaced.
        assertSame(failure, assertThrows(IOException.class,
                () -> new KeyStoreFileReplacer(target).replace(file -> { throw failure; })));
        assertEquals("old", read(target));
        // The target keeps its old content, yet ks.backup still exists after the failure.
        assertEquals(Arrays.asList("ks", "ks.backup"), list());
    }

    @Test
    void rejectsDirectoryAndBareFileName()
    {
        // A directory and a relative name with no parent directory are both refused with the same
        // message prefix.
        for (Path target : new Path[] { dir, Paths.get("no-such-keystore-file") })
        {
            IOException e = assertThrows(IOException.class,
                    () -> new KeyStoreFileReplacer(target).replace(file -> { }));
            assertTrue(e.getMessage().startsWith("target is not a file"), e.getMessage());
        }
    }

    private Path write(String name, String content) throws IOException
    {
        return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws IOException
    {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private List<String> list() throws IOException
    {
        try (Stream<Path> files = Files.list(dir))
        {
            // Sorted names give the listings a fixed order to compare; try-with-resources closes
            // the directory stream.
            return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }
}
