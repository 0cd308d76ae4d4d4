/*
 * Shows the designer's income page: wallet balance and today's income from one POST request, a
 * paged list of income records from a second, and a withdraw button gated by a schedule the server
 * sends. onCreate finds the views, registers listeners, then setData creates the list, binds the
 * adapter and fires both requests. Their callbacks update the views and the shared fields
 * (billList, start, cashAmount, payee details, isCanCash, strNotice, cashTtype). Pull-to-refresh,
 * load-more, the error image and a successful return from the withdrawal screen all re-issue the
 * requests. Tapping a withdrawal record opens its detail screen.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.JSONToClassUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.order.model.IncomeModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 我的收入页面
 * </pre>
 */
public class IncomeOfMyActivity extends BasicActivity implements View.OnClickListener, XRefreshLayout.OnRefreshListener {

    /**
     * 收入数据显示相关
     */
    private TextView tv_balance;                    //账户总余额
    private TextView tv_todayIncome;                //今日收入
    private RecyclerView recycler_billDetail;       //收入明细列表
    /**
     * Its current mode (PULL_FROM_END or not) decides whether a page response appends to billList
     * or replaces it.
     */
    private XRefreshLayout xRefreshLayout;
    /**
     * Passed as a pair with img_loadError to ViewShowTools.setViewShow after each wallet request
     * outcome.
     */
    private View linear_content;
    private ImageView img_loadError;

    /**
     * Built over billList in setDataAdapter; every change to billList below is followed by
     * notifyDataSetChanged.
     */
    private CommonRecyclerSimpleTypeAdapter billAdapter;
    /**
     * Rows in the order pages arrive; created in setData before the adapter, whose constructor and
     * item-click handler both use it.
     */
    private List<IncomeModel> billList;
    /**
     * Last page number merged into billList: reset to 1 on a refresh, incremented after a
     * non-empty load-more. Example: after the first page start is 1, onLoadMore asks for page 2,
     * and a non-empty reply sets start to 2.
     */
    private int start = 1;

    /**
     * 提现需要的相关数据
     */
    private String alipay_username;           //提现账号
    private String realname;                  //提现姓名
    /**
     * Balance handed to CashActivity; empty until the first wallet response, then the server
     * amount or "0.0" when that is empty.
     */
    private String cashAmount = "";           //提现额度
    /**
     * Starts false and changes only when a wallet response carries depositinfo with type 1 or 2.
     */
    private boolean isCanCash=false;              //是否可提现
    /**
     * Weekday name for type 1, day-of-month digits for type 2; inserted into the refusal dialog
     * text in onClick.
     */
    private String strNotice;                 //不可提现显示
    /**
     * 1 means weekly, 2 monthly; any other value leaves the refusal dialog text null.
     */
    private int cashTtype;                    //提现类型

    /**
     * onActivityResult reloads wallet and list only when CashActivity returns RESULT_OK for this
     * code.
     */
    private static final int REQUEST_CASH = 30;
    private View tv_cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_of_my);
        // From Lollipop on, the toolbar is padded by the status bar height so its content starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        // Order matters: setListener and setData use the view fields that initView assigns.
        initView();
        setListener();
        setData();
    }

    /**
     * Every view used here must already be found by initView, or these calls hit null.
     */
    private void setListener() {
        tv_cash.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        img_loadError.setOnClickListener(this);
        xRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 加载&初始化页面所需要的相关控件
     */
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的收入");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_todayIncome = (TextView) findViewById(R.id.tv_todayIncome);

        recycler_billDetail = (RecyclerView) findViewById(R.id.recycler_billDetail);
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);
        linear_content = findViewById(R.id.linear_content);
        img_loadError = (ImageView) findViewById(R.id.img_loadError);

        tv_cash = findViewById(R.id.tv_cash);
    }

    /**
     * 设置相关数据
     */
    @Override
    public void setData() {
        // The list must exist before setDataAdapter passes it to the adapter.
        billList = new ArrayList<>();
        setDataAdapter();
        // The two requests run independently, so their responses may arrive in either order.
        loadMyIncome();                 //加载当前钱包的信息
        loadIncomeData(1);
    }

    /**
     * 加载我的钱包内的数据
     */
    private void loadMyIncome() {
        OkHttpUtils.getInstance();
        // No form parameters; the stored token goes in the query string.
        OkHttpUtils.post().url("https://api.hairdress.example/v1/income/wallet?response_code=json&token="
                + SharepreferenceUserInfo.getString(this, "token")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only an unknown-host failure changes the view state; every error, of any kind,
                // is also reported through HttpUtils.onErrorString.
                if (e instanceof UnknownHostException) {
                    ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                }
                HttpUtils.onErrorString(IncomeOfMyActivity.this, e);
                Log.d("debug", e.toString());
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                // The body is parsed only on HTTP 200; other statuses show the error state and
                // ErrorCode's text for the status.
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null) {
                            boolean success = object.optBoolean("success");
                            if (success) {
                                // Envelope nesting: top-level success flag, then a data object
                                // with its own code and message, then an inner data object holding
                                // the wallet fields.
                                JSONObject obj = object.optJSONObject("data");
                                int code = obj.optInt("code");
                                // Content is shown as soon as the envelope succeeds, even when the
                                // inner code is non-zero.
                                ViewShowTools.setViewShow(true, 0, img_loadError, linear_content);
                                if (code == 0) {                              //判断请求的数据状态是否=0
                                    JSONObject data = obj.optJSONObject("data");
                                    setUIData(data);
                                } else {
                                    ToastUtils.showToast(IncomeOfMyActivity.this, obj.optString("message"));
                                }
                            } else {
                                JSONObject failObj = object.optJSONObject("data");
                                if (failObj != null) {
                                    // Status 401 in a failed envelope opens the timeout dialog
                                    // instead of the error state.
                                    if (failObj.optInt("status") == 401) {
                                        showTimeOutDialog();
                                    } else {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        ToastUtils.showToast(IncomeOfMyActivity.this, failObj.optString("message"));
                                    }
                                } else {
                                    ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                    ToastUtils.showToast(IncomeOfMyActivity.this, "数据加载失败");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed; view state and fields stay as they were.
                        e.printStackTrace();
                    }
                } else {
                    ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                    ToastUtils.showToast(IncomeOfMyActivity.this, ErrorCode.getCodeResult(statusCode));
                }
            }
        });
    }

    /**
     * 设置当前账户信息
     * @param jsonObject
     */
    private void setUIData(JSONObject jsonObject) {
        // A null data object leaves all views and withdrawal fields unchanged.
        if (jsonObject != null) {
            String income = jsonObject.optString("income");
            String amount = jsonObject.optString("amount");
            //当前账户今日收入
            if (!TextUtils.isEmpty(income)) {
                // The value is shown as received, without number formatting: "12.5" gives "¥
                // 12.5".
                tv_todayIncome.setText(String.format("¥ %s", income));
            } else {
                tv_todayIncome.setText("¥ 0.00");
            }
            //当前账户余额
            if (!TextUtils.isEmpty(amount)) {
                tv_balance.setText(String.format("¥ %s", amount));
            } else {
                tv_balance.setText("¥ 0.00");
            }

            if (TextUtils.isEmpty(amount)) {
                cashAmount = "0.0";
            } else {
                cashAmount = amount;
            }
            //提现信息
            JSONObject payObj = jsonObject.optJSONObject("payInfo");
            // Without payInfo the payee fields keep whatever an earlier response set.
            if (payObj != null) {
                alipay_username = payObj.optString("alipay_username");
                realname = payObj.optString("realname");
            }

            //可否提现以及时间相关
            JSONObject cashObj = jsonObject.optJSONObject("depositinfo");
            // depositinfo gives type (1 weekly, 2 monthly), date (weekday or day of month) and
            // flag; withdrawal is allowed only when today matches date and flag is true.
            if (cashObj != null) {
                cashTtype = cashObj.optInt("type");
                int cashDay = cashObj.optInt("date");
                boolean canCash = cashObj.optBoolean("flag");

                Calendar calendar = Calendar.getInstance();
                if (1 == cashTtype) {                   //按每周的某天提现时提现

                    // Calendar numbers Sunday 1 through Saturday 7, while date uses 1 for Monday
                    // through 7 for Sunday, as the labels below show.
                    int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                    switch (cashDay) {
                        case 1:
                            strNotice = "周一";
                            break;
                        case 2:
                            strNotice = "周二";
                            break;
                        case 3:
                            strNotice = "周三";
                            break;
                        case 4:
                            strNotice = "周四";
                            break;
                        case 5:
                            strNotice = "周五";
                            break;
                        case 6:
                            strNotice = "周六";
                            break;
                        case 7:
                            strNotice = "周日";
                            break;
                        default:
                            strNotice = "提现时间设置异常";
                            //提现时间区间值有问题
                            break;
                    }

                    // An out-of-range weekday disables withdrawal and leaves the error text as the
                    // notice.
                    if (cashDay < 1 || cashDay > 7) {
                        isCanCash = false;
                    } else {


                        // 发现Calendar类获取当前星期中Sunday为1，Monday为2
                        // 因此要推算上转换
                        if (cashDay == 7) {
                            if (1 == weekDay) {
                                if (canCash) {
                                    isCanCash = true;
                                } else {
                                    isCanCash = false;
                                }
                            } else {
                                isCanCash = false;
                            }
                        } else {
                            if ((cashDay+1) == weekDay) {
                                if (canCash) {
                                    isCanCash = true;
                                } else {
                                    isCanCash = false;
                                }
                            } else {
                                isCanCash = false;
                            }
                        }

                    }


                } else if (2 == cashTtype) {             //按每月的某天时提现
                    // Example: date 15 with today the 15th and flag true enables withdrawal; any
                    // other day sets strNotice to "15", giving "每月15号为提现时间".
                    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                    // Only the range 1..31 is checked, so a day such as 31 matches only in months
                    // that have it.
                    if (cashDay > 31 || cashDay < 1) {
                        strNotice = "提现时间设置异常";
                        isCanCash = false;
                    } else {
                        if (currentDay == cashDay) {
                            if (canCash) {
                                // strNotice is left untouched here because the refusal dialog is
                                // not shown while isCanCash is true.
                                isCanCash = true;
                            } else {
                                strNotice = cashDay + "";
                                isCanCash = false;
                            }
                        } else {
                            strNotice = cashDay + "";
                            isCanCash = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置收入明细的数据适配，并且设置点击提现相关
     */
    private void setDataAdapter() {
        // onBindData runs for each visible row, filling the three text views from that row's
        // model.
        billAdapter = new CommonRecyclerSimpleTypeAdapter<IncomeModel>(this, billList, R.layout.item_bill_detail) {  //收入明细适配器
            @Override
            public void onBindData(IncomeModel model, CommonRecyclerViewHolder holder, int position) {
                TextView tv_detail = holder.getSubView(R.id.tv_detail);      //收入明细说明
                TextView tv_amount = holder.getSubView(R.id.tv_amount);      //收入金额
                TextView tv_time = holder.getSubView(R.id.tv_time);          //收入时间
                //处理金额
                String amount = model.getAmount();                           //收入金额
                try {
                    if (!TextUtils.isEmpty(amount)) {
                        // Examples: "8" shows "+ ¥8.00", "-12.5" shows "- ¥12.50", "0" shows "¥
                        // 0.00"; text that is not a number is shown unchanged by the catch below.
                        float data = Float.parseFloat(amount);
                        if (data > 0) {
                            tv_amount.setText(String.format("+ %s%.2f", "¥", Math.abs(data)));
                        } else if (data < 0) {
                            tv_amount.setText(String.format("- %s%.2f", "¥", Math.abs(data)));
                        } else {
                            tv_amount.setText("¥ 0.00");
                        }
                    } else {
                        tv_amount.setText("¥ 0.00");
                    }
                } catch (NumberFormatException e) {
                    tv_amount.setText(amount);
                }

                //收入明细说明
                tv_detail.setText(model.getDetail());

                //处理时间
                String created_at = model.getCreated_at();
                if (!TextUtils.isEmpty(created_at)) {
                    // Keeps the first 16 characters of the converted time, so Tools.getStrTime
                    // must return a string at least that long.
                    tv_time.setText(Tools.getStrTime(created_at).substring(0, 16));
                } else {
                    tv_time.setText("无时间");
                }
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_billDetail.setLayoutManager(linearLayoutManager);
        // Rows are separated by a divider of diver_1 thickness in the page background colour.
        recycler_billDetail.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_1), getResources().getColor(R.color.col_aty_bg)));
        recycler_billDetail.setAdapter(billAdapter);

        billAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                // position indexes billList directly, so the list must match what the adapter
                // shows.
                IncomeModel incomeModel = billList.get(position);
                int conduct = incomeModel.getConduct();

                // Only conduct 20 (withdrawal) rows react; the detail screen gets the release id
                // as text and isShowCompelete false.
                if (20 == conduct) {
                    //提现状态
                    Intent intent = new Intent(IncomeOfMyActivity.this, CashDetailActivity.class);
                    intent.putExtra("id", incomeModel.getRelease() + "");
                    intent.putExtra("isShowCompelete", false);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载收入明细的信息
     *
     * @param nowstart 当前页数
     */
    private void loadIncomeData(int nowstart) {
        // Every callback path below dismisses this dialog: onError, the catch, and the final line
        // of onResponse.
        showProgressDialog("加载中...", true);
        OkHttpUtils.getInstance();
        // Fixed page size of 10, sent as form parameters with the requested page number.
        OkHttpUtils.post().url("https://api.hairdress.example/v1/income/incomeinfo?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("page", nowstart + "").addParams("pagesize", "10").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                xRefreshLayout.completeRefresh();
                HttpUtils.onErrorString(IncomeOfMyActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id, int code) {
                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.optBoolean("success");
                        if (success) {
                            JSONObject obj = object.optJSONObject("data");
                            if (obj != null) {
                                JSONArray data = obj.optJSONArray("data");    //"data"数据
                                if (data == null || data.length() == 0) {


                                    // Empty page: on load-more the list is kept and only a toast
                                    // appears; on refresh or first load the list is cleared.
                                    // Load-more is disabled in both cases.
                                    if(xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END){
                                        ToastUtils.showToast(IncomeOfMyActivity.this, "暂无更多我的收入数据可加载");
                                    }else{
                                        billList.clear();
                                        billAdapter.notifyDataSetChanged();
                                        ToastUtils.showToast(IncomeOfMyActivity.this, "暂无相关记录");
                                    }
                                    xRefreshLayout.completeRefresh();
                                    xRefreshLayout.setLoadMore(false);


                                } else {
                                    int length = data.length();
                                    // Load-more moves start to the page just received; otherwise
                                    // start returns to 1 and old rows are dropped before
                                    // appending.
                                    if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                        start++;
                                    } else {
                                        start = 1;
                                        billList.clear();
                                    }
                                    xRefreshLayout.completeRefresh();
                                    // A full page of 10 may have more behind it. Example: 10 rows
                                    // enable load-more, 7 disable it; a total divisible by 10
                                    // costs one extra request that returns empty and shows the
                                    // no-more toast.
                                    if (length == 10) {
                                        xRefreshLayout.setLoadMore(true);
                                    } else {
                                        xRefreshLayout.setLoadMore(false);
                                    }
                                    for (int i = 0; i < length; i++) {
                                        JSONObject billObj = data.optJSONObject(i);
                                        // Rows are converted by JSONToClassUtils and appended in
                                        // server order.
                                        IncomeModel incomeModel = JSONToClassUtils.toTransformIncomeModel(billObj);
                                        billList.add(incomeModel);
                                    }
                                    billAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            JSONObject failObj = object.optJSONObject("data");
                            if (failObj != null) {
                                // Status 401 opens the timeout dialog; other failures only toast,
                                // leaving the list as it was.
                                if (failObj.optInt("status") == 401) {
                                    showTimeOutDialog();
                                } else {
                                    ToastUtils.showToast(IncomeOfMyActivity.this, failObj.optString("message"));
                                }
                            } else {
                                ToastUtils.showToast(IncomeOfMyActivity.this, "收入明细加载失败");
                            }
                        }
                        // Runs on every parsed path, including the empty and failure branches that
                        // already called it.
                        xRefreshLayout.completeRefresh();
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        xRefreshLayout.completeRefresh();
                        e.printStackTrace();
                    }
                } else {
                    xRefreshLayout.completeRefresh();
                    ToastUtils.showToast(IncomeOfMyActivity.this, ErrorCode.getCodeResult(code));
                }
                // Reached after success, failure and the catch alike.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_loadError:                        //加载错误时
                //处理加载错误的情况
                loadMyIncome();
                loadIncomeData(1);
                break;
            case R.id.tv_cash:                              //提现
                // Uses isCanCash from the last wallet response; before one arrives it is false and
                // cashTtype is 0, so the dialog gets null text. Example: type 1 with date 5 gives
                // "每周五为提现时间".
                if (isCanCash) {
                    toCashAty();
                } else {
                    String dialogStr = null;
                    if (1 == cashTtype) {
                        dialogStr = "每" + strNotice + "为提现时间";
                    } else if (2 == cashTtype) {
                        dialogStr = "每月" + strNotice + "号为提现时间";
                    }
                    DialogUtils.showNotCashNotice(this, "不可提现", dialogStr, "确定");
                }
                break;
            case R.id.img_back:                                //返回
                finish();
                break;
        }
    }

    /**
     * 进入提现页面
     */
    public void toCashAty() {
        Intent intent = new Intent(IncomeOfMyActivity.this, CashActivity.class);
        // cashAmount is always sent; payee extras are added only when non-empty, so CashActivity
        // sees them absent otherwise.
        intent.putExtra("cashAmount", cashAmount);
        if (!TextUtils.isEmpty(alipay_username)) {
            intent.putExtra("alipay_username", alipay_username);
        }
        if (!TextUtils.isEmpty(realname)) {
            intent.putExtra("realname", realname);
        }
        startActivityForResult(intent, REQUEST_CASH);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1; the response branch then clears and resets start.
        loadIncomeData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one merged; start only advances once that page arrives
        // non-empty.
        loadIncomeData(start + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both wallet and first page are reloaded so the balance and the new withdrawal record
        // appear.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CASH) {     //提现到账完成
            loadIncomeData(1);
            loadMyIncome();
        }
    }
}
