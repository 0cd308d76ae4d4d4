/*
 * Shows the signed-in staff member's works in a two-column grid, with pull-to-refresh, paged
 * loading, an edit mode for deleting works, and a button that opens the publish screen.
 * loadProductData posts a page request and fills two index-aligned lists: worksList, which drives
 * the adapter, and photosList, the image URLs handed to the full-screen viewer. In edit mode,
 * tapping a delete icon removes the item from both lists at once and queues it in delList. The
 * queued ids go to the server in delProduct only when the right toolbar button is pressed again.
 * Any refresh, retry or return from a successful publish reloads page 1 and clears all three
 * lists.
 */
package com.elritia.hairdress.design.personalcenter.aty.product;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xrefreshlayout.XRefreshLayout;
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
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.personalcenter.aty.DisplayImageFullActivity;
import com.elritia.hairdress.design.personalcenter.model.ProductModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品管理页面
 */
public class ProductManageActivity extends BasicActivity implements View.OnClickListener, XRefreshLayout.OnRefreshListener {

    /**
     * Request code for the publish screen; onActivityResult reloads page 1 only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_PUBLISH_WORK = 20;
    private TextView tv_title, tv_right;
    private ImageView img_loadError;
    private View linear_content, tv_publish;
    private RecyclerView recycler_productManage;
    /**
     * Highest page number merged into the list so far; onLoadMore asks for start + 1, and a
     * first-page load resets it to 1.
     */
    private int start = 1;
    private ArrayList<ProductModel> worksList;
    /**
     * Cover URLs kept at the same indexes as worksList, so an adapter position also indexes this
     * list when the viewer opens.
     */
    private ArrayList<String> photosList;
    /**
     * Works removed locally in edit mode but not yet deleted on the server; emptied on a
     * first-page load or after a successful delete.
     */
    private ArrayList<ProductModel> delList;
    private CommonRecyclerSimpleTypeAdapter workAdapter;
    /**
     * When true, every item shows its delete icon, the publish button is hidden, and the right
     * button reads as a confirm.
     */
    private boolean isEdit = false;
    private XRefreshLayout xRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage);

        // On API 21 and above the toolbar is padded down by the status bar height.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        // Order matters: initView finds the views that setListener attaches to, and setData builds
        // the adapter on recycler_productManage.
        initView();
        setListener();
        setData();
    }

    @Override
    public void setData() {
        worksList = new ArrayList<>();
        photosList = new ArrayList<>();
        delList = new ArrayList<>();
        setDataAdapter();
        loadProductData(1);
    }

    /**
     * 获取作品数据
     */
    private void loadProductData(final int page) {
        // Posts one page of 10 works. Whether the page replaces the list or is appended depends on
        // the refresh layout's current mode: PULL_FROM_END means load-more, any other mode means a
        // first-page load.
        showProgressDialog("加载中...", true);
        OkHttpUtils.getInstance();
        OkHttpUtils.post()
                .url("https://dapi.salon.example/v1/work/staffworks?" + "response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("page", page + "")
                .addParams("pagesize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(ProductManageActivity.this, e);
                        // An UnknownHostException shows error view 2 and other failures show view
                        // 1. The swap is skipped during load-more so items already on screen stay
                        // visible.
                        if (e instanceof UnknownHostException) {
                            if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END)
                                ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                        } else {
                            if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END)
                                ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                        }
                        HttpUtils.onErrorString(ProductManageActivity.this, e);
                        xRefreshLayout.completeRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        // The body is treated as successful only when the HTTP status is 200, the
                        // top-level "success" flag is true and the nested data.code is 0; the
                        // works array is at data.data.
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                boolean success = object.optBoolean("success");
                                if (success) {
                                    JSONObject obj = object.optJSONObject("data");
                                    int code = obj.optInt("code");
                                    if (code == 0) {
                                        ViewShowTools.setViewShow(true, 0, img_loadError, linear_content);
                                        JSONArray data = obj.optJSONArray("data");
                                        if (data != null) {
                                            int length = data.length();
                                            // A full page of 10 suggests more may follow, so
                                            // load-more stays enabled. During load-more the
                                            // counter advances: page 1 gives start 1, the next
                                            // load-more requests page 2, and if that returns 10
                                            // items start becomes 2. A first-page load clears
                                            // everything before the loop appends.
                                            if (length == 10) {
                                                if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                                    start++;
                                                } else {
                                                    start = 1;
                                                    worksList.clear();
                                                    photosList.clear();
                                                    delList.clear();
                                                }
                                                xRefreshLayout.completeRefresh();
                                                xRefreshLayout.setLoadMore(true);
                                            } else if (length == 0) {
                                                if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                                    ToastUtils.showToast(ProductManageActivity.this, "无更多作品可加载");
                                                } else {
                                                    start = 1;
                                                    worksList.clear();
                                                    photosList.clear();
                                                    delList.clear();
                                                    ToastUtils.showToast(ProductManageActivity.this, "暂无作品");
                                                }
                                                xRefreshLayout.completeRefresh();
                                                xRefreshLayout.setLoadMore(false);
                                            } else {
                                                if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                                    start = 1;
                                                    worksList.clear();
                                                    photosList.clear();
                                                    delList.clear();
                                                }
                                                xRefreshLayout.completeRefresh();
                                                xRefreshLayout.setLoadMore(false);
                                            }
                                            // Each JSON item adds one entry to both lists at the
                                            // same index. The viewer URL is built by prefixing the
                                            // host to the raw "cover" path, separately from the
                                            // model that JSONToClassUtils builds.
                                            for (int j = 0; j < length; j++) {
                                                JSONObject jsonObject = data.optJSONObject(j);
                                                ProductModel productModel = JSONToClassUtils.toTransformProductModel(jsonObject);
                                                photosList.add("http://pic.salon.example" + jsonObject.optString("cover"));
                                                worksList.add(productModel);
                                            }
                                            workAdapter.notifyDataSetChanged();
                                        } else {
                                            ToastUtils.showToast(ProductManageActivity.this, "暂无作品");
                                        }
                                    } else {
                                        // The request itself succeeded, but a nonzero data.code
                                        // means the page was refused. The server's message is
                                        // shown, and the error view replaces the content except
                                        // during load-more.
                                        if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END)
                                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        xRefreshLayout.completeRefresh();
                                        ToastUtils.showToast(ProductManageActivity.this, obj.optString("message"));
                                    }
                                } else {
                                    JSONObject failObj = object.optJSONObject("data");
                                    if (failObj != null) {
                                        // A status of 401 inside the failure object opens the
                                        // time-out dialog. Any other failure shows the server's
                                        // message, or the generic load_fail string when no data
                                        // object is present.
                                        if (failObj.optInt("status") == 401) {
                                            showTimeOutDialog();
                                        } else {
                                            if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END)
                                                ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                            ToastUtils.showToast(ProductManageActivity.this, failObj.optString("message"));
                                        }
                                    } else {
                                        if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END)
                                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        ToastUtils.showToast(ProductManageActivity.this, getResources().getString(R.string.load_fail));
                                    }
                                }
                                xRefreshLayout.completeRefresh();
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                xRefreshLayout.completeRefresh();
                                e.printStackTrace();
                            }
                        } else {
                            xRefreshLayout.completeRefresh();
                            ToastUtils.showToast(ProductManageActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 作品列表
     */
    private void setDataAdapter() {
        // Binds each grid cell from worksList. The delete icon's visibility follows isEdit on
        // every bind, so notifyDataSetChanged is what shows or hides the icons across the grid
        // when the mode changes.
        workAdapter = new CommonRecyclerSimpleTypeAdapter<ProductModel>(this, worksList, R.layout.item_work) {
            @Override
            public void onBindData(final ProductModel model, CommonRecyclerViewHolder holder, final int position) {
                final ImageView img_work = (ImageView) holder.getSubView(R.id.img_work);
                View img_delete = holder.getSubView(R.id.img_delete);
                if (isEdit)
                    img_delete.setVisibility(View.VISIBLE);
                else
                    img_delete.setVisibility(View.GONE);
                TextView tv_hairStyle = (TextView) holder.getSubView(R.id.tv_hairStyle);
                tv_hairStyle.setText(model.getName());
                String cover = model.getCover();
                // Loads the cover from the model with a placeholder and error image. Animation is
                // turned off so recycled cells don't flash while images load.
                GlideApp.with(ProductManageActivity.this)
                        .load(cover)
                        .placeholder(R.mipmap.mr_wjz)
                        .error(R.mipmap.mr_sb)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(img_work);
                img_work.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer receives the whole photosList plus this cell's index. It
                        // relies on photosList keeping the same order as worksList.
                        Intent intent = new Intent(ProductManageActivity.this, DisplayImageFullActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("photos", photosList);
                        startActivity(intent);
                    }
                });
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showAlertDialog1(ProductManageActivity.this, "", "删除该作品？", "确定", "取消",
                                new DialogUtils.ClickCallBack() {
                                    @Override
                                    public void okClick(Dialog dialog) {
                                        // The work is staged in delList and removed from both
                                        // lists at the same position, so the indexes stay aligned.
                                        // Nothing is sent to the server until the right button
                                        // confirms.
                                        delList.add(model);
                                        worksList.remove(position);
                                        photosList.remove(position);
                                        workAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void cancelClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        // A two-column grid with a fixed spacing decoration; the decoration is added once here
        // because setDataAdapter runs only from setData.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        RecyclerViewCommonDivider divider = new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_15));
        recycler_productManage.addItemDecoration(divider);
        recycler_productManage.setLayoutManager(gridLayoutManager);
        recycler_productManage.setAdapter(workAdapter);
    }

    /**
     * 删除作品
     */
    private void delProduct(String delIds) {
        // Sends the comma-joined ids built in onClick as a single "id" parameter. The items are
        // already gone from the screen, so success only ends edit mode and empties delList.
        showProgressDialog("删除中...", true);
        OkHttpUtils.getInstance();
        OkHttpUtils.post()
                .url("https://dapi.salon.example/v1/work/delstaffworks?" + "response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("id", delIds)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(ProductManageActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object != null) {
                                    boolean success = object.optBoolean("success");
                                    JSONObject data = object.optJSONObject("data");
                                    // The outcome is read only when a "data" object is present;
                                    // without one, the only visible effect is that the progress
                                    // dialog closes.
                                    if (data != null) {
                                        if (success) {
                                            int code = data.optInt("code");
                                            // Code 0 means the deletion was accepted: edit mode
                                            // ends, the right button reads "编辑" again, the publish
                                            // button comes back, and a rebind hides the delete
                                            // icons.
                                            if (code == 0) {
                                                ToastUtils.showToast(ProductManageActivity.this, "图片编辑成功");
                                                delList.clear();
                                                isEdit = false;
                                                tv_right.setText("编辑");
                                                tv_publish.setVisibility(View.VISIBLE);
                                                workAdapter.notifyDataSetChanged();
                                            } else
                                                ToastUtils.showToast(ProductManageActivity.this, data.optString("message"));
                                        } else {
                                            // When success is false, a data.status of 401 opens
                                            // the time-out dialog; otherwise the server message is
                                            // shown and delList keeps its staged entries.
                                            if (data != null && data.optInt("status") == 401) {
                                                showTimeOutDialog();
                                            } else
                                                ToastUtils.showToast(ProductManageActivity.this, data.optString("message"));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 HTTP status is turned into a user message by ErrorCode;
                            // delList and edit mode stay unchanged.
                            ToastUtils.showToast(ProductManageActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("作品管理");
        img_loadError = findViewById(R.id.img_loadError);
        linear_content = findViewById(R.id.linear_content);
        tv_right = findViewById(R.id.tv_right);
        // The right toolbar button is hidden by default in the layout handling shared elsewhere,
        // so it is shown here and starts as the edit toggle.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("编辑");
        recycler_productManage = findViewById(R.id.recycler_productManage);
        xRefreshLayout = findViewById(R.id.xRefreshLayout);
        tv_publish = findViewById(R.id.tv_publish);
    }

    private void setListener() {
        tv_publish.setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        // Tapping the load-error image retries from page 1.
        img_loadError.setOnClickListener(this);
        xRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_loadError:
                loadProductData(1);
                break;
            case R.id.tv_publish:
                Intent intent = new Intent(ProductManageActivity.this, PublishWorksActivity.class);
                // Started for a result so that a successful publish triggers a reload in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_PUBLISH_WORK);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                // The right button toggles edit mode. Confirming with nothing staged simply leaves
                // edit mode. Otherwise the ids are joined, for example works with ids 5 and 9 give
                // "5,9", and the request is sent, leaving edit mode only after the server accepts.
                if (isEdit) {
                    //删除作品
                    if (delList.size() == 0) {
                        isEdit = false;
                        tv_right.setText("编辑");
                        tv_publish.setVisibility(View.VISIBLE);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < delList.size(); i++) {
                            ProductModel productModel = delList.get(i);
                            // A comma is added only once the builder holds text, so the first id
                            // has no leading separator.
                            if (!TextUtils.isEmpty(stringBuilder.toString()))
                                stringBuilder.append(",");
                            stringBuilder.append(productModel.getId());
                        }
                        delProduct(stringBuilder.toString());
                    }
                } else {
                    isEdit = true;
                    tv_right.setText("确定");
                    tv_publish.setVisibility(View.GONE);
                }
                // Rebinds every cell so the delete icons match the new isEdit value.
                workAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1; the callback clears the lists because the
        // mode is no longer PULL_FROM_END.
        loadProductData(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last full one merged; the callback advances start only if
        // this page also comes back full.
        loadProductData(start + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, such as a cancelled publish, leaves the current list
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PUBLISH_WORK:
                    loadProductData(1);
                    break;
            }
        }
    }
}
