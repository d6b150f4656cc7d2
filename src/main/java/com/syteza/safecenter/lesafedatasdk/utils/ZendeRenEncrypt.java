package com.syteza.safecenter.lesafedatasdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the package names and paths stored in the rule databases (BlackWhite.db,
 * SpaceClean.db). AES-128 in CBC mode with PKCS#5 padding and a fixed key and IV, so the same
 * plain text always gives the same cipher text: DataInterface encrypts a path and looks it up
 * with "Path = ?". Cipher text is Base64 text. The bundled seed databases are written with this
 * class (.build/seed/build_rule_dbs.py).
 */
public final class ZendeRenEncrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "zdr.rule.db.key1".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "zdr.rule.db.iv01".getBytes(StandardCharsets.US_ASCII);

    private ZendeRenEncrypt() {
    }

    public static String AESEncrypt(String plain) throws GeneralSecurityException {
        if (plain == null) {
            return null;
        }
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String AESDecrypt(String encrypted) throws GeneralSecurityException {
        if (encrypted == null) {
            return null;
        }
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted.trim()));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
