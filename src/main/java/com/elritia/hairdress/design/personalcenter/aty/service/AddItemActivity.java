/*
 * A screen that lets the user pick service items from a paged list loaded from a shop-service
 * endpoint and submit the chosen ones. Creation fills the list by calling loadAddItems with page
 * 1; pull-to-refresh and the error image reload page 1, while load-more requests the page after
 * the field start. Each row's checkbox writes its state into the OrderChargeItem held in the
 * shared itemList, and addItemData later scans that list for checked entries to post their ids. A
 * successful submit sets RESULT_OK and closes the screen.
 */
package com.elritia.hairdress.design.personalcenter.aty.service;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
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
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加项目
 */
public class AddItemActivity extends BasicActivity implements View.OnClickListener, XRefreshLayout.OnRefreshListener {
    private RecyclerView recycler_items;
    /**
     * Backing list shared by reference with itemAdapter; the callbacks clear and append to it in
     * place, then call notifyDataSetChanged, so it must never be reassigned after setData.
     */
    private List<OrderChargeItem>itemList;
    private CommonRecyclerSimpleTypeAdapter itemAdapter;
    private XRefreshLayout xRefreshLayout;
    private ImageView img_loadError;
    private View rel_content;
    /**
     * Number of the last page treated as loaded; onLoadMore asks for start+1, and only a full page
     * of 10 in load-more mode advances it (e.g. start=1, a full page arrives, start becomes 2).
     */
    private int start=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        // On API 21 and above the toolbar's top padding is set to the status bar height; older
        // versions keep the layout padding unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View toolbar = findViewById(R.id.main＿toolbar);
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }
        // Order matters: views must be found before listeners are attached, and the list and
        // adapter must exist before the first load, whose callback writes into itemList.
        initView();
        setListener();
        setData();
        loadAddItems(1);
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("添加项目");
        recycler_items = (RecyclerView) findViewById(R.id.recycler_items);
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);
        img_loadError = (ImageView) findViewById(R.id.img_loadError);
        rel_content = findViewById(R.id.rel_content);
    }

    private void setListener(){
        findViewById(R.id.tv_addItemSure).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        xRefreshLayout.setOnRefreshListener(this);
        img_loadError.setOnClickListener(this);
    }

    @Override
    public void setData() {
        itemList=new ArrayList<>();
        // Each row shows name, price and a checkbox bound to one OrderChargeItem; rows are
        // recycled, so every field is reset on each bind.
        itemAdapter=new CommonRecyclerSimpleTypeAdapter<OrderChargeItem>(this,itemList,R.layout.item_additem) {
            @Override
            public void onBindData(final OrderChargeItem model, final CommonRecyclerViewHolder holder, int position) {
                TextView tv_money= (TextView) holder.getSubView(R.id.tv_money);
                TextView tv_itemName= (TextView) holder.getSubView(R.id.tv_itemName);
                final CheckBox cb_check= (CheckBox) holder.getSubView(R.id.cb_check);
                // A checked value of 0 means unselected; any other value is shown as selected.
                int checked = model.getChecked();
                String name = model.getName();
                String price = model.getPrice();
                if (!TextUtils.isEmpty(name)){
                    tv_itemName.setText(name);
                }
                // A missing or empty price is shown as zero with two decimals instead of leaving a
                // recycled row's old amount.
                if (!TextUtils.isEmpty(price)){
                    tv_money.setText(String.format("¥ %s",price));
                }else {
                    tv_money.setText(String.format("¥ %.2f",0.0));
                }
                // Clearing the listener before setChecked keeps the old listener from firing and
                // writing the new row's state into the previous model.
                cb_check.setOnCheckedChangeListener(null);//复用的行先去掉上一项的监听
                if (checked==0){
                    cb_check.setChecked(false);
                }else {
                    cb_check.setChecked(true);
                }
                // The selection is written back into the model, not kept in the view, so it
                // survives scrolling and is what addItemData reads.
                cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            model.setChecked(1);
                        }else {
                            model.setChecked(0);
                        }
                    }
                });
            }
        };
        recycler_items.setLayoutManager(new LinearLayoutManager(this));
        recycler_items.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_1), getResources().getColor(R.color.col_aty_bg)));
        recycler_items.setAdapter(itemAdapter);
    }

    /**
     * The parameter start is only the page sent to the server; the field of the same name is
     * updated separately inside onResponse.
     */
    private void loadAddItems(final int start){
        showProgressDialog("加载中...", true);
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url("https://api.salon.example/v1/server/shopservice?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("page", start + "").addParams("pagesize", "10").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                // An unknown-host failure passes a different mode value to setViewShow than other
                // failures; in load-more mode the error view is skipped so already loaded rows
                // stay visible.
                if (e instanceof UnknownHostException) {
                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                        ViewShowTools.setViewShow(false, 2, img_loadError, rel_content);
                    }
                } else {
                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                        ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                    }
                }
                // The refresh indicator is stopped on every error path so the layout does not stay
                // in its loading state.
                xRefreshLayout.completeRefresh();
                HttpUtils.onErrorString(AddItemActivity.this, e);
            }
            @Override
            public void onResponse(String response, int id, int httpStatus) {
                // Only status 200 is parsed; any other status shows the message ErrorCode maps for
                // it.
                if (httpStatus == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.optBoolean("success");
                        // The body's success flag decides between the data path and the failure
                        // path, and a success shows the content view.
                        if (success) {
                            ViewShowTools.setViewShow(true, 0, img_loadError, rel_content);
                            JSONObject obj = object.optJSONObject("data");
                            if (obj != null) {
                                int code = obj.optInt("code");
                                if (code == 0) {
                                    final JSONArray data = obj.optJSONArray("data");
                                    if (data != null) {
                                        int length = data.length();
                                        // A page of exactly 10 matches pagesize, so more may
                                        // follow: load-more advances start, a refresh resets it to
                                        // 1 and clears old rows, and load-more stays enabled.
                                        if (length==10){
                                            if (xRefreshLayout.getCurrentMode()==XRefreshLayout.PULL_FROM_END){
                                                AddItemActivity.this.start++;
                                            }else {
                                                AddItemActivity.this.start=1;
                                                itemList.clear();
                                            }
                                            xRefreshLayout.completeRefresh();
                                            xRefreshLayout.setLoadMore(true);
                                        } else if (length==0){
                                            if (xRefreshLayout.getCurrentMode()==XRefreshLayout.PULL_FROM_END){
                                                ToastUtils.showToast(AddItemActivity.this, "无更多数据可加载！！");
                                            }else {
                                                itemList.clear();
                                                ToastUtils.showToast(AddItemActivity.this,"暂无服务项目！！");
                                            }
                                            xRefreshLayout.completeRefresh();
                                            xRefreshLayout.setLoadMore(false);
                                        }else {
                                            if (xRefreshLayout.getCurrentMode()!=XRefreshLayout.PULL_FROM_END){
                                                itemList.clear();
                                            }
                                            xRefreshLayout.completeRefresh();
                                            xRefreshLayout.setLoadMore(false);
                                        }
                                        // Rows are appended after the branch above has decided
                                        // whether to clear, so a refresh replaces the list and
                                        // load-more extends it.
                                        for (int i = 0; i < length; i++) {
                                            JSONObject jsonObject = data.optJSONObject(i);
                                            OrderChargeItem orderChargeItem = JSONToClassUtils.toTransformOrderChargeItem(jsonObject);
                                            itemList.add(orderChargeItem);
                                        }
                                        itemAdapter.notifyDataSetChanged();
                                    }else {
                                        ToastUtils.showToast(AddItemActivity.this,"暂无服务项目！！");
                                        xRefreshLayout.completeRefresh();
                                        xRefreshLayout.setLoadMore(false);
                                    }
                                } else {
                                    xRefreshLayout.completeRefresh();
                                    ToastUtils.showToast(AddItemActivity.this, obj.optString("message"));
                                }
                            }
                        } else {
                            // On a failure body, the nested data object decides the message, and a
                            // missing object falls back to a generic failure toast.
                            JSONObject failObj = object.optJSONObject("data");
                            if (failObj != null) {
                                // A nested status of 401 shows the base class's timeout dialog
                                // instead of a toast.
                                if (failObj.optInt("status")== 401) {
                                    showTimeOutDialog();
                                } else {
                                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                                    }
                                    ToastUtils.showToast(AddItemActivity.this, failObj.optString("message"));
                                }
                            } else {
                                if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                    ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                                }
                                ToastUtils.showToast(AddItemActivity.this, "数据加载失败");
                            }
                            xRefreshLayout.completeRefresh();
                        }
                    } catch (JSONException e) {
                        xRefreshLayout.completeRefresh();
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    // The error view is only shown for a refresh or the first load, never during
                    // load-more.
                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                        ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                    }
                    xRefreshLayout.completeRefresh();
                    ToastUtils.showToast(AddItemActivity.this, ErrorCode.getCodeResult(httpStatus));
                }
                // Runs after every branch of onResponse, so the progress dialog is dismissed even
                // when an inner path already did so.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the error image retries from page 1, the same as a pull-to-refresh.
        switch (v.getId()){
            case R.id.tv_addItemSure:
                addItemData();
                break;
            case R.id.img_loadError:
                loadAddItems(1);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Builds a comma-separated string of ids for every checked item in list order, e.g. checked
     * ids 3 and 7 give "3,7", and posts it as the ids parameter.
     */
    private void addItemData() {
        StringBuilder stringBuilder=new StringBuilder();
        for (int i=0;i<itemList.size();i++){
            OrderChargeItem orderChargeItem = itemList.get(i);
            int checked = orderChargeItem.getChecked();
            if (1==checked){
                // A comma is added only once the builder already holds an id, so the first id has
                // no leading separator.
                if (!TextUtils.isEmpty(stringBuilder.toString())){
                    stringBuilder.append(",");
                }
                stringBuilder.append(orderChargeItem.getId());
            }
        }
        // With nothing checked no request is sent and the user is asked to select an item.
        if (TextUtils.isEmpty(stringBuilder.toString())){
            ToastUtils.showToast(this,"请选择要添加的项目");
        }else {
            showProgressDialog("添加中...", true);
            OkHttpUtils.getInstance();
            OkHttpUtils.post().url("https://api.salon.example/v1/server/addproject?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                    .addParams("ids", stringBuilder.toString()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissProgressDialog();
                    Log.d("debug",e.toString());
                    HttpUtils.onErrorString(AddItemActivity.this, e);
                }

                @Override
                public void onResponse(String response, int id, int httpStatus) {
                    // Only status 200 is parsed; other statuses show the mapped error text and
                    // leave the screen open.
                    if (httpStatus == 200) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object!=null){
                                boolean success = object.optBoolean("success");
                                if (success) {
                                    JSONObject obj = object.optJSONObject("data");
                                    if (obj != null) {
                                        int code = obj.optInt("code");
                                        if (code == 0) {
                                            ToastUtils.showToast(AddItemActivity.this, "添加成功");
                                            // RESULT_OK tells the calling screen that items were
                                            // added before this one closes.
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        } else {
                                            ToastUtils.showToast(AddItemActivity.this, obj.optString("message"));
                                        }
                                    }
                                } else {
                                    // On a failure body, a nested status of 401 shows the timeout
                                    // dialog; otherwise the server message or a generic failure
                                    // text is shown.
                                    JSONObject failObj = object.optJSONObject("data");
                                    if (failObj != null) {
                                        if (failObj.optInt("status") == 401) {
                                            showTimeOutDialog();
                                        } else {
                                            ToastUtils.showToast(AddItemActivity.this, failObj.optString("message"));
                                        }
                                    } else {
                                        ToastUtils.showToast(AddItemActivity.this, "添加项目失败");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(AddItemActivity.this, ErrorCode.getCodeResult(httpStatus));
                    }
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        loadAddItems(1);
    }

    @Override
    public void onLoadMore() {
        loadAddItems(start+1);
    }
}
