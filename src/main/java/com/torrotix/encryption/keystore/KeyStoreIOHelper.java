/*
 * Creates, loads and stores java.security.KeyStore instances of one configured type, all protected
 * by the same store password. loadKeyStore falls back to an empty store when the file is absent,
 * so callers can treat a new file and an existing one alike.
 */
package com.torrotix.encryption.keystore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Objects;

import org.apache.log4j.Logger;

class KeyStoreIOHelper {

    private static final Logger log = Logger.getLogger(KeyStoreIOHelper.class);

    private final String keyStoreType;
    private final KeyStorePassword keyStorePassword;


    KeyStoreIOHelper(String keyStoreType, KeyStorePassword keyStorePassword) {
        this.keyStoreType = Objects.requireNonNull(keyStoreType);
        this.keyStorePassword = Objects.requireNonNull(keyStorePassword);
    }

    KeyStore createEmptyKeyStore() throws IOException, GeneralSecurityException {
        KeyStore ks = createUnitializedKeyStore();
        // Loading with a null stream and password initializes an empty store; a KeyStore must be
        // loaded before it can be used.
        ks.load(null, null);
        return ks;
    }

    void storeKeyStore(KeyStore ks, Path path) throws IOException, GeneralSecurityException {
        try (OutputStream fileOut = Files.newOutputStream(path);
             OutputStream out = new BufferedOutputStream(fileOut)) {
            ks.store(out, keyStorePassword.get());
        }
    }

    KeyStore createUnitializedKeyStore() throws GeneralSecurityException {
        return KeyStore.getInstance(keyStoreType);
    }

    void loadKeyStore(KeyStore ks, Path path) throws IOException, GeneralSecurityException {
        boolean initialized = false;
        if (Files.exists(path)) {
            try {
                try (InputStream fileIn = Files.newInputStream(path);
                     InputStream in = new BufferedInputStream(fileIn)) {
                    ks.load(in, keyStorePassword.get());
                    initialized = true;
                }
            } catch (NoSuchFileException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Keystore file not found", e);
                }
            }
        }
        if (!initialized) {
            ks.load(null, null);
        }
    }

}
