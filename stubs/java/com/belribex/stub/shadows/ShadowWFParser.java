/*
 * Stands for libWFParser.so, the native half of com.belribex.wfutil.WFParser (not served). No .wf
 * file or format spec is in the tree, so this reads the plainest container WFParser.Chunk implies:
 * the file is chunks back to back, no header, each
 *   int32 type | int32 id | int32 length | length bytes of data
 * with the ints little-endian (native byte order on every Android ABI). getAllChunk gives every
 * chunk in file order, getChunk the first with the type and id (null if none), getChunksByType those
 * of the type (empty if none). A file that can't be read, or whose last chunk runs past its end,
 * gives null. The Context is not used. The class's System.loadLibrary("WFParser") is a no-op under
 * Robolectric once the class is shadowed (registered in robolectric.properties).
 */
package com.belribex.stub.shadows;

import android.content.Context;

import com.belribex.wfutil.WFParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@Implements(WFParser.class)
public class ShadowWFParser {

    @Implementation
    protected static WFParser.Chunk[] getAllChunk(Context context, String wf_path) {
        List<WFParser.Chunk> chunks = read(wf_path);
        return chunks == null ? null : chunks.toArray(new WFParser.Chunk[0]);
    }

    @Implementation
    protected static WFParser.Chunk getChunk(Context context, String wf_path, int type, int id) {
        List<WFParser.Chunk> chunks = read(wf_path);
        if (chunks != null) {
            for (WFParser.Chunk chunk : chunks) {
                if (chunk.type == type && chunk.id == id) {
                    return chunk;
                }
            }
        }
        return null;
    }

    @Implementation
    protected static WFParser.Chunk[] getChunksByType(Context context, String wf_path, int type) {
        List<WFParser.Chunk> chunks = read(wf_path);
        if (chunks == null) {
            return null;
        }
        List<WFParser.Chunk> found = new ArrayList<>();
        for (WFParser.Chunk chunk : chunks) {
            if (chunk.type == type) {
                found.add(chunk);
            }
        }
        return found.toArray(new WFParser.Chunk[0]);
    }

    private static List<WFParser.Chunk> read(String path) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
            List<WFParser.Chunk> chunks = new ArrayList<>();
            while (buf.hasRemaining()) {
                WFParser.Chunk chunk = new WFParser.Chunk();
                chunk.type = buf.getInt();
                chunk.id = buf.getInt();
                int length = buf.getInt();
                if (length < 0 || length > buf.remaining()) {
                    return null;
                }
                chunk.data = new byte[length];
                buf.get(chunk.data);
                chunks.add(chunk);
            }
            return chunks;
        } catch (IOException | BufferUnderflowException | InvalidPathException e) {
            return null;
        }
    }
}
