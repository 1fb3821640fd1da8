/*
 * Runs NativeApi's native calls on the host JVM under Robolectric and checks each against what
 * Java itself reports. The checks cover the machine number and ABI name for the JVM's
 * architecture, the path an open file descriptor leads to, and how resolvePath maps files that
 * exist and files that don't. TemporaryFolder gives each test fresh files, which JUnit removes
 * afterwards.
 */
package com.belribex.env;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NativeApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void machineIsThisJvmsArchitecture() {
        String arch = System.getProperty("os.arch");
        // Both names Java uses for 64-bit ARM select the ARM expectations; every other
        // architecture is expected to report x86_64.
        boolean arm = arch.equals("aarch64") || arch.equals("arm64");
        assertEquals(arm ? 183 : 62, NativeApi.native_getMachine());
        assertEquals(arm ? "arm64-v8a" : "x86_64", NativeApi.getAbi());
    }

    @Test
    public void readLinkResolvesAnOpenDescriptor() throws Exception {
        File file = folder.newFile("opened.txt");
        try (FileInputStream in = new FileInputStream(file)) {
            // The JDK keeps the number in FileDescriptor.fd (Android's is "descriptor").
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            // FileDescriptor has no public getter for its number, so the private field is read by
            // reflection.
            int fd = (Integer) field.get(in.getFD());
            // toRealPath resolves links in the temporary folder's path, so the expected path
            // matches the fully resolved one that native_readLink returns.
            assertEquals(file.toPath().toRealPath().toString(), NativeApi.native_readLink(fd));
        }
    }

    @Test
    public void resolvePathLeavesTheFileAlone() throws Exception {
        File file = folder.newFile("kept.txt");
        Files.write(file.toPath(), "keep me".getBytes(StandardCharsets.UTF_8));

        String path = NativeApi.resolvePath(file);

        assertEquals(file.getCanonicalPath(), new File(path).getCanonicalPath());
        // Reading the content back shows that resolvePath neither truncates nor rewrites the file.
        assertEquals("keep me", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        File absent = new File(folder.getRoot(), "absent.txt");
        // A missing file comes back as its own path, unchanged, and resolvePath does not create
        // it.
        assertEquals(absent.getPath(), NativeApi.resolvePath(absent));
        assertFalse(absent.exists());
    }
}
