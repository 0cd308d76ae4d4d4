/*
 * Turns a failed request's exception into a short Chinese toast. The instanceof checks run in
 * order and the first matching type picks the message; anything unmatched is shown as an unknown
 * error.
 */
package com.elritia.hairdress.design.commtool;

import android.content.Context;
import android.net.ParseException;

import com.bumptech.glide.load.HttpException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

public class HttpUtils {

    public static void onErrorString(Context context, Exception e) {
        // A null context shows nothing. A null exception fails every instanceof test and gets the
        // unknown-error toast, shown through the application context.
        if (context != null) {
            Context mContext = context.getApplicationContext();
            if (e instanceof UnknownHostException) {
                ToastUtils.showToast(mContext, "网络连接失败,请连接网络");
            } else if (e instanceof HttpException) {
                ToastUtils.showToast(mContext, "网络错误");
            } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
                ToastUtils.showToast(mContext, "服务器数据解析异常");
            } else if (e instanceof ConnectException) {
                ToastUtils.showToast(mContext, "连接超时");
            } else if (e instanceof IllegalArgumentException) {
                ToastUtils.showToast(mContext, "非法参数");
            } else if (e instanceof SSLHandshakeException) {
                ToastUtils.showToast(mContext, "证书验证失败");
            } else {
                ToastUtils.showToast(mContext, "未知错误");
            }
        }
    }
}
