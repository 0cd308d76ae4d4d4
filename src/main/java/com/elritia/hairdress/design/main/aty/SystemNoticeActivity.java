/*
 * Fetches one notice by the info_id passed in the starting intent and shows its title, formatted
 * send time and text. The screen switches between the content area and a tappable error image that
 * retries the request. onCreate must read the intent and bind the views before loading, because
 * the request uses info_id and its callbacks write to those views. Closing the screen by either
 * back control returns RESULT_OK, which makes MessageActivity reload its list.
 */
package com.elritia.hairdress.design.main.aty;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息页面
 */
public class SystemNoticeActivity extends BasicActivity implements View.OnClickListener {
    private ImageView img_loadError;
    private View linear_content;
    private TextView tv_noticeTitle, tv_time, tv_content;
    /**
     * Read once in onCreate from the "info_id" extra and reused by each retry.
     */
    private String info_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View mainToolbar = findViewById(R.id.main＿toolbar);
            mainToolbar.setPadding(0, statusBarHeight, 0, 0);
        }
        getIntentData();
        initView();
        setListener();
        loadNoticeDetailInfo();
    }

    /**
     * Posts info_id with the stored token; on success with data.code 0 the content area is shown
     * and filled by setUIData. Network failures, non-zero codes, non-200 statuses and parse errors
     * switch to the error image. A failed reply whose data.status is 401 opens the time-out dialog
     * instead and leaves the views as they are.
     */
    private void loadNoticeDetailInfo() {
        showProgressDialog("加载中...", true);
        OkHttpUtils
                .post()
                .url("https://api.vendor.example/v1/messagenotic/info?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("info_id", info_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        // An unknown-host failure passes mode 2 to ViewShowTools and every other
                        // network failure passes mode 1, so the two cases get different arguments.
                        if (e instanceof UnknownHostException) {
                            ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                        } else {
                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                        }
                        HttpUtils.onErrorString(SystemNoticeActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        try {
                            if (statusCode == 200) {
                                JSONObject object = new JSONObject(response);
                                boolean success = object.optBoolean("success");
                                if (success) {
                                    JSONObject obj = object.optJSONObject("data");
                                    if (obj != null) {
                                        int code = obj.optInt("code");
                                        if (code == 0) {
                                            ViewShowTools.setViewShow(true, 0, img_loadError, linear_content);
                                            JSONObject data = obj.optJSONObject("data");
                                            setUIData(data);
                                        } else {
                                            ToastUtils.showToast(SystemNoticeActivity.this, obj.optString("message"));
                                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        }
                                    }
                                } else {
                                    JSONObject failObj = object.optJSONObject("data");
                                    if (failObj != null) {
                                        int fail_code = failObj.optInt("status");
                                        if (fail_code == 401) {
                                            //登录失效或过期
                                            showTimeOutDialog();
                                        } else {
                                            //显示加载出错
                                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        }
                                    }
                                }
                            } else {
                                ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                ToastUtils.showToast(SystemNoticeActivity.this, ErrorCode.getCodeResult(statusCode));
                            }
                            // Reached on every parsed 200 path and on the non-200 path; the catch
                            // below dismisses the dialog for parse errors.
                            dismissProgressDialog();
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                            ToastUtils.showToast(SystemNoticeActivity.this, "数据加载失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A null data object leaves the views unchanged. The send time is formatted by
     * Tools.getStrTime only when it is non-empty, and the body text is read from the "contentid"
     * field.
     */
    private void setUIData(JSONObject data) {
        if (data != null) {
            tv_noticeTitle.setText(data.optString("title"));
            String sendtime = data.optString("sendtime");
            if (!TextUtils.isEmpty(sendtime)) {
                tv_time.setText(Tools.getStrTime(sendtime));
            }
            tv_content.setText(data.optString("contentid"));
        }
    }

    private void getIntentData() {
        info_id = getIntent().getStringExtra("info_id");
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("通知详情");
        img_loadError = (ImageView) findViewById(R.id.img_loadError);
        linear_content = findViewById(R.id.linear_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_noticeTitle = (TextView) findViewById(R.id.tv_noticeTitle);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    public void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        // img_loadError is assigned in initView, so this must run after it.
        img_loadError.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_loadError:
                loadNoticeDetailInfo();
                break;
            case R.id.img_back:
                setBack();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * Returns RESULT_OK even when loading failed.
     */
    private void setBack() {
        setResult(RESULT_OK);
        finish();
    }
}
