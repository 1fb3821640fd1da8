/*
 * Reads and writes Gson JSON files in a "room" folder under the app directory: one canvas file and
 * one draft file per scene id. Every access goes through dir(), which creates the folder, and
 * through read and write, which turn a missing or failing file into null or into no file at all.
 * clear deletes only the canvas and draft files from that folder.
 */
package com.belribex.prettygirls.room.cache;

import com.belribex.commons.util.StorageUtil;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.room.entity.StickerData;
import com.belribex.prettygirls.room.model.CanvasData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The room editor's files in the app folder's "room" folder: the canvas the server described, and a
 * draft layout per room.
 */
public final class RoomCache {
    /**
     * clear matches this exact name, so renaming it means changing both places.
     */
    private static final String CANVAS = "canvas.json";

    private RoomCache() {
    }

    /** The room folder, made when missing (the editor also writes its preview there). */
    private static File dir() {
        File dir = new File(StorageUtil.getAppDir(PrettyGirlsApplication.instance), "room");
        // This runs on every file access; the result of mkdirs is not checked, and a failure shows
        // up later as a failed read or write.
        dir.mkdirs();
        return dir;
    }

    private static File draft(String sceneId) {
        // The "draft_" prefix is what clear uses to find drafts.
        return new File(dir(), "draft_" + sceneId + ".json");
    }

    public static CanvasData loadCanvas() {
        // With no file, read gives null, and Gson then returns null instead of a CanvasData.
        return new Gson().fromJson(read(new File(dir(), CANVAS)), CanvasData.class);
    }

    /** Keeps the canvas; null forgets it. */
    public static void save(CanvasData canvas) {
        File file = new File(dir(), CANVAS);
        if (canvas == null) {
            file.delete();
        } else {
            write(file, new Gson().toJson(canvas));
        }
    }

    /** Keeps the layout as the room's draft. */
    public static synchronized void save(String sceneId, List<StickerData> placements) {
        // A null id or list changes nothing and leaves any existing draft in place.
        if (sceneId == null || placements == null) {
            return;
        }
        write(draft(sceneId), new Gson().toJson(placements));
    }

    /** The room's draft, or null. */
    public static synchronized List<StickerData> load(String sceneId) {
        if (sceneId == null) {
            return null;
        }
        // A missing or unreadable draft yields null through read.
        return new Gson().fromJson(read(draft(sceneId)), new TypeToken<List<StickerData>>() {
        }.getType());
    }

    public static synchronized void delete(String sceneId) {
        if (sceneId != null) {
            draft(sceneId).delete();
        }
    }

    /** Forgets the canvas and every draft (a sign-out). */
    public static synchronized void clear() {
        // listFiles returns null when the folder cannot be listed, and then nothing is deleted.
        File[] files = dir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Other files in the folder, such as the editor's preview, are kept.
            if (file.getName().equals(CANVAS) || file.getName().startsWith("draft_")) {
                file.delete();
            }
        }
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length when the file is opened. The loop stops when
            // the buffer is full or the stream ends, and only the n bytes actually read are
            // decoded.
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(bytes, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write that fails removes the file, so a later read returns null instead of a
            // partial JSON text.
            file.delete();
        }
    }
}
