/*
 * Shows the signed-in user's appointments for today or tomorrow in a paged, pull-to-refresh list,
 * and opens an order's details when a row is tapped. onCreate builds the views, wires the clicks
 * and the refresh layout, then setData creates the adapter over subscribeList and requests page 1.
 * Every load goes through loadSubscribeData, which posts page, page size and dateIdenty with the
 * stored token. Its callback either replaces or extends subscribeList, depending on the refresh
 * layout's pull mode. The start field holds the last page appended so that load-more can ask for
 * the next one, while the tabs, pull-down and a RESULT_OK from the detail screen all restart at
 * page 1.
 */
package com.elritia.hairdress.design.order.aty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xrefreshlayout.XRefreshLayout;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.JSONToClassUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.elritia.hairdress.design.order.model.SubscribeAndOrderModel;
import com.elritia.hairdress.design.view.CircularImage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeOfMyActivity extends BasicActivity implements View.OnClickListener, XRefreshLayout.OnRefreshListener {
    private XRefreshLayout xRefreshLayout;
    private RecyclerView recycler_subscribe;
    /**
     * Must equal the "pagesize" value sent in loadSubscribeData, because a reply of exactly this
     * many rows is taken to mean more pages may follow.
     */
    private int pageSize = 10;
    private SimpleDateFormat dateFormat;
    private TextView tv_one, tv_two;
    private TextView tv_today, tv_tomorow;
    /**
     * Sent as the "date" parameter: onClick sets "0" for the today tab and "1" for the tomorrow
     * tab.
     */
    private String dateIdenty = "0";
    private CommonRecyclerSimpleTypeAdapter mySubcribeAdapter;
    /**
     * Backs the adapter and is read by the item click listener, so an adapter position indexes
     * straight into this list; it is only changed in the response callback, followed by
     * notifyDataSetChanged.
     */
    private List<SubscribeAndOrderModel> subscribeList;
    /**
     * Number of the last page appended to the list; onLoadMore asks for start + 1, and it advances
     * only when a full page arrives in load-more mode.
     */
    private int start = 1;
    private static final int REQUEST_ORDER_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_of_my);
        // From API 21 the toolbar is padded down by the status bar height so its content sits
        // below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            int StatusHeight = Tools.getStatusBarHeight(SubscribeOfMyActivity.this);
            findViewById(R.id.main＿toolbar).setPadding(0, StatusHeight, 0, 0);
        }
        initView();
        setListener();
        setData();
    }

    @Override
    public void initView() {
        // With this pattern, characters 5 to 9 of a formatted date are the "MM-dd" part, which is
        // what the two tab labels show.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String todayformat = dateFormat.format(date);
        Calendar c = Calendar.getInstance();
        // Adds one calendar day to now, rolling over month and year ends, to get tomorrow's date
        // for the second tab.
        c.add(Calendar.DATE, 1);
        Date d = c.getTime();
        String tomorowFormat = dateFormat.format(d);

        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_today = (TextView) findViewById(R.id.tv_today);
        tv_tomorow = (TextView) findViewById(R.id.tv_tomorow);
        tv_today.setText(todayformat.substring(5, 10));
        tv_tomorow.setText(tomorowFormat.substring(5, 10));
        ((TextView) findViewById(R.id.tv_title)).setText("我的预约");
        recycler_subscribe = (RecyclerView) findViewById(R.id.recycler_subscribe);
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);

        //默认选中今天
        setViewSelect(true, false);

    }

    /**
     * Highlights one tab pair and bolds its text; each pair is a label plus its date view, and
     * callers pass opposite flags so only one pair is marked at a time.
     */
    private void setViewSelect(boolean isOne, boolean isTwo) {
        tv_one.setSelected(isOne);
        tv_today.setSelected(isOne);
        tv_one.getPaint().setFakeBoldText(isOne);
        tv_today.getPaint().setFakeBoldText(isOne);

        tv_two.setSelected(isTwo);
        tv_tomorow.setSelected(isTwo);
        tv_two.getPaint().setFakeBoldText(isTwo);
        tv_tomorow.getPaint().setFakeBoldText(isTwo);
    }

    private void setListener() {
        findViewById(R.id.linear_today).setOnClickListener(this);
        findViewById(R.id.linear_tomorow).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        // The activity itself receives onRefresh (pull down) and onLoadMore (pull up).
        xRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setData() {
        subscribeList = new ArrayList<>();
        // Each row shows the customer name, appointment time, services, phone and portrait; fields
        // that are missing are set to "" rather than skipped, so recycled rows do not keep an
        // earlier row's text.
        mySubcribeAdapter = new CommonRecyclerSimpleTypeAdapter<SubscribeAndOrderModel>(this, subscribeList, R.layout.item_subscribe_admin) {
            @Override
            public void onBindData(SubscribeAndOrderModel subscribeAndOrderModel, CommonRecyclerViewHolder holder, int position) {
                CircularImage circleImg_icon = (CircularImage) holder.getSubView(R.id.circleImg_icon);
                TextView tv_time = (TextView) holder.getSubView(R.id.tv_time);
                TextView tv_project = (TextView) holder.getSubView(R.id.tv_project);
                TextView tv_phoneNum = (TextView) holder.getSubView(R.id.tv_phoneNum);
                TextView tv_name = (TextView) holder.getSubView(R.id.tv_name);

                tv_name.setText(subscribeAndOrderModel.getName());

                long appointTime = subscribeAndOrderModel.getAppoint_time();
                // A zero appoint_time means no time, giving a blank label; otherwise the first ten
                // characters of the string from Tools.getStrTime are dropped.
                if (0 != appointTime) {
                    String time = Tools.getStrTime(appointTime).substring(10);
                    tv_time.setText(time);
                } else {
                    tv_time.setText("");
                }

                //项目
                ArrayList<OrderChargeItem> orderChargeItems = subscribeAndOrderModel.getItems();
                if (null != orderChargeItems && 0 != orderChargeItems.size()) {
                    int chargeSize = orderChargeItems.size();
                    // More than two items are shortened to the first name plus the count, so three
                    // items A, B, C show "A等3项"; one or two items are joined with "、", as in
                    // "A、B".
                    if (chargeSize > 2) {
                        tv_project.setText(orderChargeItems.get(0).getName() + "等" + chargeSize + "项");
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < chargeSize; j++) {
                            if (j != 0) {
                                sb.append("、");
                            }
                            sb.append(orderChargeItems.get(j).getName());
                        }
                        tv_project.setText(sb.toString());
                    }
                } else {
                    tv_project.setText("");
                }

                //电话
                String tel = subscribeAndOrderModel.getTel();
                if (!TextUtils.isEmpty(tel)) {
                    tv_phoneNum.setText(tel);
                } else {
                    tv_phoneNum.setText("");
                }

                // The portrait path from the model is appended to a fixed host prefix; the
                // placeholder shows while loading and the error image if loading fails.
                GlideApp.with(SubscribeOfMyActivity.this)
                        .load("http://pic.hairdress.example" + subscribeAndOrderModel.getPortrait())
                        .placeholder(R.mipmap.mr_l_wjz)
                        .error(R.mipmap.mr_l_sb)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(circleImg_icon);
            }
        };
        mySubcribeAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, CommonRecyclerViewHolder viewHolder, int position) {
                // The position comes straight from the holder, so it relies on subscribeList
                // matching the adapter's contents.
                SubscribeAndOrderModel subscribeAndOrderModel = subscribeList.get(position);
                Intent intent = new Intent(SubscribeOfMyActivity.this, OrderDetailActivity.class);
                intent.putExtra("numid", subscribeAndOrderModel.getId());
                // The result is handled in onActivityResult, which reloads page 1 when the detail
                // screen returns RESULT_OK.
                startActivityForResult(intent, REQUEST_ORDER_DETAIL);
            }
        });

        recycler_subscribe.setLayoutManager(new LinearLayoutManager(this));
        recycler_subscribe.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_1), getResources().getColor(R.color.col_aty_bg)));
        recycler_subscribe.setAdapter(mySubcribeAdapter);
        loadSubscribeData(1);
    }


    /**
     * startCount is only sent as the page number; whether the reply replaces or extends the list
     * is decided later from the refresh layout's current mode, not from this argument.
     */
    private void loadSubscribeData(int startCount) {
        // The progress dialog opened here is closed in onError and at the end of onResponse.
        showProgressDialog("加载中...",true);
        OkHttpUtils.getInstance();
        OkHttpUtils.post()
                .url("https://api.hairdress.example/v1/order/appointserver?response_code=json&token=" + SharepreferenceUserInfo.getString(this,"token"))
                .addParams("page", startCount + "")
                .addParams("pagesize", "10")
                .addParams("date", dateIdenty)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        xRefreshLayout.completeRefresh();
                        HttpUtils.onErrorString(SubscribeOfMyActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        // Any non-200 status skips parsing and shows the message ErrorCode maps
                        // for that status.
                        if (statusCode == 200) {
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean success = jsonObject.optBoolean("success");
                                    if (success) {
                                        JSONObject dataObject = jsonObject.optJSONObject("data");
                                        // Success needs both the top-level "success" flag and
                                        // data.code equal to 0; a non-zero code shows data.message
                                        // as a toast.
                                        int code = dataObject.optInt("code");
                                        if (code == 0) {
                                            JSONArray dataArray = dataObject.optJSONArray("data");
                                            if (null != dataArray) {
                                                //设置订单数据
                                                int length = dataArray.length();
                                                // A full page keeps load-more on. In load-more mode
                                                // start moves to the page just fetched; otherwise it
                                                // is a fresh load, so start returns to 1 and old
                                                // rows are dropped before this page is added.
                                                // Example: a refresh returning 10 rows leaves start
                                                // 1 and 10 rows, and a load-more returning 10 more
                                                // makes start 2 with 20 rows.
                                                if (length == pageSize) {
                                                    if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                                        SubscribeOfMyActivity.this.start = SubscribeOfMyActivity.this.start + 1;
                                                    } else {
                                                        SubscribeOfMyActivity.this.start = 1;
                                                        subscribeList.clear();
                                                    }
                                                    xRefreshLayout.completeRefresh();
                                                    xRefreshLayout.setLoadMore(true);
                                                } else {
                                                    // An empty reply only clears the list on a refresh,
                                                    // so the rows already shown stay after a load-more
                                                    // that finds nothing; either way load-more is turned
                                                    // off.
                                                    if (length == 0) {
                                                        if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                                            ToastUtils.showToast(SubscribeOfMyActivity.this, "无更多预约数据可加载！！");
                                                        } else {
                                                            subscribeList.clear();
                                                            ToastUtils.showToast(SubscribeOfMyActivity.this, "暂无预约！！");
                                                        }
                                                        xRefreshLayout.completeRefresh();
                                                        xRefreshLayout.setLoadMore(false);
                                                    } else {
                                                        // A partial page is the last one: it replaces the
                                                        // list on a refresh or is appended on load-more,
                                                        // start is not advanced, and load-more is turned
                                                        // off. Continuing the example, a load-more that
                                                        // returns 4 rows gives 24 rows with start still 2.
                                                        if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                                            subscribeList.clear();
                                                        }
                                                        xRefreshLayout.completeRefresh();
                                                        xRefreshLayout.setLoadMore(false);
                                                    }
                                                }

                                                // Rows are appended after the clear decisions above,
                                                // so a refresh ends up holding only this page.
                                                for (int i = 0; i < length; i++) {
                                                    JSONObject orderObject = dataArray.optJSONObject(i);
                                                    SubscribeAndOrderModel subscribeAndOrderModel = JSONToClassUtils.toTransformOrderModel(orderObject);
                                                    subscribeList.add(subscribeAndOrderModel);
                                                }
                                                mySubcribeAdapter.notifyDataSetChanged();

                                            } else {
                                                // A missing data array leaves the current rows as
                                                // they are and only stops further load-more.
                                                ToastUtils.showToast(SubscribeOfMyActivity.this, "暂无预约！！");
                                                xRefreshLayout.setLoadMore(false);
                                            }
                                        } else {
                                            ToastUtils.showToast(SubscribeOfMyActivity.this, dataObject.optString("message"));
                                        }
                                    } else {
                                        JSONObject failObj = jsonObject.optJSONObject("data");
                                        if (null != failObj){
                                            // When success is false, a data.status of 401 opens
                                            // the session time-out dialog instead of showing the
                                            // server message.
                                            if (failObj.optInt("status") == 401){
                                                showTimeOutDialog();
                                            }else {
                                                ToastUtils.showToast(SubscribeOfMyActivity.this, failObj.optString("message"));
                                            }
                                        }else {
                                            ToastUtils.showToast(SubscribeOfMyActivity.this,"数据加载失败");
                                        }

                                    }
                                    // completeRefresh is called on every path out of the callback,
                                    // including the catch block, so the pull indicator is always
                                    // reset.
                                    xRefreshLayout.completeRefresh();
                                } else {
                                    xRefreshLayout.completeRefresh();
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                xRefreshLayout.completeRefresh();
                                ToastUtils.showToast(SubscribeOfMyActivity.this, "数据加载失败");
                                e.printStackTrace();
                            }
                        } else {
                            xRefreshLayout.completeRefresh();
                            ToastUtils.showToast(SubscribeOfMyActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        dismissProgressDialog();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_today:
                setViewSelect(true, false);
                // Switching tabs changes dateIdenty before the reload, so page 1 is fetched for
                // the newly chosen day.
                dateIdenty = "0";
                loadSubscribeData(1);
                break;
            case R.id.linear_tomorow:
                setViewSelect(false, true);
                dateIdenty = "1";
                loadSubscribeData(1);
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        //加载数据
        int startPage = 1;
        // Pull-down always asks for page 1; the callback resets start and clears the list because
        // the layout is not in end mode.
        loadSubscribeData(startPage);

    }

    /**
     * 上载更多
     */
    @Override
    public void onLoadMore() {
        //加载数据
        int startPage = SubscribeOfMyActivity.this.start + 1;
        // Asks for the page after start without changing it; start is only advanced in the
        // callback once that page arrives full.
        loadSubscribeData(startPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the order detail screen triggers a reload from page 1, so any
        // change made there shows in the list.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_ORDER_DETAIL:
                    int startPage = 1;
                    loadSubscribeData(startPage);
                    break;
                default:
                    break;
            }
        }
    }
}
