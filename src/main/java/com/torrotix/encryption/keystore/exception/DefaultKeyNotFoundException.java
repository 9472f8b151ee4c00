/*
 * Checked exception under GeneralSecurityException, not IOException, so a catch block for
 * UnparseableKeyStoreException does not catch it; each constructor passes its message and cause
 * straight to the superclass.
 */
package com.torrotix.encryption.keystore.exception;

import java.security.GeneralSecurityException;

public class DefaultKeyNotFoundException extends GeneralSecurityException {
    private static final long serialVersionUID = 1L;

    public DefaultKeyNotFoundException() {
        super();
    }

    public DefaultKeyNotFoundException(String msg) {
        super(msg);
    }

    public DefaultKeyNotFoundException(Throwable cause) {
        super(cause);
    }

    public DefaultKeyNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
