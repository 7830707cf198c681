/*
 * Encrypts text with an RSA public key read from the app's assets. encryptData builds the cipher
 * and calls loadPublicKey, which reads the PEM file, strips its armour lines and whitespace,
 * Base64-decodes the rest and builds an X.509 key. The key file is read again on every call.
 */
package com.torvalio.common;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密(公钥在assets/rsa_public_key.pem)
 */
public class RSAEncrypt {
    /**
     * Asset name of the PEM file holding the public key in X.509 form.
     */
    private static final String KEY_FILE = "rsa_public_key.pem";

    /**
     * Encrypts the UTF-8 text with the server's public key (RSA/ECB/PKCS1Padding) and returns it
     * Base64 encoded without line breaks. Throws when the key file is missing or invalid.
     */
    public static String encryptData(Context context, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(context));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static PublicKey loadPublicKey(Context context) throws Exception {
        InputStream in = context.getAssets().open(KEY_FILE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // Removes armour lines of the form "-----BEGIN ...-----" and all whitespace, leaving only
        // the Base64 body for decoding.
        String pem = out.toString("UTF-8").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] key = Base64.decode(pem, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
    }
}
