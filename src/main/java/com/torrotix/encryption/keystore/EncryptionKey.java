package com.torrotix.encryption.keystore;

import javax.crypto.spec.SecretKeySpec;

/**
 * One secret key read from a keystore, with its alias and the key password that decrypted it.
 */
public class EncryptionKey
{
    private final String alias;
    private final SecretKeySpec key;
    private final KeyPassword keyPassword;

    public EncryptionKey(String alias, SecretKeySpec key, KeyPassword keyPassword)
    {
        this.alias = alias;
        this.key = key;
        this.keyPassword = keyPassword;
    }

    public String getAlias()
    {
        return alias;
    }

    public SecretKeySpec getKey()
    {
        return key;
    }

    public KeyPassword getKeyPassword()
    {
        return keyPassword;
    }
}
