package com.torrotix.encryption.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a class named in the replacement table as its replacement: the replacement's own class
 * description stands in for the one in the stream, so it must declare the same serial fields.
 * Only safe and replacement classes are resolved.
 */
class TypeReplacementObjectInputStream extends ObjectInputStream
{
    private final Map<String, Class<?>> resolvable = new HashMap<>();
    private final Map<String, Class<?>> replacements;

    TypeReplacementObjectInputStream(InputStream in, Map<String, Class<?>> safeClasses,
                                     Map<String, Class<?>> replacements)
        throws IOException
    {
        super(in);
        this.replacements = replacements;
        resolvable.putAll(safeClasses);
        for (Class<?> replacement : replacements.values())
        {
            resolvable.put(replacement.getName(), replacement);
        }
    }

    @Override
    protected ObjectStreamClass readClassDescriptor()
        throws IOException, ClassNotFoundException
    {
        ObjectStreamClass desc = super.readClassDescriptor();
        Class<?> replacement = replacements.get(desc.getName());
        return replacement == null ? desc : ObjectStreamClass.lookup(replacement);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
        throws ClassNotFoundException
    {
        Class<?> cls = resolvable.get(desc.getName());
        if (cls == null)
        {
            throw new ClassNotFoundException(desc.getName());
        }
        return cls;
    }
}
