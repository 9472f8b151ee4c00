/*
 * Wraps the whole-store password; get returns the constructor's array itself, uncopied.
 */
package com.torrotix.encryption.keystore;

public class KeyStorePassword
{
    private final char[] password;

    public KeyStorePassword(char[] password)
    {
        this.password = password;
    }

    public char[] get()
    {
        return password;
    }
}
