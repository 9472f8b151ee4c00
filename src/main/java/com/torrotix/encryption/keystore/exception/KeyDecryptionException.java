/*
 * Checked exception subclassing UnparseableKeyStoreException, so it is also an IOException; it
 * adds no state, and its constructors hand message and cause directly to the superclass.
 */
package com.torrotix.encryption.keystore.exception;

public class KeyDecryptionException extends UnparseableKeyStoreException {
    private static final long serialVersionUID = 1L;

    public KeyDecryptionException() {
        super();
    }

    public KeyDecryptionException(String message) {
        super(message);
    }

    public KeyDecryptionException(Throwable cause) {
        super(cause);
    }

    public KeyDecryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
