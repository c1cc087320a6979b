/*
 * Reads an InputStream to its end into a byte array, closing the stream whether or not the read
 * succeeds.
 */
package com.baidu.vr.phoenix.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {
    public static byte[] readBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;

            // read returns -1 only at end of stream, so an empty stream yields an empty array.
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(bos);

            return bos.toByteArray();
        } catch (Throwable throwable) {
            // rethrow checked exceptions without declaring them
            throw sneakyThrow(throwable);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generics are erased, so the cast is unchecked and the original exception is thrown as
        // is; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) throwable;
    }
}
