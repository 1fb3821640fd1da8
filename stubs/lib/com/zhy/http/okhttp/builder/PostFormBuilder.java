// Stand-in for okhttputils (com.zhy:okhttputils): the form POST builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/** A POST whose parameters go as an url-encoded form. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            // Null values are dropped, whereas okhttputils lets FormBody throw.
            if (p.getValue() != null) {
                form.add(p.getKey(), p.getValue());
            }
        }
        Request.Builder r = new Request.Builder().url(url).tag(tag).post(form.build());
        for (Map.Entry<String, String> h : headers.entrySet()) {
            r.addHeader(h.getKey(), h.getValue());
        }
        return new RequestCall(r.build(), id);
    }
}
