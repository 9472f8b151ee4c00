/*
 * Checked exception extending UnparseableKeyStoreException, and thus IOException, so handlers for
 * either type also catch it; each constructor forwards its message and cause unchanged to the
 * superclass.
 */
package com.torrotix.encryption.keystore.exception;

public class ComplexKeyStoreException extends UnparseableKeyStoreException {
    private static final long serialVersionUID = 1L;

    public ComplexKeyStoreException() {
        super();
    }

    public ComplexKeyStoreException(String message) {
        super(message);
    }

    public ComplexKeyStoreException(Throwable cause) {
        super(cause);
    }

    public ComplexKeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
