/*
 * Second step of a withdrawal to the channel with code 10. It takes the amount and channel code
 * from the intent, asks for the account holder's name, then asks for a password in an input dialog
 * and POSTs amount, type, password and name to the withdraw endpoint. On code 0 it opens
 * CashDetailActivity for the id of the returned record; a 401 in a failed response opens the
 * time-out dialog, and other outcomes show a toast. The name is read from the field twice, once to
 * check it and again when the request is built.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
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
 * @Description: 提现至微信
 */

public class CashToChatActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Holder name entered here, checked on confirm and re-read when the request is built.
     */
    private EditText edt_name;
    /**
     * Amount string already checked by CashActivity, sent unchanged as the money parameter.
     */
    private String amountMoney;
    /**
     * Channel code from the intent, sent as the type parameter in decimal.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_to_chat);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View v = findViewById(R.id.main＿toolbar);
            v.setPadding(0, statusBarHeight, 0, 0);
        }

        // getIntentData runs before the request can be built, and initView must find edt_name
        // before setListener enables the confirm button.
        getIntentData();
        initView();
        setListener();
    }
    private void getIntentData() {
        // Defaults to 10 when the extra is missing.
        type= getIntent().getIntExtra("type",10);
        amountMoney= getIntent().getStringExtra("amountMoney");
    }
    @Override
    public void initView() {
        edt_name = (EditText) findViewById(R.id.edt_name);
        TextView txt_titile=(TextView) findViewById(R.id.tv_title);
        // 提现至微信
        txt_titile.setText("提现至微信");
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Trimmed, so a name made only of spaces counts as empty and no password dialog
                // opens.
                final String name = edt_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(CashToChatActivity.this, "请输入名字");
                    return;
                }
                // okClick dismisses the dialog before starting the request with the entered text;
                // cancel dismisses it and sends nothing.
                DialogUtils.showInputDialog(this, "请输入密码", "确定", "取消", new DialogUtils.ClickCallBackStr() {
                    @Override
                    public void okClick(Dialog dialog, String content) {
                        dialog.dismiss();
                        //提现到微信
                        withdrawalsMyIncome(content);
                    }
                    @Override
                    public void cancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }
    /**
     * 提现到微信
     * @param payPsd 支付密码
     */
    private void withdrawalsMyIncome(String payPsd) {
        // 加载提示框
        showProgressDialog("提现中...", true);
        OkHttpUtils.getInstance();
        // The token goes in the query string; money, type, password and the trimmed name read
        // again from the field go as form fields.
        String SETMONEY_URL = "https://api.salonapp.example/v1/income/withdraw?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.post().url(SETMONEY_URL)
                .addParams("money", amountMoney)
                .addParams("type", type+"")
                .addParams("password", payPsd)
                .addParams("realname", edt_name.getText().toString().trim())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int requestId) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(CashToChatActivity.this,e);
                    }
                    @Override
                    public void onResponse(String response, int requestId, int statusCode) {
                        // The reply is nested: top-level success, then data.code, with the new
                        // record in data.data.
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object != null) {
                                    boolean success = object.optBoolean("success");
                                    if (success) {
                                        JSONObject obj = object.optJSONObject("data");
                                        if (obj != null) {
                                            int code = obj.optInt("code");
                                            if (code == 0) {//请求成功
                                                JSONObject data = obj.optJSONObject("data");

                                                String uid = data.optString("uid");
                                                String created_at = data.optString("created_at");
                                                String username = data.optString("username");
                                                String realname = data.optString("realname");
                                                String type = data.optString("type");
                                                String amount = data.optString("amount");
                                                String updated_at = data.optString("updated_at");
                                                String id = data.optString("id");

                                                // Only the id is passed; CashDetailActivity loads
                                                // the rest itself. The detail screen is started
                                                // without asking for a result, and this screen is
                                                // not closed.
                                                Intent intent=new Intent(CashToChatActivity.this,CashDetailActivity.class);
                                                intent.putExtra("id",id);
                                                startActivity(intent);
                                            } else {
                                                // A non-zero code shows the server's message and
                                                // opens nothing.
                                                ToastUtils.showToast(CashToChatActivity.this, obj.optString("message"));
                                            }
                                        }
                                    } else {
                                        JSONObject failObj = object.optJSONObject("data");
                                        if (failObj != null) {
                                            int status = failObj.optInt("status");
                                            // When success is false, status 401 opens the time-out
                                            // dialog; any other status shows the server message,
                                            // and a missing data object shows a fixed failure
                                            // text.
                                            if (401 == status) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(CashToChatActivity.this, failObj.optString("message"));
                                            }
                                        } else {
                                            ToastUtils.showToast(CashToChatActivity.this, "提现失败");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure dismisses the dialog, logs the exception and
                                // shows a toast.
                                dismissProgressDialog();
                                e.printStackTrace();
                                ToastUtils.showToast(CashToChatActivity.this, "提现失败");
                            }
                        } else {
                            // A non-200 status shows the text ErrorCode gives for it.
                            ToastUtils.showToast(CashToChatActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        // Runs after every branch of onResponse, so the dialog is dismissed for
                        // any status code.
                        dismissProgressDialog();
                    }
                });
    }
}
