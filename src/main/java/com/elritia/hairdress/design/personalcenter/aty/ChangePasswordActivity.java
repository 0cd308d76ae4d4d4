/*
 * Lets a signed-in user verify a password change by phone: it checks the entered number, asks the
 * server to send an SMS code, then posts the phone, code and old password for verification. Both
 * requests put the token from SharepreferenceUserInfo in the URL and go through OkHttpUtils. Their
 * StringCallback handlers read a JSON reply with a success flag and a data object. The countdown
 * held in cdu drives the code button and is replaced on each request and cancelled in onDestroy.
 * Only a reply with data.code 0 moves on to SetPasswdAty and closes this screen.
 */
package com.elritia.hairdress.design.personalcenter.aty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.MD5Uitl;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.SetPasswdAty;
import com.elritia.hairdress.design.order.custom.CountDownUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Accepts exactly 11 digits that start with 1 and have 3, 5, 7 or 8 as the second digit; for
     * example 13812345678 passes and 12812345678 fails. Only the code request checks it, while the
     * next button only checks that the phone field is not empty.
     */
    public static final String REGEX_MOBILE = "^[1][3578][0-9]{9}$";
    //验证码时间
    private long COUNT_DOWN_TIME = 60 * 1000;
    /**
     * Countdown currently attached to tv_getPhoneCode; null until the first code request and again
     * after onDestroy.
     */
    private CountDownUtil cdu;
    private EditText edt_phoneNum, edt_register_code, edt_oldLoginPassword;
    private TextView tv_getPhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // On Lollipop and later the toolbar gets top padding equal to the status bar height, so
        // its content starts below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            this.findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        initView();
        setListener();
    }

    @Override
    public void initView() {
        ((TextView) this.findViewById(R.id.tv_title)).setText("修改密码");
        edt_phoneNum = (EditText) findViewById(R.id.edt_phoneNum);
        edt_register_code = (EditText) findViewById(R.id.edt_register_code);
        edt_oldLoginPassword = (EditText) findViewById(R.id.edt_oldLoginPassword);
        tv_getPhoneCode = (TextView) findViewById(R.id.tv_getPhoneCode);
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        tv_getPhoneCode.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_getPhoneCode:
                // Unlike the next button, this reads the text untrimmed, so a number with a
                // leading or trailing space fails REGEX_MOBILE.
                String phoneNum = edt_phoneNum.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showToast(ChangePasswordActivity.this, "请输入手机号码");
                    return;
                } else if (!Tools.isMobile(phoneNum, REGEX_MOBILE)) {
                    ToastUtils.showToast(ChangePasswordActivity.this, "请输入正确的手机号码");
                    return;
                }
                // The countdown runs COUNT_DOWN_TIME, 60 × 1000 = 60000 ms, in 1000 ms steps,
                // about 60 ticks. It starts before the request is sent, so the button reacts at
                // once whatever the server replies.
                cdu = new CountDownUtil(COUNT_DOWN_TIME, 1000, tv_getPhoneCode);
                cdu.start();
                getPhoneCode(phoneNum);
                break;
            case R.id.tv_next:
                // All three fields are trimmed and only checked for emptiness, in the order phone,
                // code, old password; the first empty one shows its toast and stops the click.
                String phone = edt_phoneNum.getText().toString().trim();
                String code = edt_register_code.getText().toString().trim();
                String oldLoginPsw = edt_oldLoginPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(ChangePasswordActivity.this, "请输入手机号码！");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(ChangePasswordActivity.this, "请输入获取到的验证码！");
                    return;
                }
                if (TextUtils.isEmpty(oldLoginPsw)) {
                    ToastUtils.showToast(ChangePasswordActivity.this, "请输入旧的登录密码！");
                    return;
                }
                changePsw(phone, code, oldLoginPsw);
                break;
        }
    }

    /**
     * Posts the old password, the phone as username and the SMS code while a progress dialog
     * shows. With success true and data.code 0 it opens SetPasswdAty and finishes; other codes
     * toast data.message. With success false, data.status 401 calls showTimeOutDialog, any other
     * status toasts data.message, and a missing data object toasts a fixed verification-failure
     * text. Non-200 statuses are toasted through ErrorCode.getCodeResult.
     */
    private void changePsw(String phone, String code, String oldLoginPsw) {
        showProgressDialog("验证中...", true);
        // The token travels in the query string, while the three form fields go in the POST body.
        String url = "https://api.example/v1/user/modifypass1?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.post().url(url)
                .addParams("oldpassword", oldLoginPsw)
                .addParams("username", phone)
                .addParams("code", code)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Transport failures never reach onResponse, so the dialog has to be dismissed
                // here as well before HttpUtils.onErrorString reports the exception.
                dismissProgressDialog();
                HttpUtils.onErrorString(ChangePasswordActivity.this, e);
            }

            @Override
            public void onResponse(String response, int i, int statusCode) {
                if (statusCode == 200) {
                    JSONObject data;
                    try {
                        data = new JSONObject(response);
                        boolean success = data.optBoolean("success");
                        if (success) {
                            // If success is true but data is absent, no message is shown and only
                            // the dialog is dismissed below.
                            data = data.optJSONObject("data");
                            if (data != null) {
                                int code = data.optInt("code");
                                if (code == 0) {
                                    startActivity(new Intent(ChangePasswordActivity.this, SetPasswdAty.class));
                                    finish();
                                } else {
                                    ToastUtils.showToast(ChangePasswordActivity.this, data.optString("message"));
                                }
                            }
                        } else {
                            data = data.optJSONObject("data");
                            if (data != null) {
                                if (data.optInt("status") == 401) {
                                    showTimeOutDialog();
                                } else {
                                    ToastUtils.showToast(ChangePasswordActivity.this, data.optString("message"));
                                }
                            } else {
                                ToastUtils.showToast(ChangePasswordActivity.this, "验证码验证失败");
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON shows no toast; the stack trace is only
                        // printed.
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(ChangePasswordActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                // Runs after every onResponse outcome, including a JSON error, so the dialog from
                // changePsw never stays open once a reply arrives.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Asks the server to send an SMS code to phoneNum with type 3 and a sign that is the MD5 of a
     * fixed prefix joined with the number. No progress dialog is shown. Replies are handled like
     * those in changePsw, except that success with data.code 0 toasts the server message and
     * restarts the countdown.
     */
    private void getPhoneCode(String phoneNum) {
        String url = "https://api.example/v1/telcode/get?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.post().url(url)
                .addParams("username", phoneNum)
                .addParams("type", "3")
                .addParams("sign", MD5Uitl.MD5Encode("salon" + phoneNum))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Nothing is cancelled on failure, so the countdown started in onClick keeps
                // running.
                HttpUtils.onErrorString(ChangePasswordActivity.this, e);
            }

            @Override
            public void onResponse(String response, int i, int statusCode) {
                if (statusCode == 200) {
                    JSONObject data;
                    try {
                        data = new JSONObject(response);
                        boolean success = data.optBoolean("success");
                        if (success) {
                            data = data.optJSONObject("data");
                            if (data != null) {
                                int code = data.optInt("code");
                                if (code == 0) {
                                    ToastUtils.showToast(ChangePasswordActivity.this, data.optString("message"));
                                    // The countdown started in onClick is cancelled first, so only
                                    // one countdown is held for tv_getPhoneCode and it restarts
                                    // from the full 60000 ms once the server confirms the send.
                                    if (cdu != null) {
                                        cdu.cancel();
                                    }
                                    cdu = new CountDownUtil(COUNT_DOWN_TIME, 1000, tv_getPhoneCode);
                                    cdu.start();
                                } else {
                                    ToastUtils.showToast(ChangePasswordActivity.this, data.optString("message"));
                                }
                            }
                        } else {
                            data = data.optJSONObject("data");
                            if (data != null) {
                                if (data.optInt("status") == 401) {
                                    showTimeOutDialog();
                                } else {
                                    ToastUtils.showToast(ChangePasswordActivity.this, data.optString("message"));
                                }
                            } else {
                                ToastUtils.showToast(ChangePasswordActivity.this, "验证码发送失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(ChangePasswordActivity.this, ErrorCode.getCodeResult(statusCode));
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown and clears the reference before the activity is destroyed,
        // so no countdown started here outlives the screen.
        if (cdu != null) {
            cdu.cancel();
            cdu = null;
        }
        super.onDestroy();
    }
}
