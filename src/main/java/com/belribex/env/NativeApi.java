package com.belribex.env;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class NativeApi {
  static {
    // Loading fails class initialisation if libenv is absent.
    System.loadLibrary("env");
  }

  public static native int native_getMachine();

  public static native String native_readLink(int fd);

  // Maps the ELF e_machine value of the running process to an ABI name.
  public static String getAbi() {
    int machine = native_getMachine();
    // Any value other than 3, 40, 62 or 183 yields "unknown".
    return machine != 3 ? (machine != 40 ? (machine != 62 ? (machine != 183 ? "unknown" : "arm64-v8a") : "x86_64") : "armeabi-v7a") : "x86";
  }

  // Resolves the real path of the file through its open descriptor; falls back to the given path.
  public static String resolvePath(File file) {
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      FileDescriptor fd = in.getFD();
      // The int fd sits in the private field descriptor; if that field is missing or inaccessible,
      // the catch returns the given path.
      Field field = fd.getClass().getDeclaredField("descriptor");
      field.setAccessible(true);
      return native_readLink((Integer) field.get(fd));
    } catch (Exception e) {
      return file.getPath();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
  }
}
