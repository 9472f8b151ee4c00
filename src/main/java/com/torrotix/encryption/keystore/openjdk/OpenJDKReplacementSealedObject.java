package com.torrotix.encryption.keystore.openjdk;

import com.torrotix.encryption.keystore.KeyPassword;

import java.io.IOException;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Read in place of javax.crypto.SealedObject, whose serial fields it declares.
 */
public class OpenJDKReplacementSealedObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    private byte[] encodedParams;
    private byte[] encryptedContent;
    private String paramsAlg;
    private String sealAlg;

    public byte[] getEncodedParams()
    {
        return encodedParams;
    }

    public byte[] getEncryptedContent()
    {
        return encryptedContent;
    }

    public String getParamsAlg()
    {
        return paramsAlg;
    }

    public String getSealAlg()
    {
        return sealAlg;
    }

    /**
     * Decrypts the content with a PBE key made from the key password, under the salt and
     * iteration count held in the encoded parameters.
     */
    public byte[] decrypt(KeyPassword keyPassword)
        throws IOException, GeneralSecurityException
    {
        AlgorithmParameters params = AlgorithmParameters.getInstance(paramsAlg);
        params.init(encodedParams);
        PBEKeySpec keySpec = new PBEKeySpec(keyPassword.get());
        SecretKey key = SecretKeyFactory.getInstance(sealAlg).generateSecret(keySpec);
        keySpec.clearPassword();
        Cipher cipher = Cipher.getInstance(sealAlg);
        cipher.init(Cipher.DECRYPT_MODE, key, params);
        return cipher.doFinal(encryptedContent);
    }
}
