package com.zhy.http.okhttp;

// Stand-in for the okhttputils library (com.zhy.http.okhttp): builds GET / form POST requests,
// sends them with OkHttp and reports to a StringCallback on the main thread.
// If the system property "hairdress.server" is set (e.g. http://127.0.0.1:8089), each request's
// scheme, host and port are replaced by it; path and query stay as written.

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private final FormBody.Builder form = new FormBody.Builder();
        private String url;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * For a GET request these params are dropped in this stub, because only a POST sends the
         * form body; the library's GET builder appends them to the URL as a query string.
         */
        public RequestBuilder addParams(String key, String value) {
            form.add(key, value == null ? "" : value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(post, url, form.build());
        }
    }

    public static class RequestCall {
        private final boolean post;
        private final String url;
        private final FormBody body;

        RequestCall(boolean post, String url, FormBody body) {
            this.post = post;
            this.url = url;
            this.body = body;
        }

        public void execute(final StringCallback callback) {
            HttpUrl target = HttpUrl.get(url);
            String server = System.getProperty("hairdress.server");
            if (server != null && !server.isEmpty()) {
                HttpUrl s = HttpUrl.get(server);
                target = target.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build();
            }
            Request.Builder request = new Request.Builder().url(target);
            if (post) {
                request.post(body);
            }
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    final String text;
                    final int code = response.code();
                    try {
                        text = response.body().string();
                    } catch (final IOException e) {
                        main.post(() -> callback.onError(call, e, 0));
                        return;
                    } finally {
                        response.close();
                    }
                    // Every response reaches onResponse here whatever its status, and the id is
                    // always 0, whereas the library routes a non-successful status to onError and
                    // passes the id set on the request builder.
                    main.post(() -> callback.onResponse(text, 0, code));
                }
            });
        }
    }
}
