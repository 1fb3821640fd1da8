// Stand-in for okhttputils (com.zhy:okhttputils): the callback that takes the body as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** A callback answered with the reply's body as a String. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws java.io.IOException {
        return response.body().string();
    }
}
