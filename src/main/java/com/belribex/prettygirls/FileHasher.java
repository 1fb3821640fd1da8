package com.belribex.prettygirls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums of files: the lower-case hex MD5, as download md5s are written.
 */
public final class FileHasher {
    private FileHasher() {
    }

    /**
     * The MD5 of the file's bytes; "" when it cannot be read, so it matches no md5.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
                // byte to two digits, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected at runtime.
            throw new IllegalStateException(e);
        }
    }
}
