/*
 * Checks that purchase data was signed with the private key matching a given Base64 RSA public
 * key. verifyPurchase rejects empty inputs, decodes the key with parsePublicKey, and passes it to
 * verifySignature, which checks a SHA1withRSA signature over the data's bytes.
 */
package com.prisanex.darkpix;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    /**
     * Expects Base64 of an X.509-encoded key. A malformed key spec becomes an IOException, and a
     * missing RSA algorithm is rethrown unchecked.
     */
    public static PublicKey parsePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    /**
     * Returns false instead of throwing when the signature is not valid Base64, the key cannot be
     * used, or the signature does not match. getBytes uses the platform default charset, which is
     * UTF-8 on Android.
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        boolean result;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            result = sig.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            result = false;
        }
        return result;
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty treats null and "" alike, so any absent input fails before the key is
        // parsed.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key = SignatureVerifier.parsePublicKey(base64PublicKey);
        return SignatureVerifier.verifySignature(key, signedData, signature);
    }
}
