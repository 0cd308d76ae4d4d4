/*
 * Shows the evaluations the current user has received: overall service and skill scores at the top
 * and a paged list of single reviews below. onCreate finds the views, attaches listeners and
 * builds the adapter, then requests page 1. Pull-to-refresh and the error image also request page
 * 1, while load-more requests the page held in start. loadEvaluteData parses each response and
 * either replaces or appends to receiveList, the one list shared by the network callback and the
 * row binder, then notifies evaluteAdapter.
 */
package com.elritia.hairdress.design.personalcenter.aty.receiveevaluate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.elritia.hairdress.design.order.custom.BaseRecyclerView;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.elritia.hairdress.design.order.model.RecEvaluateModel;
import com.elritia.hairdress.design.personalcenter.aty.DisplayImageFullActivity;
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

public class ReceiveEvaluteActivity extends BasicActivity implements View.OnClickListener, XRefreshLayout.OnRefreshListener {

    private RecyclerView recycler_receiveEvaluate;
    /**
     * Backing list of evaluteAdapter, created once in setData and afterwards only cleared or
     * appended to, so the adapter keeps pointing at the same instance.
     */
    private List<RecEvaluateModel> receiveList;
    private CommonRecyclerSimpleTypeAdapter<RecEvaluateModel> evaluteAdapter;
    /**
     * Overall scores for the whole account, filled from the response summary; the row binder
     * declares locals with the same names that shadow these for each review.
     */
    private ScaleRatingBar srb_server, srb_skill;
    private ImageView img_loadError;
    /**
     * Shown in place of img_loadError through ViewShowTools when data is present.
     */
    private View linear_content;
    // next page to request when loading more
    private int start = 1;
    private XRefreshLayout xRefreshLayout;

    /**
     * Order matters: initView fills the view fields that setLitener and setData use, and setData
     * starts the first network load, so the callbacks find every field already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_evalute);
        // On Lollipop and later the toolbar is padded down by the status bar height so its
        // contents sit below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View toolbar = findViewById(R.id.main＿toolbar);
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }
        initView();
        setLitener();
        setData();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收到评价");
        recycler_receiveEvaluate = (RecyclerView) findViewById(R.id.recycler_receiveEvaluate);
        srb_server = (ScaleRatingBar) findViewById(R.id.srb_server);
        srb_skill = (ScaleRatingBar) findViewById(R.id.srb_skill);
        img_loadError = (ImageView) findViewById(R.id.img_loadError);
        linear_content = findViewById(R.id.linear_content);
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);
    }

    /**
     * Registers this activity as the click handler for back and the error image and as the
     * refresh/load-more listener; it needs initView to have run first or xRefreshLayout and
     * img_loadError are still null.
     */
    private void setLitener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        xRefreshLayout.setOnRefreshListener(this);
        img_loadError.setOnClickListener(this);
    }

    @Override
    public void setData() {
        receiveList = new ArrayList<>();
        // Binds one review row from its RecEvaluateModel: date, name, text, two star ratings,
        // portrait, a thumbnail grid and a one-line summary of the charged hairdressing items.
        evaluteAdapter = new CommonRecyclerSimpleTypeAdapter<RecEvaluateModel>(this, receiveList, R.layout.item_evalute) {
            @Override
            public void onBindData(final RecEvaluateModel model, CommonRecyclerViewHolder holder, int pos) {
                CircularImage ci_icon = (CircularImage) holder.getSubView(R.id.ci_icon);
                TextView tv_name = (TextView) holder.getSubView(R.id.tv_name);
                TextView tv_content = (TextView) holder.getSubView(R.id.tv_content);
                ScaleRatingBar srb_server = (ScaleRatingBar) holder.getSubView(R.id.srb_server);
                ScaleRatingBar srb_skill = (ScaleRatingBar) holder.getSubView(R.id.srb_skill);
                TextView tv_charge = (TextView) holder.getSubView(R.id.tv_charge);
                TextView tv_time = (TextView) holder.getSubView(R.id.tv_time);
                // Month-day pattern only, so reviews from different years show the same kind of
                // short date.
                SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日");
                Log.e("=-=-=-=-=",""+model.getCreated_at());
                // created_at is used as milliseconds since the epoch by new Date(long).
                tv_time.setText(sdf.format(new Date(model.getCreated_at())));
                String server_grade = model.getServer_grade();
                String skill_grade = model.getSkill_grade();
                tv_name.setText(model.getName());
                tv_content.setText(model.getContent());
                // An empty or missing grade shows the full 5 stars; a non-empty grade must be
                // numeric text, since Float.valueOf throws on anything else.
                if (!TextUtils.isEmpty(server_grade)) {
                    srb_server.setRating(Float.valueOf(server_grade));
                } else {
                    srb_server.setRating(5);
                }
                if (!TextUtils.isEmpty(skill_grade)) {
                    srb_skill.setRating(Float.valueOf(skill_grade));
                } else {
                    srb_skill.setRating(5);
                }
                // The placeholder image stays while the portrait loads and when no portrait URL is
                // set.
                GlideApp.with(ReceiveEvaluteActivity.this).load(model.getPortrait())
                        .placeholder(R.mipmap.mr_tx).centerCrop().into(ci_icon);
                BaseRecyclerView recycler_img = (BaseRecyclerView) holder.getSubView(R.id.recycler_img);
                ArrayList<String> imgAbbrList = model.getImgAbbrList();
                // Rows with no thumbnails hide the grid; the else branch sets it visible again,
                // which matters because recycled holders may keep a previous row's visibility.
                if (imgAbbrList == null || imgAbbrList.size() == 0) {
                    recycler_img.setVisibility(View.GONE);
                } else {
                    CommonRecyclerSimpleTypeAdapter<String> picAdapter = new CommonRecyclerSimpleTypeAdapter<String>(ReceiveEvaluteActivity.this, imgAbbrList, R.layout.item_evalute_pic) {
                        @Override
                        public void onBindData(String imgUrl, CommonRecyclerViewHolder picHolder, final int position) {
                            ImageView img_pic = (ImageView) picHolder.getSubView(R.id.img_pic);
                            // The tapped thumbnail's index is passed with the full-size list from
                            // getImgfileList, so the full-screen viewer opens on the right picture
                            // only if both lists share the same order.
                            img_pic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ReceiveEvaluteActivity.this, DisplayImageFullActivity.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("photos", model.getImgfileList());
                                    ReceiveEvaluteActivity.this.startActivity(intent);
                                }
                            });

                            GlideApp.with(ReceiveEvaluteActivity.this).load(imgUrl)
                                    .placeholder(R.mipmap.mr_wjz).error(R.mipmap.mr_sb)
                                    .centerCrop().into(img_pic);
                        }
                    };
                    // Thumbnails are laid out four per row; a fifth image starts a second row.
                    recycler_img.setLayoutManager(new GridLayoutManager(ReceiveEvaluteActivity.this, 4));
                    recycler_img.setAdapter(picAdapter);
                    recycler_img.setVisibility(View.VISIBLE);
                }
                // Summarises the charged items: none gives the fallback text, one or two are
                // joined, more than two show only the first name plus the count.
                ArrayList<OrderChargeItem> evaluateChargeList = model.getEvaluateChargeList();
                if (evaluateChargeList != null && evaluateChargeList.size() != 0) {
                    int size = evaluateChargeList.size();
                    // For example three items named A, B and C produce "A等3项", so the line stays
                    // short however many items there are.
                    if (size > 2) {
                        OrderChargeItem orderChargeItem = evaluateChargeList.get(0);
                        String name = orderChargeItem.getName();
                        tv_charge.setText(String.format("%s%s%d%s", name, "等", size, "项"));
                    } else {
                        // With two items A and B the loop puts the separator only before the
                        // second, giving "A、B"; a single item is shown alone.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < size; i++) {
                            OrderChargeItem orderChargeItem = evaluateChargeList.get(i);
                            if (i != 0) {
                                stringBuilder.append("、");
                            }
                            stringBuilder.append(orderChargeItem.getName());
                        }
                        tv_charge.setText(stringBuilder.toString());
                    }
                } else {
                    tv_charge.setText("无美发项目");
                }
            }
        };
        // Adds a fixed gap from the diver_10 dimension between review rows.
        recycler_receiveEvaluate.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_10)));
        recycler_receiveEvaluate.setLayoutManager(new LinearLayoutManager(this));
        recycler_receiveEvaluate.setAdapter(evaluteAdapter);
        // First load always asks for page 1; start keeps its initial value of 1 until a full page
        // arrives.
        loadEvaluteData(1);
    }

    @Override
    public void onClick(View v) {
        // Tapping the error image retries from page 1, the same as a pull-to-refresh.
        switch (v.getId()) {
            case R.id.img_loadError://加载失败后重新加载
                loadEvaluteData(1);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1; onResponse then clears receiveList and resets start
        // because the mode is not pull-from-end.
        loadEvaluteData(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page number kept in start, which onResponse raises by one only after a full
        // page of 10, so each load-more asks for the next unread page.
        loadEvaluteData(start);
    }


    /**
     * Posts the page request and handles every outcome in the callback; most branches call
     * completeRefresh so the refresh or load-more indicator stops, and the progress dialog shown
     * here is dismissed in both onError and onResponse.
     */
    private void loadEvaluteData(final int page) {
        showProgressDialog("加载中...", true);
        // The stored token goes in the query string while page and a fixed page size of 10 go as
        // form parameters; the size must match the length check in onResponse.
        OkHttpUtils.post().url("https://api.example/v1/evaluate/myevaluate?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("page", page + "")
                .addParams("pagesize", "10")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                // An UnknownHostException selects a different ViewShowTools state from other
                // exceptions; the mode check keeps a failed load-more from switching the screen at
                // that point.
                if (e instanceof UnknownHostException) {
                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                        ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                    }
                } else {
                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                        ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                    }
                }
                HttpUtils.onErrorString(ReceiveEvaluteActivity.this, e);
                xRefreshLayout.completeRefresh();
                ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                // Only HTTP 200 is parsed as JSON; any other status falls to the ErrorCode message
                // at the end.
                if (statusCode == 200) {
                    Log.e("-----=======", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The body nests twice: top-level success, then data.code == 0, then
                        // data.data holding the scores and the comment array.
                        boolean success = object.optBoolean("success");
                        if (success) {
                            JSONObject obj = object.optJSONObject("data");
                            int code = obj.optInt("code");
                            if (code == 0) {
                                JSONObject jsonObject = obj.optJSONObject("data");
                                if (jsonObject != null && !"[]".equals(jsonObject) && !"".equals(jsonObject)) {
                                    // A score of zero is shown as 5 stars, the same default the
                                    // rows use for empty grades.
                                    double serverscore = jsonObject.optDouble("serverscore");
                                    if (0 != serverscore) {
                                        srb_server.setRating((float) serverscore);
                                    } else {
                                        srb_server.setRating(5);
                                    }
                                    double skillscore = jsonObject.optDouble("skillscore");
                                    if (0 != skillscore) {
                                        srb_skill.setRating((float) skillscore);
                                    } else {
                                        srb_skill.setRating(5);
                                    }
                                    JSONArray data = jsonObject.optJSONArray("comment");
                                    // A non-empty comment array means there is data to show, so
                                    // the content view is switched on before the list is updated.
                                    if (data != null && data.length() != 0) {
                                        ViewShowTools.setViewShow(true, 0, img_loadError, linear_content);
                                        int length = data.length();
                                        // Any mode other than pull-from-end (initial load,
                                        // refresh, retry) replaces the list and resets start to 1;
                                        // a load-more keeps existing rows and appends.
                                        if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                            receiveList.clear();
                                            start = 1;
                                        }
                                        xRefreshLayout.completeRefresh();
                                        for (int j = 0; j < length; j++) {
                                            JSONObject itemObject = data.optJSONObject(j);
                                            RecEvaluateModel evaluateModel = JSONToClassUtils.toTransformEvaluateModel(itemObject);
                                            receiveList.add(evaluateModel);
                                        }
                                        // A full page may mean more remain: for example page 1
                                        // with 10 items sets start to 2 and enables load-more, and
                                        // a later page with 4 items disables load-more and leaves
                                        // start unchanged.
                                        if (length == 10) {
                                            start++;
                                            xRefreshLayout.setLoadMore(true);
                                        } else {
                                            xRefreshLayout.setLoadMore(false);
                                        }
                                        evaluteAdapter.notifyDataSetChanged();
                                    } else {
                                        // An empty array during load-more only tells the user
                                        // nothing more is left and keeps the list; otherwise the
                                        // empty state is shown and the list and start are reset.
                                        if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                            ToastUtils.showToast(ReceiveEvaluteActivity.this, "无更多评价可加载！！");
                                        } else {
                                            ViewShowTools.setViewShow(true, 3, img_loadError, linear_content);
                                            receiveList.clear();
                                            start = 1;
                                        }
                                        xRefreshLayout.completeRefresh();
                                        xRefreshLayout.setLoadMore(false);
                                    }
                                } else {
                                    xRefreshLayout.completeRefresh();
                                    // Without a data object, start == 1 means no page beyond the
                                    // first has loaded yet, so the empty state is shown; otherwise
                                    // only a toast appears.
                                    if (start == 1) {
                                        ViewShowTools.setViewShow(true, 3, img_loadError, linear_content);
                                    } else {
                                        ToastUtils.showToast(ReceiveEvaluteActivity.this, "无更多评价可加载！！");
                                    }
                                }
                            } else {
                                // A non-zero business code shows the server's message; the error
                                // view is switched on only outside load-more so loaded rows stay
                                // visible.
                                if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                    ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                }
                                xRefreshLayout.completeRefresh();
                                ToastUtils.showToast(ReceiveEvaluteActivity.this, obj.optString("message"));
                            }
                        } else {
                            JSONObject failObj = object.optJSONObject("data");
                            if (failObj != null) {
                                int status = failObj.optInt("status");
                                // Status 401 in the failure object calls showTimeOutDialog instead
                                // of the error view; other statuses show the server message.
                                if (status == 401) {
                                    showTimeOutDialog();
                                } else {
                                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                    }
                                    ToastUtils.showToast(ReceiveEvaluteActivity.this, failObj.optString("message"));
                                }
                            } else {
                                if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                    ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                }
                                ToastUtils.showToast(ReceiveEvaluteActivity.this, "数据加载失败");
                            }
                            xRefreshLayout.completeRefresh();
                        }
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        xRefreshLayout.completeRefresh();
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 responses use ErrorCode to turn the status into a message, with the
                    // same rule of keeping the list during load-more.
                    if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                        ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                    }
                    xRefreshLayout.completeRefresh();
                    ToastUtils.showToast(ReceiveEvaluteActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                // Runs after every branch of onResponse, including the JSONException path, which
                // has already dismissed the dialog once.
                dismissProgressDialog();
            }
        });
    }
}
