/*
 * Keeps the server catalog, the text styles and the sale outfits as Gson JSON strings, one key
 * each, in the private "dress_data" preferences file, and names the files of downloaded pictures.
 * put writes a value or removes its key. get parses a key back into the generic type carried by a
 * TypeToken, or returns null when the key is absent. Only getSaleDresses turns that null into an
 * empty list.
 */
package com.belribex.prettygirls;

import android.content.Context;
import android.content.SharedPreferences;

import com.belribex.prettygirls.dress.text.entity.TextListBean;
import com.belribex.prettygirls.entity.DressUpInfo;
import com.belribex.prettygirls.entity.SaleDressInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the server's dress-up catalog and text styles, kept as JSON across starts.
 * Saving null removes the stored list.
 */
public final class DressDataStore {
    private static final String DRESS_UP_LIST = "dressUpList";
    private static final String TEXT_LIST = "textList";
    private static final String SALE_LIST = "saleList";

    private DressDataStore() {
    }

    /**
     * Needs PrettyGirlsApplication.instance to be set before the first call; the preferences are
     * looked up again on every access.
     */
    private static SharedPreferences prefs() {
        return PrettyGirlsApplication.instance.getSharedPreferences("dress_data", Context.MODE_PRIVATE);
    }

    private static void put(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a get right after a save already sees the new JSON.
            prefs().edit().putString(key, new Gson().toJson(value)).apply();
        }
    }

    private static <T> T get(String key, Type type) {
        String json = prefs().getString(key, null);
        return json == null ? null : new Gson().<T>fromJson(json, type);
    }

    public static void saveDressUpList(List<DressUpInfo.DataBean> list) {
        put(DRESS_UP_LIST, list);
    }

    public static List<DressUpInfo.DataBean> getDressUpList() {
        // The anonymous TypeToken subclass keeps the element type that a plain List.class would
        // lose, so Gson builds DataBean objects rather than maps; null when nothing was saved.
        return get(DRESS_UP_LIST, new TypeToken<List<DressUpInfo.DataBean>>() {
        }.getType());
    }

    public static void saveTextList(List<TextListBean> list) {
        put(TEXT_LIST, list);
    }

    public static List<TextListBean> getTextList() {
        return get(TEXT_LIST, new TypeToken<List<TextListBean>>() {
        }.getType());
    }

    /**
     * The sale outfits on offer; empty when there are none.
     */
    public static List<SaleDressInfo.DressEditInfo> getSaleDresses() {
        List<SaleDressInfo.DressEditInfo> list = get(SALE_LIST, new TypeToken<List<SaleDressInfo.DressEditInfo>>() {
        }.getType());
        // The fallback list is not stored; changes to it persist only when passed to
        // setSaleDresses.
        return list != null ? list : new ArrayList<SaleDressInfo.DressEditInfo>();
    }

    /**
     * The sale outfits whose purchase state the editor applies: the same stored list.
     */
    public static List<SaleDressInfo.DressEditInfo> getPendingSaleDresses() {
        return getSaleDresses();
    }

    public static void setSaleDresses(List<SaleDressInfo.DressEditInfo> list) {
        put(SALE_LIST, list);
    }

    /**
     * The folder of downloaded item pictures.
     */
    public static String getCacheDir() {
        // Only builds the path; the folder is not created here.
        return new File(PrettyGirlsApplication.instance.getCacheDir(), "dressup").getAbsolutePath();
    }

    public static String getFileName(String url) {
        return SignUtils.sign(url) + ".png";
    }

    /**
     * The name for a download still in progress: getFileName(url) followed by ".tmp", i.e.
     * "<sign>.png.tmp".
     */
    public static String getTempFileName(String url) {
        return getFileName(url) + ".tmp";
    }
}
