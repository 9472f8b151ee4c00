/*
 * Deserialization fills key and algorithm by field name; createKeySpec wraps them in a real
 * SecretKeySpec.
 */
package com.torrotix.encryption.keystore.openjdk;

import com.torrotix.encryption.keystore.KeyBytes;

import java.io.Serializable;

import javax.crypto.spec.SecretKeySpec;

/**
 * Read in place of javax.crypto.spec.SecretKeySpec, whose serial fields it declares.
 */
public class OpenJDKReplacementSecretKeySpec implements KeyBytes, Serializable
{
    private static final long serialVersionUID = 1L;

    private byte[] key;
    private String algorithm;

    @Override
    public byte[] getBytes()
    {
        return key;
    }

    @Override
    public SecretKeySpec createKeySpec()
    {
        // SecretKeySpec copies the array, while getBytes returns the field itself.
        return new SecretKeySpec(key, algorithm);
    }
}
