/*
 * Checked exception in the GeneralSecurityException hierarchy, apart from the IOException-based
 * UnparseableKeyStoreException family, so callers must catch it separately; its constructors only
 * forward message and cause to the superclass.
 */
package com.torrotix.encryption.keystore.exception;

import java.security.GeneralSecurityException;

public class DefaultKeyWrongTypeException extends GeneralSecurityException {
    private static final long serialVersionUID = 1L;

    public DefaultKeyWrongTypeException() {
        super();
    }

    public DefaultKeyWrongTypeException(String msg) {
        super(msg);
    }

    public DefaultKeyWrongTypeException(Throwable cause) {
        super(cause);
    }

    public DefaultKeyWrongTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
