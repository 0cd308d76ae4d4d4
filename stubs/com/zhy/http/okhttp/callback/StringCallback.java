package com.zhy.http.okhttp.callback;

// Stand-in for the okhttputils library (com.zhy.http.okhttp): the callback of a request, called on
// the main thread with the body text and HTTP status of any response, or with the failure.

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id, int statusCode);
}
