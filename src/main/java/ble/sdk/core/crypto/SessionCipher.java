/*
 * Wraps AES for a watch session. newInstance checks the key type and length, and deriveKey hashes
 * both sides' keys into one 16-byte key. encrypt and decrypt each build a new AES/ECB/NoPadding
 * cipher from the stored key.
 */
package ble.sdk.core.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of a watch link after its handshake. Key type 1 is AES-128 over blocks of 16 bytes,
 * each on its own, so every notification can be read alone; data is padded with zeros to whole
 * blocks.
 */
public class SessionCipher {
    private final SecretKeySpec key;

    private SessionCipher(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public static SessionCipher newInstance(int type, byte[] key) throws GeneralSecurityException {
        // Type 1 is the only accepted type. A null key, or one not exactly 16 bytes, throws with
        // the same message.
        if (type != 1 || key == null || key.length != 16) {
            throw new GeneralSecurityException("unsupported key type " + type);
        }
        return new SessionCipher(key);
    }

    /** The session key of the two sides' keys: the first 16 bytes of SHA-256 over both. */
    public static byte[] deriveKey(byte[] localKey, byte[] remoteKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(localKey);
            digest.update(remoteKey);
            // SHA-256 gives 32 bytes, and only the first 16 are kept as an AES-128 key. The update
            // order matters: swapping local and remote gives a different key.
            return Arrays.copyOf(digest.digest(), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getBlockSize() {
        return 16;
    }

    public byte[] encrypt(byte[] data, int off, int len) throws GeneralSecurityException {
        // Copies len rounded up to a multiple of 16, starting at off; for len 20 that is 32 bytes.
        // Any bytes past the end of data come out of copyOfRange as zero.
        byte[] padded = Arrays.copyOfRange(data, off, off + (len + 15) / 16 * 16);
        // Zeroes the copy from len to its end, which may still hold data bytes beyond len; with
        // len 20, bytes 20 to 31 become zero.
        Arrays.fill(padded, len, padded.length, (byte) 0);
        return cipher(Cipher.ENCRYPT_MODE).doFinal(padded);
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        // Nothing is unpadded, so trailing zero bytes remain. Input whose length is not a multiple
        // of 16 throws.
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // A fresh Cipher is made per call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, key);
        return cipher;
    }
}
