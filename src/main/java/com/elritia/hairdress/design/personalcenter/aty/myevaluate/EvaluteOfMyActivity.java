/*
 * Shows the evaluations returned for the stored user token as a paged, pull-to-refresh
 * RecyclerView, and opens the related order when a row is tapped. onCreate runs initView,
 * setListener and setData in that order, and setData wires the adapter over evaluateList and then
 * fetches page 1. loadMyEvaluateData posts the page request, and its callback either replaces the
 * list (initial load, refresh, retry) or appends to it (load more), tracking the last appended
 * page in start. The refresh layout's current mode picks between those two paths and decides
 * whether a failure swaps the content for the error image.
 */
package com.elritia.hairdress.design.personalcenter.aty.myevaluate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.JSONToClassUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.aty.OrderDetailActivity;
import com.elritia.hairdress.design.order.aty.OrderOfMyActivity;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.order.model.MyEvaluateModel;
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.elritia.hairdress.design.view.CircularImage;
import com.willy.ratingbar.ScaleRatingBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:  我的评价
 */


public class EvaluteOfMyActivity extends BasicActivity implements View.OnClickListener, XRefreshLayout.OnRefreshListener {

    /**
     * Tapping this reruns the page-1 load; it and linear_content are always passed together to
     * ViewShowTools to switch between the error image and the content.
     */
    private ImageView img_loadError;
    private View linear_content;
    /**
     * Backing list of the adapter: created once in setData and afterwards only cleared and
     * appended to, never reassigned, so every notifyDataSetChanged refers to the same instance the
     * adapter was built over.
     */
    private List<MyEvaluateModel> evaluateList;
    private RecyclerView recycler_evaluate;
    private XRefreshLayout xRefreshLayout;
    /**
     * Last page merged into evaluateList. onLoadMore requests start+1, a non-empty load-more reply
     * increments it and a replacing load resets it to 1, so after pages 1 and 2 it is 2 and the
     * next load asks for page 3.
     */
    private int start=1;
    private CommonRecyclerSimpleTypeAdapter evaluateAdapte;
    /**
     * Built in initView before any bind happens; onBindData reuses it for every row's created_at.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evalute_of_my);
        // android 5.0以上为状态栏高度留出标题栏顶部内边距
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }

        // initView must come first because setListener and setData dereference the views it looks
        // up; setData also starts the first network load, so it runs last.
        initView();
        setListener();
        setData();

    }

    @Override
    public void initView() {
        // This fixed pattern is what lets onBindData take characters 5 to 15 and get "MM-dd
        // HH:mm".
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ((TextView)findViewById(R.id.tv_title)).setText("我的评价");
        recycler_evaluate = findViewById(R.id.recycler_evaluate);
        xRefreshLayout = findViewById(R.id.xRefreshLayout);
        img_loadError = findViewById(R.id.img_loadError);
        linear_content = findViewById(R.id.linear_content);
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_gotoEvaluate).setOnClickListener(this);
        img_loadError.setOnClickListener(this);
        xRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void setData() {
        evaluateList = new ArrayList<>();
        // Each bind fills one item_receive_evalute row from the model at that position: avatar,
        // name, phone, rating, time and one sub-row per charged service.
        evaluateAdapte = new CommonRecyclerSimpleTypeAdapter<MyEvaluateModel>(this, evaluateList, R.layout.item_receive_evalute) {
            @Override
            public void onBindData(MyEvaluateModel model, CommonRecyclerViewHolder holder, int position) {
                CircularImage civ_icon = (CircularImage) holder.getSubView(R.id.civ_icon);
                TextView tv_name = (TextView) holder.getSubView(R.id.tv_name);
                TextView tv_phoneNum = (TextView) holder.getSubView(R.id.tv_phoneNum);
                TextView tv_evaluateTime = (TextView) holder.getSubView(R.id.tv_evalateTime);
                ScaleRatingBar srb_my = (ScaleRatingBar) holder.getSubView(R.id.srb_my);

                // An empty or missing grade falls back to a full five-star rating; otherwise the
                // string is parsed as the float rating.
                String grade = model.getGrade();
                if(!TextUtils.isEmpty(grade)){
                    srb_my.setRating(Float.valueOf(grade));
                }else {
                    srb_my.setRating(5);
                }

                GlideApp.with(EvaluteOfMyActivity.this).load(model.getPortrait()).placeholder(R.mipmap.mr_tx).centerCrop().into(civ_icon);
                String time = model.getCreated_at();
                if(!TextUtils.isEmpty(time)){
                    // 时间戳以秒为单位，转为毫秒后格式化
                    String stringDate = dateFormat.format(new Date(Long.valueOf(time)*1000));
                    // substring(5, 16) drops the "yyyy-" prefix and the ":ss" suffix of the
                    // formatted text, leaving "MM-dd HH:mm"; when created_at is empty this view is
                    // not written at all.
                    tv_evaluateTime.setText(stringDate.substring(5, 16));
                }
                tv_name.setText(model.getName());
                tv_phoneNum.setText(model.getTel());

                ArrayList<OrderChargeItem> servername = model.getServername();
                LinearLayout linear_chare = (LinearLayout) holder.getSubView(R.id.linear_charge);
                // Holders are recycled, so charge rows left from a previous model are removed
                // first; without this, each rebind would stack more rows under the old ones.
                linear_chare.removeAllViews();
                if (servername != null && servername.size() != 0) {
                    int count = servername.size();
                    for (int i = 0; i < count; i++) {
                        OrderChargeItem chargeItem = servername.get(i);
                        // One item_charge row is inflated per service entry and filled with that
                        // entry's name and price.
                        View view = LayoutInflater.from(EvaluteOfMyActivity.this).inflate(R.layout.item_charge, null);
                        TextView tv_itemName = (TextView) view.findViewById(R.id.tv_itemName);
                        TextView tv_itemPrice = (TextView) view.findViewById(R.id.tv_itemPrice);
                        tv_itemName.setText(chargeItem.getName());
                        String price = chargeItem.getPrice();
                        // A price gets a ¥ prefix, so "25" is shown as "¥25"; an empty price is
                        // shown as "¥0.00".
                        if(!TextUtils.isEmpty(price)){
                            tv_itemPrice.setText(String.format("¥%s", price));
                        }else {
                            tv_itemPrice.setText("¥0.00");

                        }
                        linear_chare.addView(view);
                    }
                }

            }
        };
        evaluateAdapte.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                // position indexes evaluateList directly, and the order id is handed to
                // OrderDetailActivity under the "numid" key.
                MyEvaluateModel myEvaluateModel = evaluateList.get(position);
                Intent intent = new Intent(EvaluteOfMyActivity.this,OrderDetailActivity.class);
                intent.putExtra("numid",myEvaluateModel.getOrderid());
                startActivity(intent);
            }
        });
        recycler_evaluate.setLayoutManager(new LinearLayoutManager(this));
        recycler_evaluate.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_10)));
        recycler_evaluate.setAdapter(evaluateAdapte);
        // Requests page 1; whether the reply replaces or appends follows the refresh layout's
        // current mode, as for every load.
        loadMyEvaluateData(1);
    }

    /**
     * Loads one page of evaluations: page is 1 for the initial load, refresh and retry, and
     * start+1 for load more. A progress dialog is shown here and dismissed in the callbacks.
     */
    private void loadMyEvaluateData(int page) {
        showProgressDialog("加载中...",true);
        OkHttpUtils.getInstance();
        // The stored token goes into the query string, while page and a fixed page size of 10 go
        // as form parameters; the page size must stay in step with the length == 10 check in
        // onResponse.
        OkHttpUtils.post()
                .url("https://api.example/v1/evaluate/stafftocus?response_code=json&token="+SharepreferenceUserInfo.getString(this, "token"))
                .addParams("page",page+"")
                .addParams("pagesize","10")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                // A host-lookup failure switches to the error view in mode 2 even during load
                // more; other errors switch it in mode 1 only outside load more, so a failed load
                // more keeps the list already shown.
                if(e instanceof UnknownHostException) {
                    ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                }else if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                    ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                }
                xRefreshLayout.completeRefresh();
                HttpUtils.onErrorString(EvaluteOfMyActivity.this,e);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                Log.e("onResponse---------",""+response);
                // Only HTTP 200 bodies are parsed; any other status shows the message ErrorCode
                // maps it to.
                if(statusCode == 200){
                    try {
                        JSONObject object = new JSONObject(response);
                        if(object !=null){
                            // The reply nests an outer success flag, then data.code (0 on
                            // success), then data.data.list holding one object per evaluation.
                            boolean success = object.optBoolean("success");
                            if(success){
                                // The content view is restored as soon as success is true, before
                                // code and list are checked.
                                ViewShowTools.setViewShow(true,0,img_loadError,linear_content);
                                JSONObject obj = object.optJSONObject("data");
                                int code = obj.optInt("code");
                                if(code == 0){
                                    JSONObject data = obj.optJSONObject("data");
                                    if(data !=null){
                                        JSONArray list = data.optJSONArray("list");
                                        if(list !=null && list.length() !=0){
                                            int length = list.length();
                                            // Any mode other than PULL_FROM_END replaces the list
                                            // and resets start; load more keeps the list and
                                            // advances start by one.
                                            if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                                                start=1;
                                                evaluateList.clear();
                                            }else {
                                                start ++;
                                            }
                                            //第一页时刷新成功清空list数据
                                            xRefreshLayout.completeRefresh();
                                            // A full page of 10 means more may exist, so load more
                                            // stays enabled; a short page such as 7 items turns it
                                            // off.
                                            if(length == 10){
                                                xRefreshLayout.setLoadMore(true);
                                            }else {
                                                xRefreshLayout.setLoadMore(false);
                                            }
                                            for(int j=0; j<length; j++){
                                                JSONObject itemObject = list.optJSONObject(j);
                                                // Each array element becomes a model through
                                                // JSONToClassUtils before being appended.
                                                MyEvaluateModel evaluateModel = JSONToClassUtils.toTransformMyEvaluateModel(itemObject);
                                                evaluateList.add(evaluateModel);
                                            }
                                            evaluateAdapte.notifyDataSetChanged();
                                        }else {
                                            // An empty list on a replacing load empties the shown
                                            // list and toasts that there are no evaluations; on
                                            // load more only the nothing-more toast appears.
                                            // Either way load more is turned off.
                                            if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                                                evaluateList.clear();
                                                evaluateAdapte.notifyDataSetChanged();
                                                ToastUtils.showToast(EvaluteOfMyActivity.this,"暂无我的评价");
                                            }else {
                                                ToastUtils.showToast(EvaluteOfMyActivity.this,"无更多我的评价可加载！");
                                            }
                                            xRefreshLayout.completeRefresh();
                                            xRefreshLayout.setLoadMore(false);
                                        }
                                    }
                                }else {
                                    // A non-zero code shows the server's message and, outside load
                                    // more, the error view.
                                    if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                                        ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                    }
                                    xRefreshLayout.completeRefresh();
                                    ToastUtils.showToast(EvaluteOfMyActivity.this,obj.optString("message"));
                                }
                            }else {
                                JSONObject failObj = object.optJSONObject("data");
                                if(failObj !=null){
                                    // A 401 status in the failure data opens the timeout dialog
                                    // instead of showing the error view or a toast.
                                    if(failObj.optInt("status") ==401){
                                        showTimeOutDialog();
                                    }else {
                                        if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                                            ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                        }
                                        ToastUtils.showToast(EvaluteOfMyActivity.this,failObj.optString("message"));
                                    }
                                }else {
                                    if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                                        ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                    }
                                    ToastUtils.showToast(EvaluteOfMyActivity.this,getResources().getString(R.string.load_fail));
                                }
                                xRefreshLayout.completeRefresh();
                            }
                        }else{
                            if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                                ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                            }
                            xRefreshLayout.completeRefresh();
                            ToastUtils.showToast(EvaluteOfMyActivity.this,getResources().getString(R.string.load_fail));
                        }
                        // completeRefresh is repeated here so every parsed path ends the refresh
                        // or load-more indicator.
                        xRefreshLayout.completeRefresh();
                    } catch (JSONException e) {
                        // A body that is not valid JSON ends like a network error: the dialog is
                        // closed, refreshing stops, and the error view is shown outside load more.
                        dismissProgressDialog();
                        xRefreshLayout.completeRefresh();
                        if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                            ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                        }
                        HttpUtils.onErrorString(EvaluteOfMyActivity.this,e);
                        e.printStackTrace();
                    }
                }else {
                    if(xRefreshLayout.getCurrentMode() !=XRefreshLayout.PULL_FROM_END){
                        ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                    }
                    xRefreshLayout.completeRefresh();
                    ToastUtils.showToast(EvaluteOfMyActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                // This dismissal covers every HTTP path through onResponse, including those that
                // did not close the dialog earlier.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_loadError:
                // A retry from the error image always reloads page 1.
                loadMyEvaluateData(1);
                break;
            case R.id.tv_gotoEvaluate:
                Intent intent = new Intent(this,OrderOfMyActivity.class);
                intent.putExtra("options",80);
                startActivity(intent);
                break;
            case R.id.img_back://返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1, and the reply takes the replacing branch, which checks
        // only that the mode is not PULL_FROM_END.
        loadMyEvaluateData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last merged one; start moves only when that reply arrives
        // non-empty, so a failed or empty load more asks for the same page next time.
        loadMyEvaluateData(start+1);
    }
}
