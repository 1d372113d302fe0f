package app.trade.token;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the parameters exchanged with the token app, keyed by the shared
 * secret (its UTF-8 bytes, zero-padded or cut to 16 bytes); the cipher text travels as Base64.
 */
public final class TokenCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private TokenCipher() {
    }

    private static SecretKeySpec keyOf(String secret) {
        byte[] key = Arrays.copyOf((secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8), 16);
        return new SecretKeySpec(key, "AES");
    }

    public static String encrypt(String plain, String secret) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(secret));
        byte[] out = cipher.doFinal((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted, String secret) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(secret));
        byte[] out = cipher.doFinal(Base64.decode(encrypted == null ? "" : encrypted, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
