/*
 * Checked exception extending UnparseableKeyStoreException, so a handler for that type or for
 * IOException also receives it; the four constructors carry no extra state and pass message and
 * cause upward.
 */
package com.torrotix.encryption.keystore.exception;

public class UnsupportedKeyStoreFormatException extends UnparseableKeyStoreException {
    private static final long serialVersionUID = 1L;

    public UnsupportedKeyStoreFormatException() {
        super();
    }

    public UnsupportedKeyStoreFormatException(String message) {
        super(message);
    }

    public UnsupportedKeyStoreFormatException(Throwable cause) {
        super(cause);
    }

    public UnsupportedKeyStoreFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
