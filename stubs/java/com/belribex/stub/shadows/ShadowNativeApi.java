/*
 * Stands for libenv.so, the native half of com.belribex.env.NativeApi (not served), in Java:
 * native_getMachine() reads e_machine (bytes 18-19, in the byte order of e_ident[EI_DATA]) from the
 * ELF header of the running process, /proc/self/exe (0 = EM_NONE when it can't be read);
 * native_readLink(fd) is readlink("/proc/self/fd/<fd>"), null when the link can't be read. The
 * class's System.loadLibrary("env") is a no-op under Robolectric once the class is shadowed
 * (registered in robolectric.properties).
 */
package com.belribex.stub.shadows;

import com.belribex.env.NativeApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(NativeApi.class)
public class ShadowNativeApi {

    @Implementation
    protected static int native_getMachine() {
        byte[] header = new byte[20];
        try (InputStream in = Files.newInputStream(Paths.get("/proc/self/exe"))) {
            int n = 0;
            for (int r; n < header.length && (r = in.read(header, n, header.length - n)) > 0; ) {
                n += r;
            }
            if (n < header.length || header[0] != 0x7f || header[1] != 'E' || header[2] != 'L' || header[3] != 'F') {
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
        int lo = header[18] & 0xff, hi = header[19] & 0xff;
        // e_ident[EI_DATA]: 1 = little-endian, 2 = big-endian.
        return header[5] == 2 ? (lo << 8) | hi : (hi << 8) | lo;
    }

    @Implementation
    protected static String native_readLink(int fd) {
        try {
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd)).toString();
        } catch (IOException | UnsupportedOperationException e) {
            return null;
        }
    }
}
