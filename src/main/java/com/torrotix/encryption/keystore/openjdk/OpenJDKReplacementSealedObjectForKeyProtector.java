package com.torrotix.encryption.keystore.openjdk;

/**
 * Read in place of com.sun.crypto.provider.SealedObjectForKeyProtector, which adds no serial
 * fields to its parent.
 */
public class OpenJDKReplacementSealedObjectForKeyProtector extends OpenJDKReplacementSealedObject
{
    private static final long serialVersionUID = 1L;
}
