/*
 * Java entry points to a native library that is loaded when the class initializes. Each method
 * takes a context and a file path and returns chunks holding a type, an id and raw bytes: all
 * chunks, those of one type, or one by type and id. @Keep preserves these names for the native
 * side.
 */
package com.belribex.wfutil;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class WFParser{
    static {
        System.loadLibrary("WFParser");
    }

    @Keep
    public static native Chunk[] getAllChunk(Context context, String wf_path);

    @Keep
    public static native Chunk getChunk(Context context, String wf_path, int type, int id);

    @Keep
    public static native Chunk[] getChunksByType(Context context, String wf_path, int type);

    @Keep
    public static class Chunk {
        @Keep
        public byte[] data;
        @Keep
        public int id;
        @Keep
        public int type;

        @Override
        public String toString() {
            return "Chunk{" +
                    "type=" + type +
                    ", id=" + id +
                    ", data.length=" + data.length +
                    '}';
        }
    }
}
