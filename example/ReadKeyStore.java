/*
 * Command-line tool: needs at least three arguments and turns each later ALIAS=PASSWORD argument
 * into a per-alias key password. It builds a JCEKeyStoreReader from the replacement table, the
 * store password and the default key password, then reads the named file. For each key it prints
 * the alias, the algorithm and the bit length. An IOException is printed as class and message with
 * exit status 1, and a short argument list exits with status 2.
 */
import com.torrotix.encryption.keystore.EncryptionKey;
import com.torrotix.encryption.keystore.JCEKeyStoreReader;
import com.torrotix.encryption.keystore.KeyPassword;
import com.torrotix.encryption.keystore.KeyStorePassword;
import com.torrotix.encryption.keystore.UniversalSerializationReplacements;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;

/**
 * Reads the secret keys of a JCEKS file and prints one line per key, never the key bytes.
 * Usage: ReadKeyStore KEYSTORE STORE-PASSWORD DEFAULT-KEY-PASSWORD [ALIAS=KEY-PASSWORD ...]
 */
public class ReadKeyStore
{
    public static void main(String[] args)
    {
        if (args.length < 3)
        {
            System.err.println("usage: ReadKeyStore KEYSTORE STORE-PASSWORD DEFAULT-KEY-PASSWORD"
                    + " [ALIAS=KEY-PASSWORD ...]");
            System.exit(2);
        }
        BasicConfigurator.configure();
        Map<String, KeyPassword> alias2keyPassword = new HashMap<>();
        for (int i = 3; i < args.length; ++i)
        {
            // The limit of 2 splits only at the first '=', so "a=b=c" gives alias "a" with
            // password "b=c".
            String[] pair = args[i].split("=", 2);
            alias2keyPassword.put(pair[0], new KeyPassword(pair[1].toCharArray()));
        }
        JCEKeyStoreReader reader = new JCEKeyStoreReader(
                UniversalSerializationReplacements.getTable(),
                new KeyStorePassword(args[1].toCharArray()),
                new KeyPassword(args[2].toCharArray()), alias2keyPassword);
        try
        {
            for (EncryptionKey key : reader.read(Paths.get(args[0])))
            {
                // Bits are the encoded length times 8, so a 16-byte AES key prints as 128 bits.
                System.out.println(key.getAlias() + " " + key.getKey().getAlgorithm() + " "
                        + key.getKey().getEncoded().length * 8 + " bits");
            }
        }
        catch (IOException e)
        {
            System.out.println(e.getClass().getName() + ": " + e.getMessage());
            System.exit(1);
        }
    }
}
