// Stand-in for the moai framework's gap Crypto (the maker's, not served): written from the project's callers.
package moai.gap.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session ciphers: AES-128/CBC with PKCS#5 padding under the session key and IV, and RSA
 * (PKCS#1 v1.5) under the server's public key for the session start. Each call reads src from
 * its position to its limit. Encrypt appends to dst; decrypt fills dst from the start and leaves
 * it flipped (position 0, limit at the plain text's end).
 */
public final class Crypto {

    private Crypto() {
    }

    public static void AESEncrypt(byte[] key, byte[] iv, ByteBuffer src, ByteBuffer dst) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        c.doFinal(src, dst);
    }

    public static void AESDecrypt(byte[] key, byte[] iv, ByteBuffer src, ByteBuffer dst) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        dst.clear();
        c.doFinal(src, dst);
        dst.flip();
    }

    public static void RSAEncrypt(byte[] publicKey, ByteBuffer src, ByteBuffer dst) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
        c.doFinal(src, dst);
    }

    /** The key as DER, or as its Base64 text (a PEM frame allowed). */
    static PublicKey toPublicKey(byte[] key) throws Exception {
        byte[] der = key;
        if (key.length > 0 && key[0] != 0x30) {
            String text = new String(key, StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "")
                    .replaceAll("\\s", "");
            der = Base64.decode(text, Base64.DEFAULT);
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
