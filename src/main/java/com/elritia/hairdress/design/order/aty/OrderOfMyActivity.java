/*
 * Shows the signed-in user's orders in a RecyclerView, filtered by the status code held in
 * options, and lets the user act on single orders. onCreate reads options from the launching
 * intent, checks the matching radio button, builds the adapter over orderList and then wires the
 * listeners. loadOrderData posts the page, a page size of ten, options and the stored token, then
 * merges the JSON result into orderList: a pull from the end appends, and any other mode replaces
 * the list. A filter change, a pull-to-refresh, onResume and a RESULT_OK return from the detail or
 * evaluation screen each reload page 1, while load-more asks for page start + 1. A row's action
 * button opens the evaluation screen or a confirm dialog that leads to acceptOrNoticeOrder, and
 * onStop cancels any timers held in leftTimeMap.
 */
package com.elritia.hairdress.design.order.aty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.custom.CountDownUtil;
import com.elritia.hairdress.design.order.divider.DividerDecoration;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.elritia.hairdress.design.order.model.SubscribeAndOrderModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back image and as the refresh and load-more listener of
 * xRefreshLayout; setListener registers both roles.
 */
public class OrderOfMyActivity extends BasicActivity implements View.OnClickListener,XRefreshLayout.OnRefreshListener {
    private XRefreshLayout xRefreshLayout;
    private ListView lv_list;
    private RadioGroup rg_list;
    private RadioButton rb_all;
    private RadioButton rb_yj;
    private RadioButton rb_djs;
    private RadioButton rb_dpj;
    private RadioButton rb_ywc;
    private RadioButton rb_ysx;
    private RadioButton rb_dj;
    /**
     * Created once in setDataAdapter over orderList, so every change to orderList has to be
     * followed by adapter.notifyDataSetChanged() before the rows update.
     */
    private CommonRecyclerSimpleTypeAdapter adapter;
    private RecyclerView recycler_list;
    /**
     * 当前筛选的订单状态
     */
    private int options;
    /**
     * Status filter values. The same numbers go out as the options request parameter and are
     * compared with each model's getState() when rows are bound. QB (0) is also the value used
     * when the intent carries no options extra.
     */
    private static final int QB = 0;
    private static final int YJ = 20;
    private static final int DJS = 30;//待结算
    private static final int DPJ = 80;
    private static final int YWC = 90;
    private static final int YSX = 99;
    /**
     * Request codes passed to startActivityForResult. onActivityResult reloads page 1 for either
     * code, but only when the result is RESULT_OK.
     */
    private static final int REQUEST_DETAIL = 1;
    private static final int REQUEST_RESULT = 100;

    /**
     * Backing list that the adapter also holds. It is assigned only in setData and afterwards
     * changed in place (clear, add, remove), so the adapter keeps seeing the same instance.
     */
    private List<SubscribeAndOrderModel> orderList;
    /**
     * Countdown timers keyed by view. cancelAllTimers cancels every value and empties the map.
     */
    private HashMap<View, CountDownUtil> leftTimeMap = new HashMap<>();

    /**
     * Page number of the last full page merged into orderList, and onLoadMore requests start + 1.
     * It is reset to 1 when a full page arrives in a non-load-more mode.
     */
    private int start = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_of_my);
        // From API 21 on, the toolbar gets top padding equal to the status bar height, so its
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusHeight, 0, 0);
        }
        // Order matters here. options must be read before setData checks the matching radio
        // button, and setListener comes last so that setChecked in setData does not fire
        // onCheckedChanged and start a second load.
        getIntentData();
        initView();
        setData();
        setListener();
    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra gives 0, which is QB, the unfiltered list.
        options = intent.getIntExtra("options", 0);
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的订单");
        findViewById(R.id.img_horm).setVisibility(View.GONE);

        rg_list = (RadioGroup) findViewById(R.id.rg_list);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_yj = (RadioButton) findViewById(R.id.rb_yj);
        rb_djs = (RadioButton) findViewById(R.id.rb_djs);
        rb_dpj = (RadioButton) findViewById(R.id.rb_dpj);
        rb_ywc = (RadioButton) findViewById(R.id.rb_ywc);
        rb_ysx = (RadioButton) findViewById(R.id.rb_ysx);
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);
        recycler_list = (RecyclerView) findViewById(R.id.recycler_list);

    }

    @Override
    public void setData() {

        // Checks the radio button for the current filter. An options value that matches none of
        // the codes checks rb_all, but options itself is left as it was.
        if (options == QB) {
            rb_all.setChecked(true);
        } else if (YJ == options) {
            rb_yj.setChecked(true);
        } else if (DJS == options) {
            rb_djs.setChecked(true);
        } else if (DPJ == options) {
            rb_dpj.setChecked(true);
        } else if (YWC == options) {
            rb_ywc.setChecked(true);
        } else if (YSX == options) {
            rb_ysx.setChecked(true);
        } else {
            rb_all.setChecked(true);
        }

        // The list has to exist before setDataAdapter hands it to the adapter.
        orderList = new ArrayList<>();
        setDataAdapter();

        loadOrderData(1);

    }

    /**
     * Loads one page for the current options filter. What happens to orderList depends on
     * xRefreshLayout.getCurrentMode(): PULL_FROM_END appends the page, and any other mode clears
     * the list first. Load-more stays enabled only after a full page of ten.
     */
    private void loadOrderData(final int page) {
        String url = "https://api.example/v1/order/orderinfo?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        // Each callback path ends by dismissing this progress dialog.
        showProgressDialog("加载中...", true);
        OkHttpUtils.post()
                .url(url).addParams("page", page + "")
                .addParams("pagesize", "10")
                .addParams("options", options + "")

                .build().execute(new StringCallback() {
            // Stops the refresh indicator so the layout can accept the next pull, then lets
            // HttpUtils report the exception.
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                xRefreshLayout.completeRefresh();
                HttpUtils.onErrorString(OrderOfMyActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                // Only HTTP 200 is parsed. Any other status is shown as the text ErrorCode maps it
                // to.
                if (statusCode == 200) {
                    Log.e("+-+-+-+-", "" + response);
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject object = new JSONObject(response);
                            // Expected shape: a top-level success flag and a data object holding
                            // code. A code of 0 carries a nested data array of orders.
                            boolean success = object.optBoolean("success");
                            if (success) {
                                JSONObject obj = object.optJSONObject("data");
                                int code = obj.optInt("code");
                                if (code == 0) {
                                    JSONArray data = obj.optJSONArray("data");
                                    if (data != null) {
                                        int length = data.length();
                                        // For example, a refresh returns 10 orders, so start
                                        // becomes 1 and the list holds 10. Load-more then asks for
                                        // page 2, and a second full page makes start 2 and the
                                        // list hold 20. The next load-more asks for page 3.
                                        if (length == 10) {
                                            if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                                start++;
                                            } else {
                                                start = 1;
                                                orderList.clear();
                                            }
                                            xRefreshLayout.completeRefresh();
                                            xRefreshLayout.setLoadMore(true);
                                        } else if (length == 0) {
                                            if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                                String notice = getNoMoreNoticeString(options);
                                                ToastUtils.showToast(OrderOfMyActivity.this, notice);
                                            } else {
                                                orderList.clear();
                                                String notice = getNoticeString(options);
                                                ToastUtils.showToast(OrderOfMyActivity.this, notice);
                                            }
                                            xRefreshLayout.completeRefresh();
                                            xRefreshLayout.setLoadMore(false);
                                        } else {
                                            // A short page of 1 to 9 orders is taken as the last
                                            // page. It replaces the list unless it came from
                                            // load-more, and load-more is turned off. start is not
                                            // advanced in this branch.
                                            if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                                orderList.clear();
                                            }
                                            xRefreshLayout.completeRefresh();
                                            xRefreshLayout.setLoadMore(false);
                                        }


                                        // Each JSON order is converted by JSONToClassUtils and
                                        // appended, whether or not the list was cleared above.
                                        for (int i = 0; i < length; i++) {
                                            JSONObject jsonObject = data.optJSONObject(i);

                                            SubscribeAndOrderModel orderModel = JSONToClassUtils.toTransformOrderModel(jsonObject);

                                            orderList.add(orderModel);
                                        }

                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // A missing data array is handled like an empty refresh,
                                        // shown with the notice for the filter, except that
                                        // orderList is not cleared.
                                        String notice = getNoticeString(options);
                                        ToastUtils.showToast(OrderOfMyActivity.this, notice);
                                        xRefreshLayout.completeRefresh();
                                        xRefreshLayout.setLoadMore(false);
                                    }
                                } else {
                                    // A non-zero code leaves orderList untouched and shows the
                                    // server's message.
                                    xRefreshLayout.completeRefresh();
                                    ToastUtils.showToast(OrderOfMyActivity.this, obj.optString("message"));
                                }
                            } else {
                                xRefreshLayout.completeRefresh();
                                JSONObject failObj = object.optJSONObject("data");
                                if (failObj != null) {
                                    // When success is false, status 401 opens showTimeOutDialog.
                                    // Any other status shows the server message, and a missing
                                    // data object shows a generic load-failure text.
                                    if (failObj.optInt("status") == 401) {
                                        showTimeOutDialog();
                                    } else {
                                        ToastUtils.showToast(OrderOfMyActivity.this, failObj.optString("message"));
                                    }
                                } else {
                                    ToastUtils.showToast(OrderOfMyActivity.this, "数据加载失败");
                                }
                            }
                        } else {
                            // An empty response body shows the server_error string resource.
                            xRefreshLayout.completeRefresh();
                            ToastUtils.showToast(OrderOfMyActivity.this, getResources().getString(R.string.server_error));
                        }

                    } catch (JSONException e) {
                        // A malformed body stops the refresh and the dialog and leaves orderList
                        // as it was.
                        xRefreshLayout.completeRefresh();
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    xRefreshLayout.completeRefresh();
                    ToastUtils.showToast(OrderOfMyActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                dismissProgressDialog();
            }

        });
    }


    /**
     * Picks the toast shown when load-more returns no orders. YSX and any unmatched value share
     * the final message.
     */
    private String getNoMoreNoticeString(int options) {
        String mes;
        if (options == QB) {
            mes = "暂无更多订单可加载";
        } else if (YJ == options) {
            mes = "暂无更多已结订单可加载";
        } else if (DJS == options) {
            mes = "暂无更多待结算订单可加载";
        } else if (DPJ == options) {
            mes = "暂无更多待评价订单可加载";
        } else if (YWC == options) {
            mes = "暂无更多已完成订单可加载";
        } else {
            mes = "暂无更多已失效订单可加载";

        }
        return mes;
    }

    /**
     * Picks the toast shown when a refresh finds no orders, matched to the same codes as
     * getNoMoreNoticeString. YSX and any unmatched value again fall through to the last message.
     */
    private String getNoticeString(int options) {
        String mes;
        if (options == QB) {
            mes = "暂无订单";
        } else if (YJ == options) {
            mes = "暂无已接订单";
        } else if (DJS == options) {
            mes = "暂无待结算订单";
        } else if (DPJ == options) {
            mes = "暂无待评价订单";
        } else if (YWC == options) {
            mes = "暂无已完成订单";
        } else {
            mes = "暂无已失效订单";

        }
        return mes;
    }


    /**
     * 设置条目
     */
    private void setDataAdapter() {
        // Binds one order row. Views come from the recycled holder, so every branch below sets
        // visibility and text explicitly to overwrite what the previous order left there.
        adapter = new CommonRecyclerSimpleTypeAdapter<SubscribeAndOrderModel>(this, orderList, R.layout.item_order) {
            @Override
            public void onBindData(final SubscribeAndOrderModel model, CommonRecyclerViewHolder holder, int listPos) {


                LinearLayout linear_project = (LinearLayout) holder.getSubView(R.id.linear_project);
                TextView tv_handler = (TextView) holder.getSubView(R.id.tv_handler);
                TextView tv_type = (TextView) holder.getSubView(R.id.tv_type);
                TextView tv_total = (TextView) holder.getSubView(R.id.tv_total);
                TextView tv_time = (TextView) holder.getSubView(R.id.tv_time);
                TextView tv_remainTime = (TextView) holder.getSubView(R.id.tv_remainTime);


                final View linear_remainTime = holder.getSubView(R.id.linear_remainTime);


                // The amount is shown as returned, prefixed with ¥, and is not reformatted.
                tv_total.setText(String.format("¥%s",model.getAmount()));

                final long appoint_time = model.getAppoint_time();

                // An appoint_time of 0 means no time is set, so the field is cleared. Otherwise
                // the string from Tools.getStrTime is shown without its first five characters.
                if (0 != appoint_time) {
                    String strTime = Tools.getStrTime(appoint_time);
                    tv_time.setText(strTime.substring(5));
                } else {
                    tv_time.setText("");
                }
                final int state = model.getState();

                // The state decides both the status label and whether the action button is shown.
                // YJ, DJS and DPJ get a button with its own text. YWC, YSX and unknown states hide
                // it.
                if (YJ == state) {
                    tv_handler.setText(getResources().getString(R.string.order_finish));
                    tv_type.setText(getResources().getString(R.string.yj));
                    tv_handler.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the remaining-time row's space in the
                    // layout.
                    linear_remainTime.setVisibility(View.INVISIBLE);
                } else if (DJS == state) {
                    tv_handler.setText(getResources().getString(R.string.notice_clear));
                    tv_type.setText(getResources().getString(R.string.djs));
                    tv_handler.setVisibility(View.VISIBLE);
                    linear_remainTime.setVisibility(View.INVISIBLE);
                } else if (DPJ == state) {
                    tv_handler.setText(getResources().getString(R.string.pj));
                    tv_type.setText(getResources().getString(R.string.dpj));
                    tv_handler.setVisibility(View.VISIBLE);
                    linear_remainTime.setVisibility(View.INVISIBLE);
                } else if (YWC == state) {
                    tv_type.setText(getResources().getString(R.string.ywc));
                    tv_handler.setVisibility(View.GONE);
                    linear_remainTime.setVisibility(View.INVISIBLE);
                } else if (YSX == state) {
                    tv_type.setText(getResources().getString(R.string.ysx));
                    tv_handler.setVisibility(View.GONE);
                    linear_remainTime.setVisibility(View.INVISIBLE);
                } else {
                    tv_type.setText(getResources().getString(R.string.wz));
                    tv_handler.setVisibility(View.GONE);
                    linear_remainTime.setVisibility(View.INVISIBLE);
                }


                ArrayList<OrderChargeItem> itemList = model.getItems();

                // Clearing first is needed because the holder is reused. Without it, charge lines
                // from earlier orders would pile up under this one.
                linear_project.removeAllViews();
                if (itemList != null && itemList.size() != 0) {


                    for (int i = 0; i < itemList.size(); i++) {
                        final OrderChargeItem chargeItem = itemList.get(i);
                        // Each charge item gets its own inflated item_charge view. It is inflated
                        // with no parent and then added to linear_project.
                        View inflate = LayoutInflater.from(OrderOfMyActivity.this).inflate(R.layout.item_charge, null);

                        TextView tv_itemName = (TextView) inflate.findViewById(R.id.tv_itemName);
                        TextView tv_itemPrice = (TextView) inflate.findViewById(R.id.tv_itemPrice);

                        tv_itemName.setText(chargeItem.getName());

                        String price = chargeItem.getPrice();
                        // An empty or null price is shown as ¥0.00 instead of a bare ¥.
                        if (!TextUtils.isEmpty(price)) {
                            tv_itemPrice.setText(String.format("¥%s",price));
                        } else {
                            tv_itemPrice.setText("¥0.00");
                        }

                        linear_project.addView(inflate);
                    }

                }

                // The listener is set again on every bind so that it holds this row's model and
                // state. A DPJ row opens the evaluation screen, and a DJS or YJ row opens the
                // confirm dialog.
                tv_handler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DPJ == state) {
                            Intent intent = new Intent(OrderOfMyActivity.this, EvaluateActivity.class);
                            intent.putExtra("customerId", model.getCutomerid());
                            intent.putExtra("orderId", model.getId());
                            intent.putExtra("iconPath", model.getPortrait());
                            intent.putExtra("name", model.getName());
                            intent.putExtra("phoneNo", model.getTel());
                            // Uses REQUEST_RESULT, so an OK result from the evaluation screen
                            // reloads page 1.
                            startActivityForResult(intent,REQUEST_RESULT);
                        } else if (DJS == state || YJ == state) {
                            showNoticeDialog(model);

                        }
                    }
                });


            }
        };
        // position indexes orderList directly, which matches the rows because the adapter was
        // built over this same list.
        adapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, CommonRecyclerViewHolder holder, int position) {
                SubscribeAndOrderModel orderModel = orderList.get(position);
                Intent intent = new Intent(OrderOfMyActivity.this, OrderDetailActivity.class);
                intent.putExtra("numid", orderModel.getId());
                intent.putExtra("state", orderModel.getState());
                startActivityForResult(intent,REQUEST_DETAIL);
            }
        });
        // Vertical linear layout with a DividerDecoration coloured by col_aty_bg between rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);//线性布点
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recycler_list.setLayoutManager(layoutManager);
        recycler_list.addItemDecoration(new DividerDecoration(this, 0, getResources().getColor(R.color.col_aty_bg), false));
        recycler_list.setAdapter(adapter);

    }

    /**
     * 显示点击次订单的对话框
     */
    private void showNoticeDialog(final SubscribeAndOrderModel model) {

        // Builds the dialog texts from the order state. YJ gets a title and a message with the
        // total amount. DJS gets only the clearing notice, so its title stays null.
        int state = model.getState();
        String title = null;
        String message = null;
        String sureStr = null;
        String cancelStr = null;
        if (YJ == state) {
            title = getResources().getString(R.string.service_finish);
            message = getResources().getString(R.string.total_money)+"¥ " + model.getAmount();
            sureStr = getResources().getString(R.string.sure);
            cancelStr = getResources().getString(R.string.cancel);
        } else if (DJS == state) {
            message = getResources().getString(R.string.notice_clearing_order);
            sureStr = getResources().getString(R.string.sure);
            cancelStr = getResources().getString(R.string.cancel);

        }

        // OK sends the state change through acceptOrNoticeOrder and then closes the dialog, while
        // cancel only closes it.
        DialogUtils.showAlertDialog(this, title, message, sureStr, cancelStr, new DialogUtils.ClickCallBack() {
            @Override
            public void okClick(Dialog dialog) {
                acceptOrNoticeOrder(model);
                dialog.dismiss();
            }

            @Override
            public void cancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 完成订单或者提醒
     */
    private void acceptOrNoticeOrder(final SubscribeAndOrderModel model) {
        // Posts a state change for one order. The server option is chosen from the order's current
        // state, and the toast text and whether the row is removed depend on that same state.
        showProgressDialog("处理中...", true);
        String url = "https://api.example/v1/order/orderstate?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        final int state = model.getState();
        String option = null;
        // DJS sends option "2" and YJ sends option "3". The only caller is the confirm dialog,
        // which showNoticeDialog builds for DJS and YJ rows.
        if (DJS == state) {
            option = "2";
        } else if (YJ == state) {
            option = "3";
        }

        OkHttpUtils.getInstance();
        // Sends the option and the order id, with the token in the query as in loadOrderData.
        OkHttpUtils.post()
                .url(url).addParams("option", option)
                .addParams("orderid", model.getId())

                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                HttpUtils.onErrorString(OrderOfMyActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                if (statusCode == 200) {

                    try {
                        // The response has the same shape as the list call: a success flag and a
                        // data object holding code and, on failure, message.
                        JSONObject object = new JSONObject(response);
                        if (object != null) {
                            boolean success = object.optBoolean("success");
                            if (success) {
                                JSONObject data = object.optJSONObject("data");
                                if (data != null) {
                                    int code = data.optInt("code");
                                    if (code == 0) {

                                        // After a successful YJ change the row is removed from
                                        // orderList and the adapter refreshed. A DJS row stays in
                                        // place and only the success toast is shown.
                                        if (state == YJ || state == DPJ) {

                                            orderList.remove(model);
                                            adapter.notifyDataSetChanged();
                                        }
                                        if (state == YJ) {
                                            ToastUtils.showToast(OrderOfMyActivity.this, "已完成服务");
                                        } else if (state == DPJ) {
                                            ToastUtils.showToast(OrderOfMyActivity.this, "评价成功");
                                        } else if (state == DJS) {
                                            ToastUtils.showToast(OrderOfMyActivity.this, "提醒成功");
                                        }
                                    } else {
                                        // On a non-zero code, YJ shows the server's message and
                                        // DJS shows a fixed failure toast.
                                        if (state == YJ) {
                                            ToastUtils.showToast(OrderOfMyActivity.this, data.optString("message"));
                                        } else if (state == DPJ) {
                                            ToastUtils.showToast(OrderOfMyActivity.this, "评价失败");
                                        } else if (state == DJS) {
                                            ToastUtils.showToast(OrderOfMyActivity.this, "提醒失败");
                                        }
                                    }
                                }
                            } else {
                                // Failure handling matches loadOrderData: status 401 opens the
                                // time-out dialog, otherwise the server message or a generic
                                // failure text is shown.
                                JSONObject failObj = object.optJSONObject("data");
                                if (failObj != null) {
                                    if (failObj.optInt("status") == 401) {
                                        showTimeOutDialog();
                                    } else {
                                        ToastUtils.showToast(OrderOfMyActivity.this, failObj.optString("message"));
                                    }
                                } else {
                                    ToastUtils.showToast(OrderOfMyActivity.this, "处理失败");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed body only closes the progress dialog. No toast is shown and
                        // the list is not touched.
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status is reported through ErrorCode.getCodeResult.
                    ToastUtils.showToast(OrderOfMyActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                // Reached after every non-throwing path, so the "处理中..." dialog is closed whatever
                // the outcome.
                dismissProgressDialog();
            }

        });
    }

    /**
     * Registered only after setData has checked the initial radio button, so that first setChecked
     * does not reach this listener.
     */
    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        xRefreshLayout.setOnRefreshListener(this);
        rg_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {

                if (checkId == R.id.rb_all) {
                    options = QB;

                } else if (checkId == R.id.rb_yj) {
                    options = YJ;
                } else if (checkId == R.id.rb_djs) {
                    options = DJS;
                } else if (checkId == R.id.rb_dpj) {
                    options = DPJ;
                } else if (checkId == R.id.rb_ywc) {
                    options = YWC;
                } else if (checkId == R.id.rb_ysx) {
                    options = YSX;
                }
                // Any filter change updates options and reloads page 1. Because loadOrderData runs
                // in refresh mode here, the new results replace the old list.
                loadOrderData(1);
            }
        });
    }


    /**
     * 取消所有倒计时
     */
    public void cancelAllTimers() {
        // Cancels every timer in leftTimeMap and then empties the map, so it can be called more
        // than once without cancelling the same timer twice.
        Set<Map.Entry<View, CountDownUtil>> entries = leftTimeMap.entrySet();
        Iterator<Map.Entry<View, CountDownUtil>> it = entries.iterator();
        while (it.hasNext()) {
            // Each entry has its own try so that one timer throwing on cancel does not stop the
            // others from being cancelled.
            try {
                Map.Entry<View, CountDownUtil> pairs = it.next();
                CountDownUtil cdt = pairs.getValue();
                cdt.cancel();
            } catch (Exception e) {
            }

        }

        leftTimeMap.clear();
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1, and loadOrderData then replaces the list.
        loadOrderData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last full one merged. With start at 2, this requests page 3.
        loadOrderData(start + 1);
    }

    @Override
    protected void onStop() {
        // Timers are cancelled whenever the screen stops being visible.
        super.onStop();

        //取消所有倒计时
        cancelAllTimers();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads page 1 each time the screen returns to the foreground, which also covers coming
        // back from the detail and evaluation screens.
        loadOrderData(1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. An OK result from either request code
        // reloads page 1.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_DETAIL:
                    loadOrderData(1);
                    break;
                case REQUEST_RESULT:
                    loadOrderData(1);
                    break;
            }
        }
    }
}
