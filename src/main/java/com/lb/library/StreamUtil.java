/*
 * Reads an InputStream to its end and decodes the bytes as a UTF-8 String.
 */
package com.lb.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

    private StreamUtil() {
    }

    /** Reads the stream as UTF-8 and closes it. */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies 8 KiB chunks into a growing in-memory buffer, so the whole content has to fit
            // in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The finally block closes the stream even when a read throws, so the stream cannot be
            // reused afterwards.
            in.close();
        }
    }
}
