package com.belribex.prettygirls.api.callback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * A request callback (okhttputils): the reply's text parsed (Gson) into the subclass's T, on the main thread.
 */
public class ApiCallback<T> extends StringCallback {
    /** The reply parsed: raw is the reply's text, result the T made of it. */
    public void onSuccess(String raw, T result) {
    }

    /** The exchange failed: no answer, a non-2xx status, or the call was cancelled. */
    public void onError(Call call, Exception e, int id) {
    }

    /** An answer came but made no T (empty or malformed reply); onSuccess is not called then. */
    public void onFinish() {
    }

    /**
     * Final, so subclasses take replies through onSuccess and onFinish only.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(String raw, int id) {
        T result;
        try {
            Type type = resultType();
            // A String T gets the raw text without Gson. Gson gives null for empty text, and a
            // malformed reply throws JsonSyntaxException, a RuntimeException; both end in
            // onFinish.
            result = type == String.class ? (T) raw : (T) new Gson().fromJson(raw, type);
        } catch (RuntimeException e) {
            result = null;
        }
        if (result == null) {
            onFinish();
        } else {
            onSuccess(raw, result);
        }
    }

    /** T as the (anonymous) subclass names it; Object when it gives none. */
    private Type resultType() {
        // Walks up from the concrete class to the direct subclass of ApiCallback. Example: new
        // ApiCallback<User>() {} gives User. A raw subclass gives Object.
        for (Class<?> c = getClass(); c != ApiCallback.class; c = c.getSuperclass()) {
            if (c.getSuperclass() == ApiCallback.class && c.getGenericSuperclass() instanceof ParameterizedType) {
                return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
