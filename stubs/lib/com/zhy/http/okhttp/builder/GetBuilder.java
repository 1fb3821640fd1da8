// Stand-in for okhttputils (com.zhy:okhttputils): the GET builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET whose parameters go into the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            u.addQueryParameter(p.getKey(), p.getValue());
        }
        Request.Builder r = new Request.Builder().url(u.build()).tag(tag);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            r.addHeader(h.getKey(), h.getValue());
        }
        return new RequestCall(r.build(), id);
    }
}
