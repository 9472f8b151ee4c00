/*
 * Built once in a static initializer, the table maps three JDK class names to replacement classes,
 * and getTable returns that same read-only map on every call. Lookups are by exact name, so each
 * key must match the class name as written in the stream.
 */
package com.torrotix.encryption.keystore;

import com.torrotix.encryption.keystore.openjdk.OpenJDKReplacementSealedObject;
import com.torrotix.encryption.keystore.openjdk.OpenJDKReplacementSealedObjectForKeyProtector;
import com.torrotix.encryption.keystore.openjdk.OpenJDKReplacementSecretKeySpec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the class names that a JDK-written JCEKS secret-key entry holds to the classes read in
 * their place.
 */
public class UniversalSerializationReplacements
{
    private static final Map<String, Class<?>> TABLE;

    static
    {
        Map<String, Class<?>> table = new HashMap<>();
        table.put("com.sun.crypto.provider.SealedObjectForKeyProtector",
                OpenJDKReplacementSealedObjectForKeyProtector.class);
        table.put("javax.crypto.SealedObject", OpenJDKReplacementSealedObject.class);
        table.put("javax.crypto.spec.SecretKeySpec", OpenJDKReplacementSecretKeySpec.class);
        // Wrapped read-only because every caller shares this one instance; a put on it throws
        // UnsupportedOperationException.
        TABLE = Collections.unmodifiableMap(table);
    }

    public static Map<String, Class<?>> getTable()
    {
        return TABLE;
    }
}
