/*
 * Checked exception derived from UnparseableKeyStoreException and therefore from IOException;
 * catching either base type covers it, and each of its four constructors just forwards message and
 * cause upward.
 */
package com.torrotix.encryption.keystore.exception;

public class KeyStoreHashCheckFailedException extends UnparseableKeyStoreException {
    private static final long serialVersionUID = 1L;

    public KeyStoreHashCheckFailedException() {
        super();
    }

    public KeyStoreHashCheckFailedException(String message) {
        super(message);
    }

    public KeyStoreHashCheckFailedException(Throwable cause) {
        super(cause);
    }

    public KeyStoreHashCheckFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
