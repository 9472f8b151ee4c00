/*
 * Checks three things about KeyStoreIOHelper: a JCEKS keystore it writes loads back with the same
 * key bytes, loading a missing file yields an empty keystore instead of an error, and loading with
 * a different store password throws IOException.
 */
package com.torrotix.encryption.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreIOHelperTest
{
    private static final char[] KEY_PASSWORD = "keypw".toCharArray();

    @TempDir
    Path dir;

    private final KeyStoreIOHelper helper =
            new KeyStoreIOHelper("JCEKS", new KeyStorePassword("storepw".toCharArray()));

    @Test
    void storedKeyStoreLoadsBack() throws Exception
    {
        byte[] bytes = new byte[16];
        // One byte set to 42 makes the comparison check content, not just the 16-byte length.
        bytes[3] = 42;
        KeyStore ks = helper.createEmptyKeyStore();
        ks.setEntry("key", new KeyStore.SecretKeyEntry(new SecretKeySpec(bytes, "AES")),
                new KeyStore.PasswordProtection(KEY_PASSWORD));
        Path file = dir.resolve("ks.jceks");
        helper.storeKeyStore(ks, file);

        KeyStore loaded = helper.createUnitializedKeyStore();
        helper.loadKeyStore(loaded, file);
        // The entry is read back with its key password, which differs from the store password.
        assertArrayEquals(bytes, loaded.getKey("key", KEY_PASSWORD).getEncoded());
    }

    @Test
    void missingFileLoadsEmptyAndWrongPasswordFails() throws Exception
    {
        KeyStore empty = helper.createUnitializedKeyStore();
        // The missing file raises nothing; the keystore is simply left with zero entries.
        helper.loadKeyStore(empty, dir.resolve("missing.jceks"));
        assertEquals(0, empty.size());

        Path file = dir.resolve("ks.jceks");
        helper.storeKeyStore(helper.createEmptyKeyStore(), file);
        KeyStoreIOHelper wrong = new KeyStoreIOHelper("JCEKS", new KeyStorePassword("x".toCharArray()));
        assertThrows(IOException.class, () -> wrong.loadKeyStore(wrong.createUnitializedKeyStore(), file));
    }
}
