/*
 * Wraps a key password; get returns the constructor's array itself, uncopied.
 */
package com.torrotix.encryption.keystore;

public class KeyPassword
{
    private final char[] password;

    public KeyPassword(char[] password)
    {
        this.password = password;
    }

    public char[] get()
    {
        return password;
    }
}
