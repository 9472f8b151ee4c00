/*
 * Checked base exception extending IOException; ComplexKeyStoreException, KeyDecryptionException,
 * KeyStoreHashCheckFailedException, NoKeyPasswordException and UnsupportedKeyStoreFormatException
 * subclass it, so catching this type covers them, while its constructors forward to IOException.
 */
package com.torrotix.encryption.keystore.exception;

import java.io.IOException;

public class UnparseableKeyStoreException extends IOException {
    private static final long serialVersionUID = 1L;

    public UnparseableKeyStoreException() {
        super();
    }

    public UnparseableKeyStoreException(String message) {
        super(message);
    }

    public UnparseableKeyStoreException(Throwable cause) {
        super(cause);
    }

    public UnparseableKeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
