/*
 * Exercises JCEKeyStoreReader on JCEKS files that the JDK writes through KeyStoreIOHelper into a
 * per-test temporary directory, and on short headers built by hand. Successful reads are checked
 * alias by alias against the generated keys. Every failure case must raise one exact IOException
 * subclass, which assertFails enforces. The logging test attaches its own log4j appender and sets
 * the content-logging system property, then undoes both in finally so later tests run with normal
 * logging.
 */
package com.torrotix.encryption.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotix.encryption.keystore.exception.ComplexKeyStoreException;
import com.torrotix.encryption.keystore.exception.KeyDecryptionException;
import com.torrotix.encryption.keystore.exception.KeyStoreHashCheckFailedException;
import com.torrotix.encryption.keystore.exception.NoKeyPasswordException;
import com.torrotix.encryption.keystore.exception.UnparseableKeyStoreException;
import com.torrotix.encryption.keystore.exception.UnsupportedKeyStoreFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class JCEKeyStoreReaderTest
{
    private static final KeyStorePassword STORE_PASSWORD = new KeyStorePassword("storepw".toCharArray());
    /**
     * The two key passwords differ, so an entry stored under one cannot be opened with the other.
     */
    private static final KeyPassword FIRST_PASSWORD = new KeyPassword("keypw1".toCharArray());
    private static final KeyPassword SECOND_PASSWORD = new KeyPassword("keypw2".toCharArray());

    @TempDir
    Path dir;

    @Test
    void readsSecretKeysOfJceksFile() throws Exception
    {
        SecretKey aes = generate("AES");
        SecretKey hmac = generate("HmacSHA256");
        Path file = store("two.jceks", "first", aes, FIRST_PASSWORD, "second", hmac, SECOND_PASSWORD);

        // Only "second" is in the per-alias map, so "first" must fall back to the default
        // FIRST_PASSWORD.
        assertKeys(aes, hmac, new JCEKeyStoreReader(UniversalSerializationReplacements.getTable(),
                STORE_PASSWORD, FIRST_PASSWORD, Collections.singletonMap("second", SECOND_PASSWORD))
                .read(file));

        Path shared = store("shared.jceks", "first", aes, FIRST_PASSWORD, "second", hmac, FIRST_PASSWORD);
        // Both entries share one key password here, so the constructor without a per-alias map
        // suffices.
        assertKeys(aes, hmac, new JCEKeyStoreReader(STORE_PASSWORD, FIRST_PASSWORD).read(shared));
    }

    /** Each alias once, with the algorithm and bytes stored under it. */
    private static void assertKeys(SecretKey first, SecretKey second, List<EncryptionKey> keys)
    {
        Map<String, SecretKey> expected = new HashMap<>();
        expected.put("first", first);
        expected.put("second", second);
        assertEquals(2, keys.size());
        for (EncryptionKey key : keys)
        {
            // Removing each found alias makes a repeated or unknown alias return null, and the
            // next line then fails with a NullPointerException.
            SecretKey stored = expected.remove(key.getAlias());
            assertEquals(stored.getAlgorithm(), key.getKey().getAlgorithm());
            assertArrayEquals(stored.getEncoded(), key.getKey().getEncoded());
        }
    }

    @Test
    void readErrorsOfFileAndPasswords() throws Exception
    {
        Path file = store("one.jceks", "first", generate("AES"), FIRST_PASSWORD);
        byte[] bytes = Files.readAllBytes(file);
        JCEKeyStoreReader reader = new JCEKeyStoreReader(STORE_PASSWORD, FIRST_PASSWORD);

        // A wrong store password must surface as a failed hash check.
        assertFails(KeyStoreHashCheckFailedException.class, () -> new JCEKeyStoreReader(
                new KeyStorePassword("wrong".toCharArray()), FIRST_PASSWORD).read(file));
        // Dropping the last five bytes also has to fail the hash check rather than end in a plain
        // EOF error.
        assertFails(KeyStoreHashCheckFailedException.class,
                () -> reader.read(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 5))));
        // No default key password and no map entry for "first" leaves that entry without any
        // password.
        assertFails(NoKeyPasswordException.class, () -> new JCEKeyStoreReader(
                UniversalSerializationReplacements.getTable(), STORE_PASSWORD, null,
                Collections.singletonMap("other", FIRST_PASSWORD)).read(file));
        // A DES entry must be refused with ComplexKeyStoreException, not read.
        assertFails(ComplexKeyStoreException.class,
                () -> reader.read(store("des.jceks", "first", generate("DES"), FIRST_PASSWORD)));

        // A wrong password passes the padding check about once in 256 salts, and then the garbage is
        // no object stream; a keystore with a new salt is written for that case.
        for (int attempt = 0; ; ++attempt)
        {
            Path salted = store("salted.jceks", "first", generate("AES"), FIRST_PASSWORD);
            JCEKeyStoreReader wrongKey = new JCEKeyStoreReader(STORE_PASSWORD, SECOND_PASSWORD);
            try
            {
                assertFails(KeyDecryptionException.class, () -> wrongKey.read(salted));
                break;
            }
            catch (AssertionError e)
            {
                // assertFails puts the exception it actually got as the cause, so this tells a
                // corrupt-stream result apart from any other mismatch.
                if (attempt == 3 || !(e.getCause() instanceof StreamCorruptedException))
                {
                    throw e;
                }
            }
        }
    }

    @Test
    void readErrorsOfHeader()
    {
        JCEKeyStoreReader reader = new JCEKeyStoreReader(STORE_PASSWORD, FIRST_PASSWORD);
        // The ints are read as magic, version and entry count, then the first entry's data. A
        // foreign magic or version 1 is unsupported, a count of -1 is unparseable, and a count of
        // 1001 or a first entry int of 1 is complex.
        assertFails(UnsupportedKeyStoreFormatException.class, () -> reader.read(header(0xFEEDFEED, 2, 0)));
        assertFails(UnsupportedKeyStoreFormatException.class, () -> reader.read(header(0xCECECECE, 1, 0)));
        assertFails(UnparseableKeyStoreException.class, () -> reader.read(header(0xCECECECE, 2, -1)));
        assertFails(ComplexKeyStoreException.class, () -> reader.read(header(0xCECECECE, 2, 1001)));
        assertFails(ComplexKeyStoreException.class, () -> reader.read(header(0xCECECECE, 2, 1, 1)));
    }

    @Test
    void debugLogDumpsDecryptedContent() throws Exception
    {
        Path file = store("one.jceks", "first", generate("AES"), FIRST_PASSWORD);
        List<String> lines = new ArrayList<>();
        // Collects each rendered message so the assertions below can search the debug output by
        // prefix.
        AppenderSkeleton appender = new AppenderSkeleton()
        {
            @Override
            protected void append(LoggingEvent event)
            {
                lines.add(event.getRenderedMessage());
            }

            @Override
            public void close()
            {
            }

            @Override
            public boolean requiresLayout()
            {
                return false;
            }
        };
        Logger log = Logger.getLogger(JCEKeyStoreReader.class);
        log.addAppender(appender);
        // Lowered to DEBUG so debug messages reach the appender whatever level the logger would
        // inherit.
        log.setLevel(Level.DEBUG);
        // Turns on key-content logging for this read only; the finally block clears it.
        System.setProperty(JCEKeyStoreReader.LOG_KEY_CONTENT_KEY, "true");
        try
        {
            new JCEKeyStoreReader(STORE_PASSWORD, FIRST_PASSWORD).read(file);
        }
        finally
        {
            System.clearProperty(JCEKeyStoreReader.LOG_KEY_CONTENT_KEY);
            log.removeAppender(appender);
            // A null level makes the logger inherit its level from its parents again.
            log.setLevel(null);
        }
        // KEY-LENGTH 128 matches the AES key size that generate fixes.
        for (String label : new String[] { "ALIAS first", "PARAMS ", "CONTENT ", "PARAM-ALGORITHM ",
                "SEAL-ALGORITHM ", "KEY-LENGTH 128", "KEY-FP ", "KEYSPEC-FP ", "ENCRYPTED-CONTENT" })
        {
            assertTrue(lines.stream().anyMatch(line -> line.startsWith(label)), label);
        }
        // The decrypted content is the key object's serialized form, which starts with its stream magic.
        int decrypted = lines.indexOf("DECRYPTED-CONTENT");
        // The line after the DECRYPTED-CONTENT label is the first hex-dump row at offset 0, where
        // aced is followed by the stream version 0005.
        assertTrue(lines.get(decrypted + 1).startsWith("00000000: aced 0005"), lines.get(decrypted + 1));
    }

    /**
     * assertThrows accepts any IOException subclass, so the exact class is compared here and a
     * mismatch is rethrown with the real exception as its cause.
     */
    private static void assertFails(Class<? extends IOException> expected, Executable read)
    {
        IOException e = assertThrows(IOException.class, read);
        if (e.getClass() != expected)
        {
            throw new AssertionError("expected " + expected.getName() + " but was " + e, e);
        }
    }

    private static SecretKey generate(String algorithm) throws Exception
    {
        KeyGenerator generator = KeyGenerator.getInstance(algorithm);
        // Only AES gets an explicit 128-bit size; other algorithms keep the provider's default.
        if (algorithm.equals("AES"))
        {
            generator.init(128);
        }
        return generator.generateKey();
    }

    /** Takes alias, key and key password in turn for each entry. */
    private Path store(String name, Object... entries) throws Exception
    {
        KeyStoreIOHelper helper = new KeyStoreIOHelper("JCEKS", STORE_PASSWORD);
        KeyStore ks = helper.createEmptyKeyStore();
        // i steps by 3 over the triples; a misordered argument list fails at the casts with
        // ClassCastException.
        for (int i = 0; i < entries.length; i += 3)
        {
            ks.setEntry((String)entries[i], new KeyStore.SecretKeyEntry((SecretKey)entries[i + 1]),
                    new KeyStore.PasswordProtection(((KeyPassword)entries[i + 2]).get()));
        }
        Path file = dir.resolve(name);
        helper.storeKeyStore(ks, file);
        return file;
    }

    /**
     * DataOutputStream writes each int as four big-endian bytes, so header(0xCECECECE, 2, 1, 1)
     * yields 16 bytes.
     */
    private static ByteArrayInputStream header(int... ints) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i : ints)
        {
            out.writeInt(i);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
