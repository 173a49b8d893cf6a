/*
 * Computes the MD5 digest of a file's bytes and returns it as lowercase hex.
 */
package com.lb.library;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileHashUtils {

    private FileHashUtils() {
    }

    /** The MD5 of the file's content as hex, or null when it can't be read. */
    public static String getFileHash(String path) {
        if (path == null) {
            return null;
        }
        // try-with-resources closes the stream on both the success path and the failure path.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KiB chunks so a large file is never held in memory whole. Only the n
            // bytes actually read are fed to the digest.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest yields 32
                // characters. %02x keeps the leading zero, so 0x0a gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing file, a read error or an unavailable algorithm all give null, the same as
            // a null path.
            return null;
        }
    }
}
