/*
 * Shows the details of one order and lets the user move it to its next state. The order id comes
 * from the "numid" intent extra. onCreate binds the views, builds the item list adapter and then
 * posts to the order-detail endpoint. The JSON reply is turned into a SubscribeAndOrderModel, and
 * setUIData spreads it over the views. The int state taken from that model is shared by
 * setNoticeData, setDiffAndReward, onClick, showNoticeDialog and acceptOrNoticeOrder, which all
 * branch on the same constants. Leaving through setBack returns RESULT_OK once a load or a state
 * update has succeeded.
 */
package com.elritia.hairdress.design.order.aty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.JSONToClassUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.ListCommonAdapter;
import com.elritia.hairdress.design.order.custom.MyListView;
import com.elritia.hairdress.design.order.holder.ListCommonViewHolder;
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.elritia.hairdress.design.order.model.SubscribeAndOrderModel;
import com.elritia.hairdress.design.personalcenter.aty.income.PayReceiveOrderActivity;
import com.elritia.hairdress.design.view.CircularImage;
import com.willy.ratingbar.ScaleRatingBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载订单详情
 */

public class OrderDetailActivity extends BasicActivity implements View.OnClickListener {
    //源
    private View linear_content;
    //加载错误视图源
    private ImageView img_loadError;

    //头像源
    private CircularImage img_user;
    //姓名源
    private TextView tv_name;
    //评星源
    private ScaleRatingBar srb_detail;
    //电话源
    private TextView tv_phoneNum;
    //订单状态通知源
    private TextView tv_notice;

    //订单操作按钮
    private TextView tv_handler;
    //预约时间源
    private TextView tv_yyTime;
    //yyItem源
    private MyListView lv_yyItem;
    //折扣源
    private LinearLayout lay_discount;
    //显示折扣源
    private TextView tv_dis_content, tv_discount;
    //合计金额源
    private TextView tv_totalMoney;
    //差价源
    private TextView tv_diff;
    //奖励活动源
    private TextView tv_reward;
    //订单时间源
    private TextView tv_orderTime;
    //我的收入
    private TextView tv_myMoney;
    //订单编号源
    private TextView tv_orderNum;
    //底部视图源
    private LinearLayout linear_bottom;
    //差价奖励视图相关源
    private LinearLayout linear_finish;
    //适配器
    private ListCommonAdapter adapter;

    //订单编号
    private String numid;
    //订单实体类对象
    private SubscribeAndOrderModel orderModel;
    //yyItem数据
    private ArrayList<OrderChargeItem> projectList;
    //订单状态
    private int state;
    //标记状态是否发生改变
    private boolean isChanged = false;
    //订单状态值
    private static final int QB = 0, DJ = 10, YJ = 20, YSX = 99, DJS = 30, DPJ = 80, YWC = 90;


    /**
     * Sets up the screen in a fixed order, because each step uses what the step before it
     * prepared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        //设置透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the toolbar is padded down by the status bar height, so its
            // content does not sit under the status bar.
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        // The steps must run in this order. numid must be read before loadDetailData checks it.
        // Views must be bound before listeners and the adapter use them. The adapter and
        // projectList must exist before the network callback refills them.
        getIntentData();
        initView();
        setListener();
        setDataAdapter();
        loadDetailData();
    }

    /**
     * img_loadError and tv_handler are fields, so this only works after initView has assigned
     * them; onClick then dispatches on the view id.
     */
    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        img_loadError.setOnClickListener(this);
        tv_handler.setOnClickListener(this);
    }

    /**
     * 获取上级界面数据
     */
    private void getIntentData() {
        //获取订单编号
        numid = getIntent().getStringExtra("numid");
    }

    /**
     * Binds every view field from activity_order_detail. It must run before setListener and
     * setDataAdapter, which dereference img_loadError, tv_handler and lv_yyItem.
     */
    @Override
    public void initView() {
        linear_content = findViewById(R.id.linear_content);
        img_loadError = (ImageView) findViewById(R.id.img_loadError);
        img_user = (CircularImage) findViewById(R.id.img_user);
        tv_name = (TextView) findViewById(R.id.tv_name);
        srb_detail = (ScaleRatingBar) findViewById(R.id.srb_detail);
        tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_yyTime = (TextView) findViewById(R.id.tv_yyTime);
        lv_yyItem = (MyListView) findViewById(R.id.lv_yyItem);
        tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
        tv_diff = (TextView) findViewById(R.id.tv_diff);
        tv_reward = (TextView) findViewById(R.id.tv_reward);
        tv_myMoney = (TextView) findViewById(R.id.tv_myMoney);
        tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
        tv_orderTime = (TextView) findViewById(R.id.tv_orderTime);
        tv_handler = (TextView) findViewById(R.id.tv_handler);
        linear_finish = (LinearLayout) findViewById(R.id.linear_finish);
        linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);

        lay_discount = (LinearLayout) findViewById(R.id.lay_discount);
        tv_dis_content = (TextView) findViewById(R.id.tv_dis_content);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        //设置标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("订单详情");
    }


    /**
     * 设置状态和通知
     */
    private void setNoticeData() {
        // Sets the action button text and the notice for the current state, and shows or hides the
        // bottom bar. Only DJ, YJ, DJS and DPJ keep the bar visible, and these are the states
        // onClick acts on.
        if (DJ == state) {
            //待接收订单
            tv_handler.setText(getResources().getString(R.string.accept_order));
            tv_notice.setText(getResources().getString(R.string.djd));
            linear_bottom.setVisibility(View.VISIBLE);
        } else if (YJ == state) {
            //已接订单
            tv_handler.setText(getResources().getString(R.string.order_finish));
            tv_notice.setText(getResources().getString(R.string.yj));
            linear_bottom.setVisibility(View.VISIBLE);
        } else if (DJS == state) {
            //待结算
            tv_handler.setText(getResources().getString(R.string.notice_clear));
            tv_notice.setText(getResources().getString(R.string.djs));
            linear_bottom.setVisibility(View.VISIBLE);
        } else if (DPJ == state) {
            //待评价
            tv_handler.setText(getResources().getString(R.string.pj));
            tv_notice.setText(getResources().getString(R.string.dpj));
            linear_bottom.setVisibility(View.VISIBLE);
        } else if (YWC == state) {
            //已完成
            tv_notice.setText(getResources().getString(R.string.ywc));
            // YWC sets only the notice and hides the bar, so tv_handler keeps whatever text it had
            // before.
            linear_bottom.setVisibility(View.GONE);
        } else if (YSX == state) {
            //已失效
            tv_notice.setText(getResources().getString(R.string.ysx));
            linear_bottom.setVisibility(View.GONE);
            // YSX also hides the difference and reward block here, in addition to setDiffAndReward
            // hiding it.
            linear_finish.setVisibility(View.GONE);
        } else {
            //无详情
            tv_notice.setText(getResources().getString(R.string.wz));
            // Any state outside the listed constants, QB included, hides the handler view itself
            // as well as the bar.
            tv_handler.setVisibility(View.GONE);
            linear_bottom.setVisibility(View.GONE);
        }
    }


    /**
     * 设置适配器
     */
    private void setDataAdapter() {
        // The adapter keeps this exact list instance, so setUIData clears and refills it in place
        // rather than replacing it.
        projectList = new ArrayList<>();
        // Each row shows an item name and its price with a ¥ prefix. For example, price "30.00"
        // shows as "¥30.00".
        adapter = new ListCommonAdapter<OrderChargeItem>(this, projectList, R.layout.item_charge) {
            @Override
            public void convert(ListCommonViewHolder holder, OrderChargeItem item, int position) {
                holder.setText(R.id.tv_itemName, item.getName());
                if (!TextUtils.isEmpty(item.getPrice())) {
                    holder.setText(R.id.tv_itemPrice, String.format("¥%s", item.getPrice()));
                } else {
                    // A null or empty price falls back to "¥0.00", so a row never shows a bare ¥.
                    holder.setText(R.id.tv_itemPrice, "¥0.00");
                }
            }
        };
        // lv_yyItem is a MyListView; the adapter is attached once, and later data changes only
        // call notifyDataSetChanged.
        lv_yyItem.setAdapter(adapter);
    }

    /**
     * 加载详情数据
     */
    private void loadDetailData() {
        // Without an order id no request is sent. The toast is the only feedback, and no progress
        // dialog is opened.
        if (TextUtils.isEmpty(numid)) {
            ToastUtils.showToast(this, "订单Id为空");
            return;
        }
        // The dialog opened here is dismissed on every path of both callbacks below.
        showProgressDialog("加载中...", true);
        OkHttpUtils.getInstance();
        // Posts numid as a form field. The login token from SharepreferenceUserInfo goes in the
        // query string of the URL.
        OkHttpUtils
                .post()
                .url("https://api.hairdress.example/v1/order/orderdetail?response_code=json&token="
                        + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("numid", numid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Every transport failure ends up in HttpUtils.onErrorString. Only an
                        // unresolvable host also switches the error view on.
                        dismissProgressDialog();
                        //域名无法解析时显示网络错误视图
                        if (e instanceof UnknownHostException) {
                            // The 2 passed here differs from the 1 used for server and parse
                            // failures below; true with 0 marks success.
                            ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                        }
                        // Tapping img_loadError afterwards calls loadDetailData again, which is
                        // the retry path.
                        HttpUtils.onErrorString(OrderDetailActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int i, int code) {
                        // The callback's int code is compared with 200. Any other value goes to
                        // the else branch and is shown through ErrorCode.getCodeResult.
                        if (code == 200) {
                            try {
                                Log.e("OrderDetailActivity++++", "" + response);
                                JSONObject obj = new JSONObject(response);
                                // The reply is read as {success, data:{code, message,
                                // data:{order}}}. optBoolean gives false when "success" is
                                // missing, so the failure branch handles that case.
                                boolean success = obj.optBoolean("success");
                                if (success) {
                                    JSONObject data = obj.optJSONObject("data");
                                    //业务状态码
                                    int codeState = data.optInt("code");
                                    if (codeState == 0) {
                                        ViewShowTools.setViewShow(true, 0, img_loadError, linear_content);
                                        JSONObject jsonObject = data.optJSONObject("data");
                                        // The inner "data" object is converted by
                                        // JSONToClassUtils. A null model leaves the views as they
                                        // were, even though the content view has already been
                                        // shown.
                                        orderModel = JSONToClassUtils.toTransformOrderModel(jsonObject);
                                        //标志状态发生了改变
                                        isChanged = true;
                                        // isChanged is set before the null check, so even an empty
                                        // payload makes setBack return RESULT_OK. setUIData reads
                                        // state from the model before it calls setNoticeData and
                                        // setDiffAndReward, which depend on it.
                                        if (orderModel != null) {
                                            setUIData();
                                        }
                                    } else {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        ToastUtils.showToast(OrderDetailActivity.this, data.optString("message"));
                                    }
                                } else {
                                    // On failure, "data" carries an HTTP-like "status" and a
                                    // "message".
                                    JSONObject failObj = obj.optJSONObject("data");
                                    if (failObj != null) {
                                        int sta_code = failObj.optInt("status");
                                        // A status of 401 (HTTP_UNAUTHORIZED) is treated as an
                                        // expired login and opens the timeout dialog instead of
                                        // the error view.
                                        if (sta_code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                            showTimeOutDialog();
                                        } else {
                                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                            ToastUtils.showToast(OrderDetailActivity.this, failObj.optString("message"));
                                        }
                                    } else {
                                        // With no failure object there is no server message, so a
                                        // fixed load-failed text is shown.
                                        ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        ToastUtils.showToast(OrderDetailActivity.this, "数据加载失败");
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure shows the same error view and toast as a
                                // rejected request.
                                dismissProgressDialog();
                                ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                ToastUtils.showToast(OrderDetailActivity.this, "数据加载失败");
                                e.printStackTrace();
                            }
                        } else {
                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                            ToastUtils.showToast(OrderDetailActivity.this, ErrorCode.getCodeResult(code));
                        }
                        // Runs after every branch of onResponse, including after the catch block,
                        // so the dialog is closed even when parsing fails.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 填充UI
     */
    private void setUIData() {
        //折扣
        if (!"0.00".equals(orderModel.getDiscount())) {
            // The discount row is hidden only when the discount is exactly "0.00"; a null value is
            // not equal to "0.00" and still shows the row. For example, discount "8.5" with amount
            // "12.00" shows "（8.5折）" and "¥12.00".
            lay_discount.setVisibility(View.VISIBLE);
            tv_dis_content.setText("（" + orderModel.getDiscount() + "折）");
            tv_discount.setText("¥" + orderModel.getDiscount_amount());
        } else {
            lay_discount.setVisibility(View.GONE);
        }
        //客户姓名
        tv_name.setText(orderModel.getName());
        //预约时间转换
        if (0 != orderModel.getAppoint_time()) {
            // A time of 0 leaves the field untouched. Otherwise the first five characters of the
            // string from Tools.getStrTime are dropped before display.
            String appointStr = Tools.getStrTime(orderModel.getAppoint_time());
            tv_yyTime.setText(appointStr.substring(5));
        }
        //下单时间转换
        if (0 != orderModel.getCreated_at()) {
            // The order time is trimmed the same way and then prefixed with the label text.
            String orderTime = Tools.getStrTime(orderModel.getCreated_at());
            tv_orderTime.setText(String.format("%s%s", "下单时间：", orderTime.substring(5)));
        }
        //加载头像
        GlideApp.with(this)
                .load("http://pic.hairdress.example" + orderModel.getPortrait())
                .placeholder(R.mipmap.mr_tx)
                .error(R.mipmap.mr_tx)
                .centerCrop()
                .into(img_user);
        //加载数据源
        projectList.clear();
        // The shared projectList is refilled in place, so the adapter created in setDataAdapter
        // sees the new items after notifyDataSetChanged.
        projectList.addAll(orderModel.getItems());
        adapter.notifyDataSetChanged();
        //电话号码
        tv_phoneNum.setText(orderModel.getTel());
        //评星
        String score = orderModel.getScore();
        // A missing score shows five stars. Otherwise the string is parsed, so "4.5" gives a
        // rating of 4.5.
        if (TextUtils.isEmpty(score)) {
            srb_detail.setRating(5f);
        } else {
            // Float.valueOf throws on text that is not a number; no handler around this call
            // catches that.
            srb_detail.setRating(Float.valueOf(score));
        }
        //合计金额
        String totalMoney = orderModel.getAmount();
        // An empty amount is shown as "¥0.0", with one decimal, unlike the item rows, which use
        // "¥0.00".
        if (TextUtils.isEmpty(totalMoney)) {
            totalMoney = "0.0";
        }
        tv_totalMoney.setText(String.format("¥%s", totalMoney));
        //我的收入
        String myMoney = orderModel.getStaffincome();
        // The user's income follows the same fallback, so an empty staffincome shows "¥0.0".
        if (TextUtils.isEmpty(myMoney)) {
            myMoney = "0.0";
        }
        tv_myMoney.setText(String.format("¥%s", myMoney));
        //订单编号
        tv_orderNum.setText(String.format("%s%s", "订单编号：", orderModel.getNumber()));
        //订单状态
        state = orderModel.getState();
        //填充状态通知
        setNoticeData();
        //填充差价奖励
        setDiffAndReward();
    }

    /**
     * 填充差价和奖励
     */
    public void setDiffAndReward() {
        // The difference and reward block is shown only in the DPJ and YWC states. Every other
        // state, including unknown ones, hides it.
        if (DJ == state) {
            linear_finish.setVisibility(View.GONE);
        } else if (YJ == state) {
            linear_finish.setVisibility(View.GONE);
        } else if (DJS == state) {
            linear_finish.setVisibility(View.GONE);
        } else if (DPJ == state) {
            // Both values are concatenated as they come from the model after a ¥ sign; a null
            // getter result would print as "¥null".
            linear_finish.setVisibility(View.VISIBLE);
            tv_diff.setText("¥" + orderModel.getDiff_price());
            tv_reward.setText("¥" + orderModel.getReward_price());
        } else if (YWC == state) {
            linear_finish.setVisibility(View.VISIBLE);
            tv_diff.setText("¥" + orderModel.getDiff_price());
            tv_reward.setText("¥" + orderModel.getReward_price());
        } else if (YSX == state) {
            linear_finish.setVisibility(View.GONE);
        } else {
            linear_finish.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // All three listeners are registered in setListener, and each view id maps to one action.
        switch (v.getId()) {
            case R.id.img_back:
                setBack();
                break;
            case R.id.img_loadError:
                // Retries the whole detail load. The earlier error-view call decides whether this
                // image is showing.
                loadDetailData();
                break;
            case R.id.tv_handler:
                // The action depends on the state last set by setUIData or acceptOrNoticeOrder. In
                // YWC, YSX or any other state a tap does nothing.
                if (DPJ == state) {
                    //进入评价界面
                    Intent pjItent = new Intent(this, EvaluateActivity.class);
                    // Passes the customer id, the numeric order id, the avatar path, the name and
                    // the phone number to the review screen.
                    pjItent.putExtra("customerId", orderModel.getCutomerid());
                    pjItent.putExtra("orderId", orderModel.getId());
                    pjItent.putExtra("iconPath", orderModel.getPortrait());
                    pjItent.putExtra("name", orderModel.getName());
                    pjItent.putExtra("phoneNo", orderModel.getTel());
                    startActivity(pjItent);
                    // The detail screen closes right after starting the review screen, without
                    // going through setBack, so no RESULT_OK is set on this path.
                    finish();
                } else if (DJS == state || YJ == state || DJ == state) {
                    //订单待结算:提醒顾客付款
                    //订单已接,询问服务是否完成
                    //接收订单
                    showNoticeDialog();
                }
                // DJ, YJ and DJS all go through a confirm dialog first; the request is only sent
                // when the user confirms.
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through setBack, so the caller gets the same result as when it
        // taps the toolbar back icon.
        setBack();
    }

    private void setBack() {
        // RESULT_OK tells the caller the order was loaded or changed. Without it the result stays
        // at the activity's default.
        if (isChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 弹出提示接收订单或完成提醒
     */
    private void showNoticeDialog() {
        // The strings start as null, and only DJ, YJ and DJS fill them; onClick calls this method
        // only in those three states.
        String title = null;
        String content = null;
        String leftStr = null;
        String rightStr = null;
        // DJ and DJS pass a null title, so only the YJ dialog has a heading.
        if (DJ == state) {
            content = getResources().getString(R.string.accept_order_ask);
            leftStr = getResources().getString(R.string.sure);
            rightStr = getResources().getString(R.string.cancel);
        } else if (YJ == state) {
            title = getResources().getString(R.string.service_finish);
            // The YJ dialog shows the total from orderModel.getAmount() as it stands. For example,
            // amount "88.00" gives the total-money label followed by "¥ 88.00".
            content = getResources().getString(R.string.total_money) + "¥ " + orderModel.getAmount();
            leftStr = getResources().getString(R.string.sure);
            rightStr = getResources().getString(R.string.cancel);
        } else if (DJS == state) {
            content = getResources().getString(R.string.notice_clearing_order);
            leftStr = getResources().getString(R.string.sure);
            rightStr = getResources().getString(R.string.cancel);
        }
        // The left button is the confirming one. Only okClick sends the request; cancelClick just
        // closes the dialog.
        DialogUtils.showAlertDialog(this, title, content, leftStr, rightStr, new DialogUtils.ClickCallBack() {
            @Override
            public void okClick(Dialog dialog) {
                dialog.dismiss();
                // The dialog is dismissed first, and then the progress dialog from
                // acceptOrNoticeOrder takes its place.
                acceptOrNoticeOrder();
            }

            @Override
            public void cancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 接收订单或提醒结算或提醒完成
     */
    private void acceptOrNoticeOrder() {
        // The option sent is chosen from the current state: DJ maps to "1", DJS to "2" and YJ to
        // "3". Any other state would send a null option.
        showProgressDialog("处理中...", true);
        //option:1.接受订单,2.提醒结算，3.服务结束通知
        String optionStr = null;
        if (DJ == state) {
            optionStr = "1";
        } else if (DJS == state) {
            optionStr = "2";
        } else if (YJ == state) {
            optionStr = "3";
        }
        OkHttpUtils.getInstance();
        // Posts the chosen option and numid as orderid, with the same token query parameter as the
        // detail request.
        OkHttpUtils
                .post()
                .url("https://api.hairdress.example/v1/order/orderstate?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("option", optionStr)
                .addParams("orderid", numid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Transport errors leave state unchanged and only report through
                        // HttpUtils.onErrorString.
                        dismissProgressDialog();
                        HttpUtils.onErrorString(OrderDetailActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int code) {
                        // Uses the same reply layout as the detail load: outer success, then inner
                        // code 0, 1 or 2.
                        if (code == 200) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj != null) {
                                    boolean success = obj.optBoolean("success");
                                    if (success) {
                                        JSONObject data = obj.optJSONObject("data");
                                        if (data != null) {
                                            int codeState = data.optInt("code");
                                            // Code 0 means the update was accepted, so the local
                                            // state is moved forward without reloading the order.
                                            if (0 == codeState) {
                                                //提示信息
                                                String messageStr = "";
                                                if (state == DJ) {
                                                    //接单
                                                    //更新状态和设置通知
                                                    state = YJ;
                                                    // DJ becomes YJ, and setBack finishes the screen
                                                    // with RESULT_OK. The toast and setNoticeData below
                                                    // still run after finish() has been called.
                                                    messageStr = "接收订单成功";
                                                    isChanged = true;
                                                    setBack();
                                                } else if (state == YJ) {
                                                    //完成
                                                    isChanged = true;
                                                    // YJ becomes DJS and the screen stays open, so the
                                                    // next tap on tv_handler sends option "2".
                                                    state = DJS;
                                                    messageStr = "已完成服务";
                                                } else {
                                                    messageStr = "提醒成功";
                                                }
                                                ToastUtils.showToast(OrderDetailActivity.this, messageStr);
                                                // This refreshes the button and the notice for the
                                                // new state. setDiffAndReward is not called again
                                                // here.
                                                setNoticeData();
                                            } else if (1 == codeState) {
                                                // Code 1 shows the server message in every state.
                                                if (state == DJ) {
                                                    ToastUtils.showToast(OrderDetailActivity.this, data.optString("message"));
                                                } else if (state == YJ) {
                                                    //完成
                                                    ToastUtils.showToast(OrderDetailActivity.this, data.optString("message"));
                                                } else {
                                                    ToastUtils.showToast(OrderDetailActivity.this, data.optString("message"));
                                                }
                                            } else if (2 == codeState) {
                                                // Code 2 is handled only in the DJ state: a dialog
                                                // offers to open PayReceiveOrderActivity. In other
                                                // states code 2 shows nothing.
                                                if (state == DJ) {
                                                    DialogUtils.showOpenDialog(OrderDetailActivity.this, "", "您暂未开通接单", "去开通", "取消", new DialogUtils.ClickCallBack() {
                                                        @Override
                                                        public void okClick(Dialog dialog) {
                                                            dialog.dismiss();
                                                            // The order screen stays open under
                                                            // PayReceiveOrderActivity, and state remains DJ, so
                                                            // the user can try to accept again after returning.
                                                            startActivity(new Intent(OrderDetailActivity.this, PayReceiveOrderActivity.class));

                                                        }

                                                        @Override
                                                        public void cancelClick(Dialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }
                                            }

                                        }
                                    } else {
                                        // A rejected request uses the same failure layout as the
                                        // detail load: a status and a message inside "data".
                                        JSONObject failObj = obj.optJSONObject("data");
                                        if (failObj != null) {
                                            int invalidCode = failObj.optInt("status");
                                            // An expired login (401) opens the timeout dialog and
                                            // is not reported as a failed action.
                                            if (invalidCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(OrderDetailActivity.this, failObj.optString("message"));
                                            }

                                        } else if (state == DJ) {
                                            // With no failure object, a fixed text chosen by the
                                            // current state is shown instead.
                                            ToastUtils.showToast(OrderDetailActivity.this, "接收订单失败");
                                        } else if (state == YJ) {
                                            ToastUtils.showToast(OrderDetailActivity.this, "服务失败");
                                        } else {
                                            ToastUtils.showToast(OrderDetailActivity.this, "提醒失败");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure only logs the stack trace; no toast is shown and
                                // state stays as it was.
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 code is turned into a message by ErrorCode.getCodeResult,
                            // and state is left unchanged.
                            ToastUtils.showToast(OrderDetailActivity.this, ErrorCode.getCodeResult(code));
                        }
                        // Closes the progress dialog after every branch, including when the DJ
                        // branch has already called finish().
                        dismissProgressDialog();
                    }
                });
    }
}
