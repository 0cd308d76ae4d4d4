/*
 * Sets a new password in one of two modes, chosen by whether a username extra arrived in the
 * starting Intent. ForgetPwdAty supplies that extra, which routes to setPassWord and a request
 * keyed by username. Without the extra, changePwd sends only the new password, with the saved
 * login token in the query string. onClick validates both fields before either request: neither
 * may be empty, they must match, and the length must be 6 to 16. Both callbacks parse the same
 * success/data JSON envelope and close the screen when data.code is 0.
 */
package com.elritia.hairdress.design.login.aty;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SetPasswdAty extends BasicActivity implements View.OnClickListener {


    private EditText edt_pwd1, edt_pwd2;
    private View btn_pwd_com;
    /**
     * Set from the Intent in getIntentData. A null or empty value selects change mode, and any
     * value selects recovery mode.
     */
    private String username;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_set_pwd);

        // As on the recovery screen, from API 21 the toolbar's top padding is set to the status
        // bar height.
        if (Build.VERSION.SDK_INT >= 21) {
            int height = Tools.getStatusBarHeight(SetPasswdAty.this);
            View view = findViewById(R.id.main＿toolbar);
            view.setPadding(0, height, 0, 0);
        }

        // Must run before any click, since onClick reads username to pick the request.
        getIntentData();
        initView();
        setListener();
    }

    private void getIntentData() {
        username = getIntent().getStringExtra("username");
    }

    @Override
    public void initView() {
        edt_pwd1 = (EditText) findViewById(R.id.edt_setPwd_input_pwd);
        edt_pwd2 = (EditText) findViewById(R.id.edt_setPwd_input_pwd_again);
        btn_pwd_com = findViewById(R.id.btn_pwd_com);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Both modes use the same title.
        tv_title.setText("设置密码");
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        btn_pwd_com.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://返回
                finish();
                break;
            case R.id.btn_pwd_com:
                String pass1 = edt_pwd1.getText().toString();
                String pass2 = edt_pwd2.getText().toString();
                // The checks run in this order and each returns on failure, so the user sees one
                // problem at a time.
                if (TextUtils.isEmpty(pass1)) {
                    ToastUtils.showToast(SetPasswdAty.this, "请输入密码");
                    return;
                }

                if (TextUtils.isEmpty(pass2)) {
                    ToastUtils.showToast(SetPasswdAty.this, "请再次再次输入密码");
                    return;
                }
                if (!pass1.equals(pass2)) {
                    ToastUtils.showToast(SetPasswdAty.this, "前后两次密码不一致");
                    return;
                }
                // Length is checked only after equality, so a mismatch is reported first. For
                // example, "abc12" in both fields passes the match check but fails here at 5
                // characters.
                if (pass1.length() < 6 || pass1.length() > 16) {
                    ToastUtils.showToast(SetPasswdAty.this, "密码为6~16为数字/字母/常用字符组合");
                    return;
                }
//                拿到pass1  pass2 去请求服务器
                if (TextUtils.isEmpty(username)) {
                    changePwd(pass1);
                } else {
                    setPassWord(pass1, pass2);
                }
                break;
        }
    }

    /**
     * Posts newpassword with the token from SharepreferenceUserInfo appended to the URL; LoginAty
     * stores that token. On data.code 0, the new password replaces the stored one under the same
     * key LoginAty writes, and the screen closes.
     */
    private void changePwd(final String pass1) {
        showProgressDialog("密码修改中...", true);
        OkHttpUtils.post().url("https://dapi.hairsalon.example/v1/user/changepwd?response_code=json&token=" + SharepreferenceUserInfo.getString(SetPasswdAty.this, "token"))
                .addParams("newpassword", pass1)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(SetPasswdAty.this, e);
                    }

                    @Override
                    public void onResponse(String responseStr, int id, int code) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                boolean successToken = jsonObject.optBoolean("success");
                                if (successToken) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null) {
                                        int resultCode = dataObj.optInt("code");
                                        // The server message is toasted whatever the code; the
                                        // code then decides only whether to close.
                                        ToastUtils.showToast(SetPasswdAty.this, dataObj.optString("message"));
                                        if (resultCode == 0) {
                                            SharepreferenceUserInfo.putString(SetPasswdAty.this, "password", pass1);
                                            finish();
                                        }
                                    }
                                } else {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null) {
                                        int statusCode = dataObj.optInt("status");
                                        // On failure, status 401 goes to the inherited
                                        // showTimeOutDialog; any other status shows data.message.
                                        if (statusCode == 401) {// token失效，需要重新登录
                                            showTimeOutDialog();
                                        } else {
                                            String msg = dataObj.optString("message");
                                            ToastUtils.showToast(SetPasswdAty.this, msg);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showToast(SetPasswdAty.this, ErrorCode.getCodeResult(code));
                        }
                        // Reached on both the 200 and non-200 paths, so the dialog always closes
                        // after a response.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Sends username with both entries as password and password2; they are equal by now because
     * onClick checked them. No token is sent. ForgetPwdAty finished itself, so closing on success
     * returns to whatever screen lay beneath it.
     */
    private void setPassWord(String pass1, String pass2) {
        showProgressDialog("设置中...", true);
        OkHttpUtils.post().url("https://dapi.hairsalon.example/v1/user/findpass2?response_code=json")
                .addParams("username", username)
                .addParams("password", pass1)
                .addParams("password2", pass2)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        Log.d("debug", e.toString());
                        HttpUtils.onErrorString(SetPasswdAty.this, e);
                    }

                    @Override
                    public void onResponse(String responseStr, int id, int code) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                boolean successToken = jsonObject.optBoolean("success");
                                if (successToken) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null) {
                                        int resultCode = dataObj.optInt("code");
                                        // As in changePwd, the message shows before data.code
                                        // decides whether to close.
                                        ToastUtils.showToast(SetPasswdAty.this, dataObj.optString("message"));
                                        if (resultCode == 0) {
                                            // Nothing is written to stored preferences here,
                                            // unlike changePwd.
                                            finish();
                                        }
                                    }
                                } else {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null) {
                                        int statusCode = dataObj.optInt("status");
                                        if (statusCode == 401) {// token失效，需要重新登录
                                            // Status 401 is handled as in changePwd, even though
                                            // this request carries no token.
                                            showTimeOutDialog();
                                        } else {
                                            String msg = dataObj.optString("message");
                                            ToastUtils.showToast(SetPasswdAty.this, msg);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                // An unparsable body only prints a stack trace; the progress
                                // dialog is still dismissed.
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showToast(SetPasswdAty.this, ErrorCode.getCodeResult(code));
                        }
                        // Closes the dialog after every response, whatever the status.
                        dismissProgressDialog();
                    }
                });
    }
}
