/*
 * Checked exception extending UnparseableKeyStoreException, hence an IOException too; it holds
 * nothing beyond serialVersionUID, and its constructors simply delegate message and cause to the
 * superclass.
 */
package com.torrotix.encryption.keystore.exception;

public class NoKeyPasswordException extends UnparseableKeyStoreException {
    private static final long serialVersionUID = 1L;

    public NoKeyPasswordException() {
        super();
    }

    public NoKeyPasswordException(String message) {
        super(message);
    }

    public NoKeyPasswordException(Throwable cause) {
        super(cause);
    }

    public NoKeyPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
