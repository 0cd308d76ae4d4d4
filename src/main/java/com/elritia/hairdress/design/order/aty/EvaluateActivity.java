/*
 * A screen where the user rates an order. It reads the customer's details and the order id from
 * the launching intent, shows the avatar, name and phone number, and posts the star rating to the
 * evaluate endpoint. onCreate runs getIntentData before initView and setData, because setData
 * needs both the extras and the views. A successful response opens EvaluateSuccessActivity and
 * closes this screen. Failures show a toast, or the time-out dialog when the server reports status
 * 401.
 */
package com.elritia.hairdress.design.order.aty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.view.CircularImage;
import com.willy.ratingbar.ScaleRatingBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BasicActivity implements View.OnClickListener{

    private CircularImage cli_icon;
    private TextView tv_name,tv_phoneNum,tv_pubEvaluate,tv_title;
    private ScaleRatingBar ratingBar;
    private String customerId,orderId,iconPath,name,phoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // On API 21 and above, the toolbar gets top padding equal to the status bar height so that
        // its contents start below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        getIntentData();
        initView();
        setData();
        setListener();
    }

    /**
     * Every extra is read as a string, and any missing key leaves its field null.
     */
    private void getIntentData(){
        Intent intent = getIntent();
        customerId = intent.getStringExtra("customerId");
        orderId = intent.getStringExtra("orderId");
        iconPath = intent.getStringExtra("iconPath");
        name = intent.getStringExtra("name");
        phoneNo = intent.getStringExtra("phoneNo");
        Log.e("phoneNo==========",""+phoneNo);
    }

    @Override
    public void initView() {
        cli_icon = (CircularImage)findViewById(R.id.cli_icon);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_phoneNum = (TextView)findViewById(R.id.tv_phoneNum);
        ratingBar = (ScaleRatingBar)findViewById(R.id.ratingBar);
        tv_pubEvaluate = (TextView)findViewById(R.id.tv_pubEvaluate);
        tv_title = (TextView)findViewById(R.id.tv_title);
    }

    @Override
    public void setData() {
        // The icon path from the intent is appended to a fixed image host. The placeholder image
        // shows while loading and also replaces the image if loading fails.
        GlideApp.with(EvaluateActivity.this).load("http://pic.salon-app.example"+iconPath)
                .centerCrop()
                .placeholder(R.mipmap.mr_tx)
                .error(R.mipmap.mr_tx)
                .into(cli_icon);
        tv_name.setText(name);
        tv_phoneNum.setText(phoneNo);
        tv_title.setText("评价");
    }
    private void setListener(){
        tv_pubEvaluate.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pubEvaluate:
                // The rating becomes text through string concatenation, so 4.5 stars are sent as
                // "4.5" and 4 stars as "4.0".
                float evaluate = ratingBar.getRating();
                pubEvaluate(evaluate);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void pubEvaluate(float rate){
        showProgressDialog("发布评价中...",true);
        // The token is read from the stored user info and placed in the query string, while the
        // order id and score go as form parameters.
        OkHttpUtils.post()
                .url("https://dapi.salon-app.example/v1/evaluate/comment?response_code=json&token="
                        + SharepreferenceUserInfo.
                        getString(EvaluateActivity.this,"token"))
                .addParams("orderid",orderId)
                .addParams("score",""+rate)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(EvaluateActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int i, int responseCode) {
                        // Only HTTP 200 is parsed. Any other code is turned into a message by
                        // ErrorCode and shown as a toast.
                        if (responseCode == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null) {
                                    // When success is true, the outcome depends on data.code: 0
                                    // means the rating was accepted, and any other code shows a
                                    // generic failure toast. If data is absent, nothing is shown.
                                    boolean success = jsonObject.optBoolean("success");
                                    if (success) {
                                        JSONObject dataObject = jsonObject.optJSONObject("data");
                                        if (dataObject != null) {
                                            int code = dataObject.optInt("code");
                                            if (code == 0) {
                                                 // Finishing after starting the success screen keeps
                                                 // back navigation from that screen from returning to
                                                 // this rating form.
                                                 startActivity(new Intent(EvaluateActivity.this,EvaluateSuccessActivity.class));
                                                 finish();
                                            } else {
                                                ToastUtils.showToast(EvaluateActivity.this, "评价失败");
                                            }
                                        }
                                    } else {
                                        // When success is false, data.status 401 shows the
                                        // time-out dialog, and any other status shows the server's
                                        // message.
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        if (dataObj != null) {
                                            int status = dataObj.optInt("status");
                                            if (status == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(EvaluateActivity.this, dataObj.optString("message"));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                ToastUtils.showToast(EvaluateActivity.this, "评价失败");
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(EvaluateActivity.this, ErrorCode.getCodeResult(responseCode));
                        }
                        // Reached on every path through onResponse, including after a parse
                        // failure, so the progress dialog never stays open.
                        dismissProgressDialog();
                    }
                });
    }
}
