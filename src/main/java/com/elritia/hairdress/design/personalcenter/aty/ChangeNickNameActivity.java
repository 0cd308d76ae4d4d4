/*
 * Lets the user edit their nickname and submit it to the server. onCreate pads the toolbar for the
 * status bar, puts the current name from the launching intent's "name" extra into the edit box,
 * and wires the confirm, back and clear controls. Confirming with non-empty text posts it as a
 * form parameter. On a code-0 reply the activity returns RESULT_OK with the new name in the
 * "nickName" extra and finishes. Otherwise it stays open and shows the server's message, a
 * fallback message or the session-expired dialog.
 */
package com.elritia.hairdress.design.personalcenter.aty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */
public class ChangeNickNameActivity extends BasicActivity implements View.OnClickListener {

    private EditText edt_nickName;//昵称
    private View img_del;

    /**
     * Holds the name from the intent, which may be null when the extra is absent.
     */
    private String nickName;//传递的昵称
    /**
     * Set only when confirm is tapped, and read later by subNickName and its callback.
     */
    private String content;//输入框中的昵称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);

        // On API 21 and above the toolbar is pushed down by the status bar height so its content
        // is not drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//API 21 及以上
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }

        // Order matters: the name must be read before initView copies it into the box, and
        // initView must run before setListener uses the views it binds. Because the initial
        // setText happens before the watcher is added, the clear button keeps its layout
        // visibility until the text is first edited.
        getIntentData();
        initView();
        setListener();
        setData();
    }

    private void getIntentData() {
        nickName = getIntent().getStringExtra("name");
    }

    @Override
    public void initView() {
        edt_nickName = (EditText) findViewById(R.id.edt_nickName);
        edt_nickName.setText(nickName);
        img_del = findViewById(R.id.img_del);
        ((TextView) findViewById(R.id.tv_title)).setText("修改昵称");
    }

    private void setListener() {
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        img_del.setOnClickListener(this);
        edt_nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This local shadows the field of the same name. It only toggles the clear button
                // and does not change what confirm submits.
                String content = editable.toString();
                if (TextUtils.isEmpty(content)) {
                    img_del.setVisibility(View.GONE);
                } else {
                    img_del.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // The field must be assigned here before subNickName, which posts it and returns
                // it in the result intent. The text is not trimmed: "  " has length 2, passes the
                // empty check and is submitted.
                content = edt_nickName.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(ChangeNickNameActivity.this, "请填写昵称");
                } else {
                    subNickName();
                }
                break;
            case R.id.img_del:
                edt_nickName.setText("");
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * 提交昵称信息
     */
    private void subNickName() {
        showProgressDialog("修改中...", true);
        String url = "https://api.example/v1/person/modifinfo?response_code=json&token="
                + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.getInstance().post()
                .url(url)
                .addParams("options", "2")
                .addParams("name", content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(ChangeNickNameActivity.this, e);
                        Log.d("debug", e.toString());
                    }

                    @Override
                    public void onResponse(String s, int i, int statusCode) {
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(s);
                                if (object != null) {
                                    boolean success = object.optBoolean("success");
                                    if (success) {//成功
                                        JSONObject obj = object.optJSONObject("data");
                                        int code = obj.optInt("code");
                                        if (code == 0) {//成功
                                            ToastUtils.showToast(ChangeNickNameActivity.this, "修改昵称成功");
                                            // The caller receives the new name under "nickName",
                                            // so it can update its display without fetching the
                                            // profile again.
                                            Intent intent = new Intent();
                                            intent.putExtra("nickName", content);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            ToastUtils.showToast(ChangeNickNameActivity.this, obj.optString("message"));
                                        }
                                    } else {//失败
                                        // Status 401 opens the session-expired dialog, and any
                                        // other failure shows the server's message. A failure with
                                        // no "data" object shows the fixed fallback message.
                                        JSONObject failObj = object.optJSONObject("data");
                                        if (failObj != null) {
                                            if (failObj.optInt("status") == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(ChangeNickNameActivity.this, failObj.optString("message"));
                                            }
                                        } else {
                                            ToastUtils.showToast(ChangeNickNameActivity.this, "修改昵称失败");
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(ChangeNickNameActivity.this, getResources().getString(R.string.server_error));
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON only dismisses the dialog and
                                // logs; no message is shown.
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(ChangeNickNameActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        // Runs on every reply path. The finish() call above does not stop this
                        // line from running, so the dialog is also dismissed on success.
                        dismissProgressDialog();
                    }
                });
    }
}
