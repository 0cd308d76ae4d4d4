/*
 * Lets the user confirm an Alipay real name and account, both prefilled from intent extras, then
 * asks for the login password in an input dialog and posts a withdrawal request for the amount and
 * type that the caller passed in. If the server reports success with inner code 0,
 * CashDetailActivity is opened for a result with the new record id. When that screen returns
 * RESULT_OK, this activity also returns RESULT_OK to its caller and finishes. Failed requests show
 * a toast, or the timeout dialog when the failed response carries status 401.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.app.Activity;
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

/*
提现至支付宝界面
 */
public class CashToPayActivity extends BasicActivity implements View.OnClickListener {
    private EditText edt_payName;//支付宝名
    private EditText edt_payNumer;//支付宝账户
    /**
     * The initial 20 never reaches a request, because getIntentData always reassigns this field
     * and falls back to 10 when the "type" extra is absent.
     */
    private int type = 20;// 提现类型
    /**
     * Sent unchanged as the "money" parameter; it stays null if the caller gave no "amountMoney"
     * extra.
     */
    private String amountMoney;
    private String alipay_username;
    private String realname;
    /**
     * Request code for the detail screen, matched in onActivityResult to decide whether this
     * screen closes too.
     */
    private static final int REQUEST_TO_CASH_DETAIL = 30;//提现详情，申请成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_to_pay);
        // On API 21 and later, the toolbar gets top padding equal to the status bar height so its
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusHeight;
            statusHeight = Tools.getStatusBarHeight(this);
            View toolBar = findViewById(R.id.main＿toolbar);
            toolBar.setPadding(0, statusHeight, 0, 0);

        }
        // Must run before initView, because initView copies realname and alipay_username into the
        // edit fields.
        getIntentData();
        initView();
        setListener();

    }

    private void getIntentData() {
        // 获取intent的传递值
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 10);
        amountMoney = intent.getStringExtra("amountMoney");
        alipay_username = intent.getStringExtra("alipay_username");
        realname = intent.getStringExtra("realname");

    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("提现至支付宝");
        edt_payName = (EditText) findViewById(R.id.edt_payName);
        edt_payNumer = (EditText) findViewById(R.id.edt_payNumer);

        // A missing extra leaves these as null, which shows as an empty field, so the user must
        // type the values before the checks in onClick pass.
        edt_payName.setText(realname);
        edt_payNumer.setText(alipay_username);

    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Both fields are trimmed before the check, so input made only of spaces is rejected
            // just like empty input, and the password dialog is never shown.
            case R.id.tv_sure:// 提现申请
                String name = edt_payName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "请输入名字");
                    return;
                }
                String payNo = edt_payNumer.getText().toString().trim();
                if (TextUtils.isEmpty(payNo)) {
                    ToastUtils.showToast(this, "请输入账户名");
                    return;
                }
                // Whatever text the dialog returns goes straight to withdrawalsMyIncome after the
                // dialog closes; this method does not check it.
                DialogUtils.showInputDialog(this, "请输入登录密码", "确定", "取消", new DialogUtils.ClickCallBackStr() {
                    @Override
                    public void okClick(Dialog dialog, String text) {
                        dialog.dismiss();
                        withdrawalsMyIncome(text);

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
     * 提现申请
     */
    private void withdrawalsMyIncome(String passWord) {
        showProgressDialog("提现中...", true);// 显示进度对话框
        // The token read from shared preferences goes in the query string, while the withdrawal
        // details go as form parameters in the POST body.
        String url = "https://api.example/v1/income/withdraw?" +
                "response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.getInstance();
        // The account and name are read again from the edit fields at send time, so the request
        // carries the current field contents rather than copies saved during validation.
        OkHttpUtils.post().url(url)
                .addParams("money", amountMoney)// 提现金额
                .addParams("type", type + "")// 提现类型
                .addParams("password", passWord)// 登录密码
                .addParams("username", edt_payNumer.getText().toString().trim())// 支付宝账户名
                .addParams("realname", edt_payName.getText().toString().trim())// 支付宝姓名
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(CashToPayActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int code) {
                        dismissProgressDialog();
                        if (code == 200) {
                            try {
                                JSONObject root = new JSONObject(response);
                                if (root != null) {
                                    boolean isSuccess = root.optBoolean("success");
                                    if (isSuccess) {//请求成功
                                        JSONObject data = root.optJSONObject("data");
                                        if (data != null) {
                                            int dataCode = data.optInt("code");
                                            if (dataCode == 0) {//成功
                                                JSONObject record = data.optJSONObject("data");
                                                record.optString("uid");
                                                record.optString("created_at");
                                                record.optString("username");
                                                record.optString("realname");
                                                record.optString("type");
                                                record.optString("amount");
                                                record.optString("updated_at");
                                                // Only the record id is passed on. The detail screen
                                                // gets it as "id", with isShowCompelete set to true,
                                                // and is started for a result so that a RESULT_OK
                                                // from it can also close this screen.
                                                String cashId = record.optString("id");
                                                Intent intent = new Intent(CashToPayActivity.this, CashDetailActivity.class);
                                                intent.putExtra("id", cashId);
                                                intent.putExtra("isShowCompelete", true);
                                                startActivityForResult(intent, REQUEST_TO_CASH_DETAIL);
                                            } else {//失败
                                                ToastUtils.showToast(CashToPayActivity.this, data.optString("message"));
                                            }
                                        }
                                    } else {//请求失败
                                        JSONObject data = root.optJSONObject("data");
                                        if (data != null) {
                                            int status = data.optInt("status");
                                            if (status == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(CashToPayActivity.this, data.optString("message"));
                                            }

                                        } else {
                                            ToastUtils.showToast(CashToPayActivity.this, "提现失败");
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                                ToastUtils.showToast(CashToPayActivity.this, "提现失败");
                            }
                        } else {
                            // Any HTTP code other than 200 is turned into a message by ErrorCode,
                            // and the body is not parsed.
                            ToastUtils.showToast(CashToPayActivity.this, ErrorCode.getCodeResult(code));
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the detail request is passed back up. Any other result, or a
        // different request code, leaves this screen open so the user can try again.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_TO_CASH_DETAIL) {//提现详情，申请成功
                setResult(Activity.RESULT_OK);
                this.finish();
            }
        }
    }
}
