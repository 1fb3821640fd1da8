/*
 * Loads the style-text list into the main editor. The reply is parsed as an ApiResponse wrapping a
 * list of TextListBean. Its data is always saved to DressDataStore, and only a live activity also
 * keeps it in textListBeans and reloads the list.
 */
package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.DressDataStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.dress.text.entity.TextListBean;
import com.belribex.prettygirls.entity.ApiResponse;

import java.lang.reflect.Type;
import java.util.List;

final class StyleTextCallback extends ResponseCallback {
    final MainActivity activity;

    StyleTextCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object response) {
        String result = (String) response;
        ApiResponse<List<TextListBean>> parsed;
        try {
            // The anonymous TypeToken subclass keeps the full generic type, which a plain class
            // literal would lose, so Gson can build the nested list items.
            Type type = new TypeToken<ApiResponse<List<TextListBean>>>() {
            }.getType();
            parsed = new Gson().fromJson(result, type);
        } catch (Exception e) {
            // Malformed JSON is rethrown with the raw body in the message.
            throw new IllegalArgumentException("Illegal JSON: " + result);
        }
        if (parsed != null) {
            DressDataStore.saveTextList(parsed.getData());
            if (!activity.isDestroyed) {
                activity.textListBeans = parsed.getData();
                activity.loadTextList(activity.textListBeans);
            }
        }
    }

    /**
     * A failure does nothing, so the editor keeps the list it already had.
     */
    @Override
    public final void onFailure(Exception exception) {
    }
}
