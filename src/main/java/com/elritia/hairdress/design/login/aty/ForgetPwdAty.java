/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server to
 * send a code to it, then submits the number with the code received. The view fields are bound by
 * xUtils annotation injection, and the click handlers that read them are wired only after that.
 * Both requests post form fields through OkHttpUtils and parse the same JSON envelope: a top-level
 * success flag, then a data object carrying code, status and message. When the server accepts the
 * code, the phone number goes to SetPasswdAty under the username extra and this screen closes.
 */
package com.elritia.hairdress.design.login.aty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.MD5Uitl;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdAty extends BasicActivity implements View.OnClickListener {

    /**
     * These fields are filled by ViewUtils.inject in onCreate and stay null until that call, so
     * nothing may touch them earlier.
     */
    @ViewInject(R.id.forget_pwd_back)
    ImageView mImvBack;
    @ViewInject(R.id.btn_forget_next)
    Button btnGetPwd;
    @ViewInject(R.id.edt_forget_pwd)
    EditText edtForgetPwd;
    @ViewInject(R.id.edt_phone)
    EditText edt_phone;
    @ViewInject(R.id.tev_forget_get_pwd)
    TextView tevGetPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_forget_pwd);
        // From API 21 the toolbar's top padding is set to the status bar height so its content
        // sits below the status bar; older versions get no padding.
        if (Build.VERSION.SDK_INT >= 21) {
            int height = Tools.getStatusBarHeight(ForgetPwdAty.this);
            View view = findViewById(R.id.forget_pwd_toolbar);
            view.setPadding(0, height, 0, 0);
        }
        // Injection must follow setContentView, because the annotated ids are looked up in the
        // inflated layout. It must also precede setListener, which dereferences the injected
        // views.
        ViewUtils.inject(ForgetPwdAty.this);
        initView();
        setListener();


    }
    @Override
    public void initView() {

    }

    private void setListener() {
        mImvBack.setOnClickListener(this);
        btnGetPwd.setOnClickListener(this);
        tevGetPwd.setOnClickListener(this);
    }


    /**
     * Dispatches on the clicked view id. Each branch reads the edit texts at click time, so the
     * values typed most recently are the ones sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd_back:
                ForgetPwdAty.this.finish();
                break;
            case R.id.tev_forget_get_pwd://获取验证码
                // Only emptiness is checked. Whitespace or a malformed number is sent as typed,
                // and any rejection comes back as a server message.
                final String phoneNum = edt_phone.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    //提示输入手机号码
                    ToastUtils.showToast(ForgetPwdAty.this, "请输入手机号码");
                    return;
                }
                getPhoneCode(phoneNum);
                break;
            case R.id.btn_forget_next:
                // The code is checked before the phone number, so when both are empty only the
                // code prompt appears.
                final String code = edtForgetPwd.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    //提示输入验证码
                    ToastUtils.showToast(ForgetPwdAty.this, "请填写验证码");
                    return;
                }
                final String phoneNo = edt_phone.getText().toString();
                if (TextUtils.isEmpty(phoneNo)) {
                    //请输入手机号码
                    ToastUtils.showToast(ForgetPwdAty.this, "请填写手机号码");
                    return;
                }
                sendCode(phoneNo, code);
                break;
        }
    }

    /**
     * Posts the phone number as username together with the entered code. phoneNo is final because
     * the callback forwards it to SetPasswdAty. Inside onResponse the name code refers to the HTTP
     * status argument, not this parameter.
     */
    private void sendCode(final String phoneNo, String code) {
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url("https://dapi.hairsalon.example/v1/user/findpass?response_code=json")
                .addParams("username", phoneNo)
                .addParams("code", code)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Request or network failures are reported through HttpUtils; no retry is
                        // made and the screen stays as it was.
                        HttpUtils.onErrorString(ForgetPwdAty.this, e);
                    }

                    @Override
                    public void onResponse(String responseStr, int id, int code) {
                        // Only HTTP 200 bodies are parsed; any other status is turned into a
                        // message by ErrorCode.getCodeResult in the else branch.
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                if (jsonObject != null) {
                                    // optBoolean yields false when success is missing or not a
                                    // boolean, so such bodies take the failure branch.
                                    boolean successToken = jsonObject.optBoolean("success");
                                    if (successToken) {
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        // A missing or non-object data field ends handling
                                        // silently, with no toast.
                                        if (dataObj != null) {
                                            // optInt returns 0 when code is absent, and that value
                                            // takes the accepted branch.
                                            int resultCode = dataObj.optInt("code");
                                            if (resultCode == 0) {
                                                String msg = dataObj.optString("message");
                                                ToastUtils.showToast(ForgetPwdAty.this, msg);
                                                //跳转到输入二次密码跳转
                                                Intent i = new Intent(ForgetPwdAty.this, SetPasswdAty.class);
                                                i.putExtra("username", phoneNo);
                                                startActivity(i);
                                                // Finishing here removes this screen, so Back from
                                                // the password screen skips past it.
                                                finish();
                                            } else {
                                                String msg = dataObj.optString("message");
                                                ToastUtils.showToast(ForgetPwdAty.this, msg);
                                            }
                                        }
                                    } else {
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        if (dataObj != null) {
                                            // On failure, data.status 401 hands off to the
                                            // inherited showTimeOutDialog; any other status shows
                                            // data.message.
                                            int statusCode = dataObj.optInt("status");
                                            if (statusCode == 401) {// token失效，需要重新登录
                                                showTimeOutDialog();
                                            } else {
                                                String msg = dataObj.optString("message");
                                                ToastUtils.showToast(ForgetPwdAty.this, msg);
                                            }
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                // A body that is not valid JSON only prints a stack trace; the
                                // user sees no message.
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showToast(ForgetPwdAty.this, ErrorCode.getCodeResult(code));
                        }

                    }
                });

    }

    /**
     * Requests a code for phoneNum. sign is MD5Encode of the fixed prefix "salon" joined to the
     * number; for example, 13800000000 gives MD5Encode("salon13800000000"). The type field is
     * always the string "2" on this screen.
     */
    private void getPhoneCode(String phoneNum) {
        String sign = "salon" + phoneNum;
        sign = MD5Uitl.MD5Encode(sign);
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url("https://dapi.hairsalon.example/v1/telcode/get?response_code=json&token=")
                .addParams("username", phoneNum)
                .addParams("type", "2")
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        HttpUtils.onErrorString(ForgetPwdAty.this, e);
                    }

                    @Override
                    public void onResponse(String responseStr, int id, int code) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                if (jsonObject != null) {
                                    boolean successToken = jsonObject.optBoolean("success");
                                    if (successToken) {
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        if (dataObj != null) {
                                            int resultCode = dataObj.optInt("code");
                                            // Both outcomes only toast the server's message. The
                                            // screen stays open either way so the user can type
                                            // the code or try again.
                                            if (resultCode == 0) {
                                                String msg = dataObj.optString("message");
                                                ToastUtils.showToast(ForgetPwdAty.this, msg);
                                            } else {
                                                String msg = dataObj.optString("message");
                                                ToastUtils.showToast(ForgetPwdAty.this, msg);
                                            }
                                        }
                                    } else {
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        if (dataObj != null) {
                                            int statusCode = dataObj.optInt("status");
                                            if (statusCode == 401) {// token失效，需要重新登录
                                                showTimeOutDialog();
                                            } else {
                                                String msg = dataObj.optString("message");
                                                ToastUtils.showToast(ForgetPwdAty.this, msg);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // As in sendCode, an unparsable body is only logged.
                                e.printStackTrace();
                            }

                        } else {
                            // Non-200 statuses map to text through ErrorCode, the same way as in
                            // sendCode.
                            ToastUtils.showToast(ForgetPwdAty.this, ErrorCode.getCodeResult(code));
                        }
                    }
                });
    }
}
