/*
 * Checks WFParser's chunk lookups on small binary files written to a temporary folder. Each chunk
 * is written as three little-endian ints (type, id, length) followed by its data. The tests read
 * all chunks, one chunk by type and id, and chunks by type. They expect null when a file is cut
 * short or absent.
 */
package com.belribex.wfutil;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WFParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes chunks as type, id, length (int32 little-endian each) and data. */
    private String write(Object... typeIdData) throws Exception {
        // 256 bytes holds these tests' chunks, each 12 header bytes plus its data; more would
        // throw BufferOverflowException.
        ByteBuffer buf = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        // The arguments come in triples of type, id and data string.
        for (int i = 0; i < typeIdData.length; i += 3) {
            byte[] data = ((String) typeIdData[i + 2]).getBytes(StandardCharsets.UTF_8);
            buf.putInt((Integer) typeIdData[i]).putInt((Integer) typeIdData[i + 1]).putInt(data.length).put(data);
        }
        File file = folder.newFile();
        // Only the written part up to position() goes to the file.
        Files.write(file.toPath(), Arrays.copyOf(buf.array(), buf.position()));
        return file.getPath();
    }

    @Test
    public void readsTheChunksOfAFile() throws Exception {
        // The middle chunk has empty data, so a zero-length chunk must still parse, and the chunk
        // after it must be found.
        String path = write(1, 10, "head", 2, 20, "", 1, 11, "body");

        WFParser.Chunk[] all = WFParser.getAllChunk(context, path);
        assertEquals(3, all.length);
        assertEquals(2, all[1].type);
        assertEquals(20, all[1].id);
        assertEquals(0, all[1].data.length);

        WFParser.Chunk body = WFParser.getChunk(context, path, 1, 11);
        assertArrayEquals("body".getBytes(StandardCharsets.UTF_8), body.data);
        // The type matches one chunk and the id another, but no single chunk has both, so the
        // result is null.
        assertNull(WFParser.getChunk(context, path, 2, 11));

        WFParser.Chunk[] ones = WFParser.getChunksByType(context, path, 1);
        assertEquals(2, ones.length);
        assertEquals("head", new String(ones[0].data, StandardCharsets.UTF_8));
        // An unknown type gives an empty array, not the null that a bad file gives.
        assertEquals(0, WFParser.getChunksByType(context, path, 3).length);
    }

    @Test
    public void aMissingOrCutFileGivesNothing() throws Exception {
        String path = write(1, 10, "head");
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // Dropping the last byte leaves the 16-byte chunk at 15, one byte short of its declared
        // length.
        Files.write(new File(path).toPath(), Arrays.copyOf(bytes, bytes.length - 1));

        assertNull(WFParser.getAllChunk(context, path));
        assertNull(WFParser.getChunksByType(context, path, 1));
        assertNull(WFParser.getAllChunk(context, new File(folder.getRoot(), "none.wf").getPath()));
    }
}
