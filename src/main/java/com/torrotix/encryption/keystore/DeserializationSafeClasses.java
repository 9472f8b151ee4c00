package com.torrotix.encryption.keystore;

import java.util.Collections;
import java.util.Map;

/**
 * The classes that a keystore entry's streams may hold as they are, beside the replaced ones.
 */
class DeserializationSafeClasses
{
    private static final Map<String, Class<?>> TABLE =
            Collections.singletonMap(byte[].class.getName(), byte[].class);

    static Map<String, Class<?>> getTable()
    {
        return TABLE;
    }
}
