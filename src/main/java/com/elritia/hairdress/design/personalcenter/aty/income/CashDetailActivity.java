/*
 * Shows one withdrawal record fetched from the server by the id in the intent: channel, amount,
 * application and handling times, and a status with matching text and icon. onCreate reads the
 * intent, binds views and calls loadBillData. The POST callback either fills the views through
 * setUIData or calls ViewShowTools.setViewShow with false, and a tap on the error image reloads.
 * When opened with isShowCompelete, the back arrow is hidden and a 完成 button is shown. That button
 * and the system back key both return RESULT_OK, while the back arrow finishes without setting a
 * result.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ArithTools;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 提现详情
 */

public class CashDetailActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Detail fields filled by setUIData; tv_handlerTime is also shown or hidden there by status.
     */
    private TextView tv_cashType, tv_applyTime, tv_cashStatus, tv_handlerTime, tv_handlerStatus, tv_amount;
    private ImageView img_cashStatus;
    private ImageView img_loadError;
    /**
     * Content area passed to ViewShowTools.setViewShow together with img_loadError on each load
     * outcome.
     */
    private View linear_content;
    private TextView tv_right;
    /**
     * Created once in getIntentData with pattern yyyy-MM-dd HH:mm:ss; setUIData cuts its output to
     * the first 16 characters.
     */
    private SimpleDateFormat dateFormat;

    /**
     * An empty or missing id makes loadBillData show a toast and send no request.
     */
    private String id;// 提现单号
    /**
     * Set by the caller and read in initView to choose between the 完成 button and the back arrow.
     */
    private boolean isShowCompelete = false;
    private View img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View v = findViewById(R.id.main＿toolbar);
            v.setPadding(0, statusBarHeight, 0, 0);
        }
        // getIntentData must come first: initView reads isShowCompelete, loadBillData reads id,
        // and setUIData uses dateFormat.
        getIntentData();
        initView();
        setListener();
        loadBillData();
    }

    private void getIntentData() {
        id = getIntent().getStringExtra("id");
        isShowCompelete = getIntent().getBooleanExtra("isShowCompelete",false);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void initView() {
        TextView txt_title=(TextView) findViewById(R.id.tv_title);
        txt_title.setText("提现详情");
        tv_cashType = (TextView) findViewById(R.id.tv_cashType);
        tv_applyTime = (TextView) findViewById(R.id.tv_applyTime);
        tv_cashStatus = (TextView) findViewById(R.id.tv_cashStatus);
        tv_handlerTime = (TextView) findViewById(R.id.tv_handlerTime);
        tv_handlerStatus = (TextView) findViewById(R.id.tv_handlerStatus);

        img_cashStatus = (ImageView) findViewById(R.id.img_cashStatus);

        img_loadError=(ImageView) findViewById(R.id.img_loadError);
        linear_content=findViewById(R.id.linear_content);

        tv_amount = (TextView) findViewById(R.id.tv_amount);
        img_back=findViewById(R.id.img_back);
        tv_right= (TextView) findViewById(R.id.tv_right);
        // tv_right gets its click listener only in this branch, so it handles taps only in 完成
        // mode; otherwise its visibility is left as the layout sets it.
        if(isShowCompelete){
            tv_right.setText("完成");
            img_back.setVisibility(View.GONE);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }else{
            img_back.setVisibility(View.VISIBLE);
        }

    }

    private void setListener() {
        img_back.setOnClickListener(this);
        // Tapping the error image calls loadBillData again.
        img_loadError.setOnClickListener(this);
    }

    /**
     * 加载账单内容
     */
    private void loadBillData() {
        // With no id, no progress dialog is shown and no request is sent.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showToast(this, "提现信息异常");
        } else {
            // 加载提示框
            showProgressDialog("加载中...", true);
            OkHttpUtils.getInstance();
            // The session token from SharepreferenceUserInfo goes in the query string, and the
            // record id is sent as a form field.
            String SETMONEY_URL = "https://api.salonapp.example/v1/income/withdrawdetail?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
            OkHttpUtils.post().url(SETMONEY_URL)
                    .addParams("id", id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int requestId) {
                            // Dismisses the dialog; only an UnknownHostException calls
                            // setViewShow, with false and 2, and every error is then passed to
                            // HttpUtils.onErrorString.
                            dismissProgressDialog();
                            if(e instanceof UnknownHostException ){
                                ViewShowTools.setViewShow(false,2,img_loadError,linear_content);
                            }
                            HttpUtils.onErrorString(CashDetailActivity.this,e);
                        }
                        @Override
                        public void onResponse(String response, int requestId, int statusCode) {
                            // The reply is nested: top-level success, then data.code, with the
                            // record in data.data. A non-200 status shows the text from ErrorCode
                            // for that status.
                            if (statusCode == 200) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object != null) {
                                        boolean success = object.optBoolean("success");
                                        if (success) {
                                            JSONObject obj = object.optJSONObject("data");
                                            if (obj != null) {
                                                int code = obj.optInt("code");
                                                // On code 0 setViewShow gets true and 0 before the
                                                // fields are filled; a missing data.data reaches
                                                // setUIData as null and leaves the views unchanged.
                                                if (code == 0) {//请求成功
                                                    //刷新UI数据
                                                    ViewShowTools.setViewShow(true,0,img_loadError,linear_content);
                                                    JSONObject data = obj.optJSONObject("data");
                                                    setUIData(data);
                                                } else {
                                                    ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                                    ToastUtils.showToast(CashDetailActivity.this, obj.optString("message"));
                                                }
                                            }
                                        } else {
                                            // When success is false, status 401 in data opens the
                                            // time-out dialog instead of the error view; any other
                                            // status shows the server message, and a missing data
                                            // object shows a fixed message.
                                            JSONObject failObj = object.optJSONObject("data");
                                            if (failObj != null) {
                                                int status = failObj.optInt("status");
                                                if (401 == status) {
                                                    showTimeOutDialog();
                                                } else {
                                                    ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                                    ToastUtils.showToast(CashDetailActivity.this, failObj.optString("message"));
                                                }
                                            } else {
                                                ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                                ToastUtils.showToast(CashDetailActivity.this, "数据加载失败");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A parse failure shows the error view. The dismiss below
                                    // also runs, so the dialog is dismissed twice on this path.
                                    dismissProgressDialog();
                                    e.printStackTrace();
                                    ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                    ToastUtils.showToast(CashDetailActivity.this, "数据加载失败");
                                }
                            } else {
                                ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                ToastUtils.showToast(CashDetailActivity.this, ErrorCode.getCodeResult(statusCode));
                            }
                            // Runs after every branch of onResponse, so the dialog is dismissed
                            // for any status code.
                            dismissProgressDialog();
                        }
                    });
        }
    }
    /**
     * Fills all detail views from one record. Type 10 shows 微信 and any other value 支付宝. Status 10
     * means success, 20 pending, and any other value failed.
     */
    private void setUIData(JSONObject data) {
        if (data != null) {

            // optLong returns 0 for a missing field, so a missing time formats as the epoch
            // instant.
            long created_at = data.optLong("created_at");
            long updated_at = data.optLong("updated_at");

            int type = data.optInt("type");

            // 20:审核中
            int status = data.optInt("status");
            if (10 == type) {//10-微信
                tv_cashType.setText("微信");
            } else{
                tv_cashType.setText("支付宝");
            }

            //时间戳为10位数！需要乘以1000
            double mul = ArithTools.mul(created_at,1000);
            // Example: updated_at 1500000000 gives 1500000000000; the product is cast back to long
            // because Date takes milliseconds.
            double mulDelivered = ArithTools.mul(updated_at,1000);

            // The formatted text is 19 characters; substring(0, 16) keeps yyyy-MM-dd HH:mm and
            // drops the seconds.
            tv_applyTime.setText(dateFormat.format(new Date((long) mul)).substring(0, 16));
            tv_handlerTime.setText(dateFormat.format(new Date((long) mulDelivered)).substring(0, 16));

            // The amount is shown as the server's string after "¥ "; optString gives an empty
            // string when the field is missing.
            tv_amount.setText(String.format("¥ %s", data.optString("amount")));
            // 10已提现   20提现中
            if (10 == status) {
                tv_cashStatus.setText("提现成功");
                tv_handlerStatus.setText("通过");
                img_cashStatus.setBackgroundResource(R.mipmap.sel_44);
                tv_handlerTime.setVisibility(View.VISIBLE);

            } else if (20 == status) {
                tv_cashStatus.setText("提现中");
                tv_handlerStatus.setText("待审核");
                img_cashStatus.setBackgroundResource(R.drawable.circle_white_22);
                // The handling time is hidden only for status 20; the success and failure branches
                // show it again.
                tv_handlerTime.setVisibility(View.GONE);

            } else {
                tv_cashStatus.setText("提现失败");
                tv_handlerStatus.setText("审核未通过");
                img_cashStatus.setBackgroundResource(R.drawable.circle_white_22);
                tv_handlerTime.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key reports RESULT_OK in either mode, unlike the back arrow, which
        // finishes with no result.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_loadError:
                loadBillData();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                // 完成 reports success to the caller the same way the system back key does.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }
}
