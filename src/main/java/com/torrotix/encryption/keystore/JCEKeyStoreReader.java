/*
 * Parses a JCEKS key store stream that holds only secret-key entries, and returns each entry's
 * alias, key spec and the password that unsealed it. The read starts a digest seeded from the
 * store password, then reads the magic number, version and entry count. For each entry it
 * deserializes a sealed object, decrypts it with a per-alias or default key password, and
 * deserializes the key bytes from the plaintext. Every byte read passes through the digest, so
 * after the last entry the computed hash is checked against the stored hash that follows the
 * entries.
 */
package com.torrotix.encryption.keystore;

import com.torrotix.encryption.keystore.exception.ComplexKeyStoreException;
import com.torrotix.encryption.keystore.exception.KeyDecryptionException;
import com.torrotix.encryption.keystore.exception.KeyStoreHashCheckFailedException;
import com.torrotix.encryption.keystore.exception.NoKeyPasswordException;
import com.torrotix.encryption.keystore.exception.UnparseableKeyStoreException;
import com.torrotix.encryption.keystore.exception.UnsupportedKeyStoreFormatException;
import com.torrotix.encryption.keystore.openjdk.OpenJDKReplacementSealedObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class JCEKeyStoreReader
{
    final static Logger log = Logger.getLogger(JCEKeyStoreReader.class);
    /**
     * System property name: when it is "true" (ignoring case and surrounding spaces) and debug
     * logging is on, hex dumps of the encrypted and decrypted key content are logged.
     */
    final static String LOG_KEY_CONTENT_KEY =  JCEKeyStoreReader.class.getName() + ".logKeyContent";
    /**
     * Upper bound on the entry count: 1000 entries pass and 1001 are rejected as a complex store.
     */
    private static final int COMPLEX_KEY_STORE_SIZE = 1000;
    private static final int JCEKS_MAGIC = 0xCECECECE;
    private static final int VERSION_2 = 2;
    /**
     * Only entries with this tag are accepted, and any other tag aborts the whole read.
     */
    private static final int SECRET_KEY_TAG = 3;
    private static final String JCEKS_HASH_CONSTANT = "Mighty Aphrodite";
    private static final String JCEKS_HASH_ALGORITHM = "SHA";
    private static final String FINGERPRINT_ALGORITHM = "SHA-256";

    /**
     * Splits a formatted hex dump on any line break so that each dump line becomes its own debug
     * record.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile("\\R");

    private final Map<String, Class<?>> serializationReplacementTable;
    private final KeyStorePassword keyStorePassword;
    private final KeyPassword defaultKeyPassword;
    private final Map<String, KeyPassword> alias2keyPassword;

    private final boolean logKeyContent;

    public JCEKeyStoreReader(KeyStorePassword keyStorePassword, KeyPassword defaultKeyPassword)
    {
        this(UniversalSerializationReplacements.getTable(), keyStorePassword,
                defaultKeyPassword, Collections.emptyMap());
    }

    public JCEKeyStoreReader(Map<String, Class<?>> serializationReplacementTable,
                             KeyStorePassword keyStorePassword,
                             KeyPassword defaultKeyPassword,
                             Map<String, KeyPassword> alias2keyPassword)
    {
        this.serializationReplacementTable =  Objects.requireNonNull(serializationReplacementTable);
        this.keyStorePassword = Objects.requireNonNull(keyStorePassword);
        // Not null-checked: a null default works only while every alias read is present in
        // alias2keyPassword, otherwise getKeyPassword throws.
        this.defaultKeyPassword = defaultKeyPassword;
        this.alias2keyPassword = Objects.requireNonNull(alias2keyPassword);

        // Read once at construction, so changing the property later does not affect this reader.
        logKeyContent =  Boolean.parseBoolean(System.getProperty(LOG_KEY_CONTENT_KEY, "false").trim());
    }

    public List<EncryptionKey> read(Path keyStorePath)
        throws IOException
    {
        try (InputStream in = Files.newInputStream(keyStorePath);
             InputStream bin = new BufferedInputStream(in))
        {
            return read(bin);
        }
    }

    /**
     * Closing the DataInputStream in the try-with-resources also closes the digester and the
     * caller's stream, whether the read returns or throws.
     */
    List<EncryptionKey> read(InputStream keyStoreStream)
        throws IOException
    {
        // The digest already holds the password bytes and the constant before any store data is
        // fed to it, which is the layout of the JCEKS integrity hash.
        MessageDigest digest = getDigest();
        // All reads go through the DigestInputStream, so the magic number, the header and every
        // entry byte update the digest in stream order.
        try (DigestInputStream digester = new DigestInputStream(keyStoreStream, digest);
             DataInputStream in = new DataInputStream(digester))
        {
            int magic = in.readInt();
            if (magic != JCEKS_MAGIC)
            {
                throw new UnsupportedKeyStoreFormatException("unsupported magic number: "
                    + "magic=0x" + Integer.toHexString(magic));
            }
            int version = in.readInt();
            if (version != VERSION_2)
            {
                throw new UnsupportedKeyStoreFormatException("unsupported version: "
                    + "version=" + version);
            }
            // The count must be between 0 and 1000. A store with zero entries still reaches the
            // hash check and returns an empty list.
            int count = in.readInt();
            if (count < 0)
            {
                throw new UnparseableKeyStoreException("negative entry count: count=" + count);
            }
            if (count > COMPLEX_KEY_STORE_SIZE)
            {
                throw new ComplexKeyStoreException("too many entries: count=" + count);
            }
            List<EncryptionKey> keys = new ArrayList<>();
            for (int i = 0; i < count; ++i)
            {
                int tag = in.readInt();
                if (tag != SECRET_KEY_TAG)
                {
                    throw new ComplexKeyStoreException("unsupported entry tag: tag=" + tag);
                }
                // The alias is in modified UTF-8 with a two-byte length prefix, as
                // DataInputStream.readUTF defines.
                String alias = in.readUTF();
                in.readLong(); // entry creation time, not used

                // Built on the same DataInputStream, so the serialized sealed object is read from
                // the store stream and hashed along with it.
                ObjectInputStream entryIn = new TypeReplacementObjectInputStream(
                		in, DeserializationSafeClasses.getTable(), serializationReplacementTable);
                OpenJDKReplacementSealedObject sealed = (OpenJDKReplacementSealedObject)entryIn.readObject();
                if (log.isDebugEnabled())
                {
                    log.debug("ALIAS " + alias);
                    log.debug("PARAMS " + toString(sealed.getEncodedParams()));
                    log.debug("CONTENT " + toString(sealed.getEncryptedContent()));
                    log.debug("PARAM-ALGORITHM " + sealed.getParamsAlg());
                    log.debug("SEAL-ALGORITHM " + sealed.getSealAlg());
                    // Content dumps need the system property as well as debug logging, because
                    // they expose key material.
                    if (logKeyContent)
                    {
                        Formatter fmt = new Formatter();
                        fmt.format("ENCRYPTED-CONTENT%n");
                        new XXD().format(fmt, sealed.getEncryptedContent());
                        LINE_PATTERN.splitAsStream(fmt.toString()).forEach(log::debug);
                    }
                }
                // Throws NoKeyPasswordException before any decryption when neither the map nor the
                // default supplies a password.
                KeyPassword keyPassword = getKeyPassword(alias);
                byte[] data;
                try
                {
                    // Any GeneralSecurityException from decrypt, such as one caused by a wrong key
                    // password, becomes a KeyDecryptionException that names the alias.
                    data = sealed.decrypt(keyPassword);
                }
                catch (GeneralSecurityException e)
                {
                    throw new KeyDecryptionException(
                        String.format("cannot decrypt key: alias=[%s]", alias),
                        e);
                }
                if (log.isDebugEnabled() && logKeyContent)
                {
                    Formatter fmt = new Formatter();
                    fmt.format("DECRYPTED-CONTENT%n");
                    new XXD().format(fmt, data);
                    LINE_PATTERN.splitAsStream(fmt.toString()).forEach(log::debug);
                }
                // The plaintext is itself a serialized object, and it is read into KeyBytes using
                // the same class tables.
                ObjectInputStream keyIn = new TypeReplacementObjectInputStream(
                        new ByteArrayInputStream(data),
                        DeserializationSafeClasses.getTable(), serializationReplacementTable);
                KeyBytes key = (KeyBytes)keyIn.readObject();
                SecretKeySpec keySpec = key.createKeySpec();
                if (log.isDebugEnabled())
                {
                    // For example, a 32-byte key logs 256.
                    log.debug("KEY-LENGTH " + key.getBytes().length * 8); // Byte to bit
                    // Logging SHA-256 fingerprints keeps the raw key out of the log. Comparing
                    // KEY-FP with KEYSPEC-FP shows whether createKeySpec kept the bytes unchanged.
                    log.debug("KEY-FP " + fingerprint(key.getBytes()));
                    log.debug("KEYSPEC-FP " + fingerprint(keySpec.getEncoded()));
                }
                keys.add(new EncryptionKey(alias, keySpec, keyPassword));
            }
            // This must run before readHash: digest() finalizes and resets the digest, so the
            // stored hash bytes, which still flow through the digester, stay out of the computed
            // value.
            byte[] computed = digest.digest();
            byte[] stored = readHash(in, computed.length);
            // Constant-time comparison. Because the password seeds the hash, a mismatch means
            // either the data was altered or the store password is wrong.
            if (!MessageDigest.isEqual(computed, stored))
            {
                throw new KeyStoreHashCheckFailedException(
                    "keystore hash check failed: keystore modified or keystore password invalid");
            }
            return keys;
        }
        catch (ClassNotFoundException e)
        {
            // Raised when a serialized class cannot be resolved during readObject, and reported as
            // an unsupported feature.
            throw new ComplexKeyStoreException("unsupported keystore feature", e);
        }
    }

    /**
     * A per-alias password wins over the default. For example, with map {a→p1} and default d,
     * alias a gets p1 and alias b gets d; with no default, b fails.
     */
    private KeyPassword getKeyPassword(String alias)
        throws NoKeyPasswordException
    {
        KeyPassword pw = alias2keyPassword.get(alias);
        if (pw == null)
        {
            pw = defaultKeyPassword;
        }
        if (pw == null)
        {
            throw new NoKeyPasswordException("no key password for alias: " + alias);
        }
        return pw;
    }

    private String fingerprint(byte[] data)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance(FINGERPRINT_ALGORITHM);
            byte[] fp = md.digest(data);
            // The 32 digest bytes encode to 44 ASCII characters.
            return new String(Base64.getEncoder().encode(fp), StandardCharsets.US_ASCII);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(
                    "key fingerprint algorithm unavailable: alg=" + FINGERPRINT_ALGORITHM, e);
        }
    }

    /**
     * Logs only "null" or the array length, never the bytes themselves.
     */
    private String toString(byte[] data)
    {
        if (data == null)
        {
            return "null";
        }
        return "byte[" + data.length + "]";
    }

    private MessageDigest getDigest()
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(JCEKS_HASH_ALGORITHM);
            // Each char is fed as two bytes, high byte first. For example, 'A' (0x0041) adds 0x00
            // and then 0x41.
            for (char c : keyStorePassword.get())
            {
                digest.update((byte)(c >> 8));
                digest.update((byte)(c >> 0));
            }
            // The constant goes after the password bytes and before any key store data.
            digest.update(JCEKS_HASH_CONSTANT.getBytes(StandardCharsets.UTF_8));
            return digest;
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("keystore hash algorithm unavailable: alg="
                    + JCEKS_HASH_ALGORITHM, e);
        }
    }

    /**
     * Reads exactly length bytes (20 for SHA-1). It loops because read may return fewer bytes than
     * asked for.
     */
    private byte[] readHash(InputStream in, int length)
        throws IOException
    {
        byte[] hash = new byte[length];
        int off = 0;
        int len = hash.length;
        while (len > 0)
        {
            int n = in.read(hash, off, len);
            if (n == -1)
            {
                break;
            }
            off += n;
            len -= n;
        }
        // The stream ended before a full hash could be read.
        if (len > 0)
        {
            throw new KeyStoreHashCheckFailedException("keystore hash truncated");
        }
        return hash;
    }
}
