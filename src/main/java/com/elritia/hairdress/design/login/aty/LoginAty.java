/*
 * Signs a user in with a username and password. initView looks up the views, then setListener
 * wires the login button, the forgotten-password link and the agreement row to onClick. The login
 * post parses a success/data JSON envelope. When data.code is 0, the returned token, username and
 * password are saved through SharepreferenceUserInfo and MainDesignActivity replaces this screen.
 * A ProgressDialog held in m_progressDialog covers the request and is dismissed in both callbacks.
 */
package com.elritia.hairdress.design.login.aty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.BasicInterface;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCompatActivity rather than BasicActivity, so it defines its own showProgressDialog
 * and dismissProgressDialog.
 */
public class LoginAty extends AppCompatActivity implements View.OnClickListener, BasicInterface {
    private Button btnLogin;
    private EditText mEdtUser, mEdtLoginPwd;
    private TextView mTevToForget;
    /**
     * Holds at most one dialog at a time; it is null after dismissProgressDialog.
     */
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login);
        initView();
        setListener();
    }

    @Override
    public void initView() {
        btnLogin = (Button) findViewById(R.id.lopgin_btn_login);
        mEdtUser = (EditText) findViewById(R.id.edt_login_user);
        mEdtLoginPwd = (EditText) findViewById(R.id.edt_login_pwd);
        mTevToForget = (TextView)findViewById(R.id.tev_login_to_for_getpwd);
    }

    /**
     * Overrides a BasicInterface method; there is nothing to load for this screen.
     */
    @Override
    public void setData() {

    }

    private void setListener() {
        btnLogin.setOnClickListener(this);
        mTevToForget.setOnClickListener(this);
        // The agreement row has no field and is looked up directly here.
        findViewById(R.id.lay_agreeMent).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_agreeMent:
                // Opens WebViewActivity with a page title under the name extra and the page
                // address under the url extra.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("name", "注册协议").putExtra("url","http://api.hairsalon.example/v1/default/index"));
                break;
            case R.id.tev_login_to_for_getpwd:
                startActivity(new Intent(LoginAty.this, ForgetPwdAty.class));
                break;
            case R.id.lopgin_btn_login:
                final String userName = mEdtUser.getText().toString();
                final String pwd = mEdtLoginPwd.getText().toString();
                // Username is checked before password, so a click produces at most one toast and
                // sends nothing unless both are filled.
                if ("".equals(userName)) {
                    ToastUtils.showToast(LoginAty.this, "用户名不能为空！");
                } else if ("".equals(pwd)) {
                    ToastUtils.showToast(LoginAty.this, "密码不能为空！");
                } else {
                    sendLogin(LoginAty.this, userName, pwd);
                }
                break;
        }
    }

    private void sendLogin(Context context, final String userName, final String pwd) {
        // The dialog is cancelable; cancelling it does not cancel the request already sent.
        showProgressDialog("登录中...", true);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("username",userName);
        headerMap.put("password", pwd);
        // Username and password go as form fields, and the response is handled on the callback
        // below.
        OkHttpUtils.post().url("https://dapi.hairsalon.example/v1/user/login?response_code=json")
                .addParams("username",userName)
                .addParams("password", pwd)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is dismissed before the error toast so the message is not
                        // hidden behind it.
                        dismissProgressDialog();
                        HttpUtils.onErrorString(LoginAty.this, e);
                    Log.d("debug",e.toString());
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
                                            // Only data.code 0 and 1 are handled; any other code
                                            // leaves the screen unchanged and shows no message.
                                            int dataCode = dataObj.optInt("code");
                                            if (dataCode == 0) {
                                                // The token sits in a second data object nested
                                                // inside the first.
                                                JSONObject retDataObj = dataObj.optJSONObject("data");
                                                String token = retDataObj.optString("token");
                                                // These keys are read back elsewhere; SetPasswdAty
                                                // reads token for its change request and overwrites
                                                // password after a successful change.
                                                SharepreferenceUserInfo.putString(LoginAty.this, "token", token);
                                                SharepreferenceUserInfo.putString(LoginAty.this, "username", userName);
                                                SharepreferenceUserInfo.putString(LoginAty.this, "password", pwd);
                                                startActivity(new Intent(LoginAty.this, MainDesignActivity.class));
                                                // Finishing login means Back from the main screen
                                                // does not return here.
                                                finish();
                                            } else if (1 == dataCode) {
                                                String msg = dataObj.optString("message");
                                                ToastUtils.showToast(LoginAty.this, msg);
                                            }
                                        }

                                    } else {
                                        jsonObject.getBoolean("success");
                                        // Failure shows data.message only, with no special case
                                        // for status 401 as the other screens have.
                                        JSONObject failObj = jsonObject.optJSONObject("data");
                                        if (failObj != null) {
                                            ToastUtils.showToast(LoginAty.this, failObj.optString("message"));
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showToast(LoginAty.this, ErrorCode.getCodeResult(code));
                        }
                        // Runs after both the 200 and non-200 paths, so the dialog closes whatever
                        // the status.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 显示加载进度
     */
    public void showProgressDialog(String message,boolean canCancel) {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
        m_progressDialog = ProgressDialog.show(this, "", message, true, canCancel);
    }

    /**
     * Works when no dialog exists, because the null check turns repeat calls into no-ops.
     */
    public void dismissProgressDialog() {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
    }
}
