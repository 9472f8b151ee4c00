package com.torrotix.encryption.keystore;

import javax.crypto.spec.SecretKeySpec;

/**
 * A decrypted key object, as read from a keystore entry.
 */
public interface KeyBytes
{
    byte[] getBytes();

    SecretKeySpec createKeySpec();
}
