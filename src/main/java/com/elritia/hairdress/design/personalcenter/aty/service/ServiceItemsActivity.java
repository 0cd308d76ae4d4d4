/*
 * Shows the signed-in user's service items as a swipeable list, each row with a name and a price,
 * and lets the user delete or add items. The list is loaded from the server into serviceList,
 * which backs serviceAdapter. A swipe opens a delete button, and confirming it posts the item id
 * to the server. The row is removed locally only after the server reports success. The add button
 * opens AddItemActivity, and a RESULT_OK return reloads the whole list. img_loadError and
 * sdlv_service are passed together to ViewShowTools with a state code: 0 when rows exist, 3 when
 * the list is empty, and 1 or 2 on failures.
 */
package com.elritia.hairdress.design.personalcenter.aty.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.elritia.hairdress.design.order.adapter.ListCommonAdapter;
import com.elritia.hairdress.design.order.holder.ListCommonViewHolder;
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;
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
 * 服务项目管理
 */
public class ServiceItemsActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Request code for AddItemActivity, matched again in onActivityResult to decide that the list
     * must be reloaded.
     */
    private static final int REQUEST_ADD_ITEM=0x001;//添加项目
    private SlideAndDragListView sdlv_service;
    private ImageView img_loadError;
    private List<OrderChargeItem> serviceList;
    private ListCommonAdapter serviceAdapter;
    /**
     * Position of the row whose deletion was last requested. The async response removes whatever
     * index this holds when it arrives, not the position captured at confirmation time.
     */
    private int delPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_items);
        // The toolbar gets a top padding equal to the status bar height only on API 21 and above;
        // older versions keep the layout's own padding.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View toolbar = findViewById(R.id.main＿toolbar);
            toolbar.setPadding(0,statusBarHeight,0,0);
        }
        // The order matters: initView must look up sdlv_service and img_loadError before setData
        // attaches the adapter and setListener registers clicks on them.
        initView();
        setData();
        setListener();
    }

    //设置点击事件监听
    private void setListener() {
        sdlv_service.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                // A direction of -1 is the right-side menu built in initView with
                // setDirection(-1); any other direction falls through and does nothing.
                switch (direction){
                    case -1://右侧菜单（删除）
                        switch (buttonPosition){
                            // Button 0 is the only item in that menu, the red delete button.
                            case 0:
                                DialogUtils.showAlertDialog1(ServiceItemsActivity.this, "删除", "删除该服务项目？", "确定", "取消",
                                        new DialogUtils.ClickCallBack() {
                                            @Override
                                            public void okClick(Dialog dialog) {
                                                dialog.dismiss();
                                                // The deletion starts only after confirmation;
                                                // cancelling just closes the dialog and leaves the
                                                // list untouched.
                                                deleteService(itemPosition);
                                            }

                                            @Override
                                            public void cancelClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                        }
                        break;
                }
                return 0;
            }
        });
        findViewById(R.id.tv_addItem).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        img_loadError.setOnClickListener(this);
    }

    //删除项目
    private void deleteService(int pos) {
        // Stored before the request so the response callback knows which row to drop from
        // serviceList.
        delPos = pos;
        OrderChargeItem model = serviceList.get(pos);
        String serviceId = model.getId();
        // An item without an id cannot be identified to the server, so no request is sent and only
        // a toast is shown.
        if (!TextUtils.isEmpty(serviceId)) {
            showProgressDialog("删除中...",true);
            // The token saved in shared preferences goes in the query string, and the item id is
            // sent as a form parameter.
            String url = "https://api.hairsalon.example/v1/server/deleteproject?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
            OkHttpUtils.getInstance();
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("id", serviceId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            Log.d("debug", e.toString());
                            HttpUtils.onErrorString(ServiceItemsActivity.this, e);
                        }

                        @Override
                        public void onResponse(String response, int id, int statusCode) {
                            // Only HTTP 200 bodies are parsed; any other status is turned into a
                            // message by ErrorCode.getCodeResult.
                            if (statusCode == 200) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // The deletion counts as done only when "success" is true and
                                    // data.code is 0. For example,
                                    // {"success":true,"data":{"code":0}} removes the row, while a
                                    // non-zero code shows data.message.
                                    boolean success = object.optBoolean("success");
                                    if (success) {
                                        JSONObject obj = object.optJSONObject("data");
                                        if (obj != null) {
                                            int code = obj.optInt("code");
                                            if (code == 0) {
                                                ToastUtils.showToast(ServiceItemsActivity.this, "删除成功");
                                                // The row is removed only after the server confirms,
                                                // so a failed request leaves the list as it was.
                                                serviceList.remove(delPos);
                                                // The view state is chosen from the remaining size.
                                                // Deleting the last of one row leaves size 0, which
                                                // switches to state 3 instead of 0.
                                                if (serviceList.size() != 0) {
                                                    ViewShowTools.setViewShow(true, 0, img_loadError, sdlv_service);
                                                } else {
                                                    ViewShowTools.setViewShow(true, 3, img_loadError, sdlv_service);
                                                }
                                                // The adapter holds the same list object, so it must
                                                // be notified after the removal to redraw.
                                                serviceAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastUtils.showToast(ServiceItemsActivity.this, obj.optString("message"));
                                            }
                                        }
                                    } else {
                                        // On "success" false, a data.status of 401 opens the
                                        // session timeout dialog; any other failure shows the
                                        // server message, or a generic one if data is absent.
                                        JSONObject failObj = object.optJSONObject("data");
                                        if (failObj != null) {
                                            if (failObj.optInt("status") == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(ServiceItemsActivity.this, failObj.optString("message"));
                                            }
                                        } else {
                                            ToastUtils.showToast(ServiceItemsActivity.this, "删除失败");
                                        }
                                    }
                                } catch (JSONException e) {
                                    dismissProgressDialog();
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(ServiceItemsActivity.this, ErrorCode.getCodeResult(statusCode));
                            }
                            // This runs for every HTTP response path, so the progress dialog
                            // closes whether parsing succeeded, failed, or the status was not 200.
                            dismissProgressDialog();
                        }
                    });
        } else {
            ToastUtils.showToast(this, "该服务项目数据有误");
        }
    }

    @Override
    public void setData() {
        // A fresh list is created before setDataAdapter because the adapter keeps this exact
        // reference; later loads clear and refill it rather than replacing it.
        serviceList = new ArrayList<>();
        setDataAdapter();
        loadService();
    }

    //服务项目列表
    private void loadService() {
        // Also called on a retry tap and after adding an item, so every call shows its own
        // progress dialog and rebuilds the list from scratch.
        showProgressDialog("加载中...",true);
        String url = "https://api.hairsalon.example/v1/server/staffserver?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        // An UnknownHostException, where the host could not be resolved, selects
                        // state 2; every other transport error selects state 1.
                        if (e instanceof UnknownHostException) {
                            ViewShowTools.setViewShow(false, 2, img_loadError, sdlv_service);
                        } else {
                            ViewShowTools.setViewShow(false, 1, img_loadError, sdlv_service);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        // The dialog is dismissed first, so every response path below leaves it
                        // closed.
                        dismissProgressDialog();
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                boolean success = object.optBoolean("success");
                                if (success) {
                                    JSONObject obj = object.optJSONObject("data");
                                    int code = obj.optInt("code");
                                    // A code of 0 inside data means the request succeeded; any
                                    // other code shows state 1 and the server message.
                                    if (code == 0) {
                                        JSONArray data = obj.optJSONArray("data");
                                        // Clearing before filling makes a reload replace the
                                        // earlier rows instead of appending duplicates.
                                        serviceList.clear();
                                        if (null != data) {
                                            int length = data.length();
                                            // A present but empty array shows a toast and state 3,
                                            // while rows produce state 0.
                                            if (length == 0) {
                                                ToastUtils.showToast(ServiceItemsActivity.this, "暂无服务项目");
                                                ViewShowTools.setViewShow(true, 3, img_loadError, sdlv_service);
                                            } else {
                                                ViewShowTools.setViewShow(true, 0, img_loadError, sdlv_service);
                                                for (int j = 0; j < length; j++) {
                                                    JSONObject jsonObject = data.optJSONObject(j);
                                                    // Each array element is mapped to an OrderChargeItem
                                                    // by JSONToClassUtils, and rows keep the server's
                                                    // order.
                                                    OrderChargeItem orderChargeItem = JSONToClassUtils.toTransformOrderChargeItem(jsonObject);
                                                    serviceList.add(orderChargeItem);
                                                }
                                                serviceAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // A missing "data" array is shown the same way as an
                                            // empty one.
                                            ViewShowTools.setViewShow(true, 3, img_loadError, sdlv_service);
                                        }
                                    } else {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, sdlv_service);
                                        ToastUtils.showToast(ServiceItemsActivity.this, obj.optString("message"));
                                    }
                                } else {
                                    JSONObject failObj = object.optJSONObject("data");
                                    if (failObj != null) {
                                        // A status of 401 inside a failed response opens the
                                        // timeout dialog instead of an error view.
                                        if (failObj.optInt("status") == 401) {
                                            showTimeOutDialog();
                                        } else {
                                            ViewShowTools.setViewShow(false, 2, img_loadError, sdlv_service);
                                            ToastUtils.showToast(ServiceItemsActivity.this, failObj.optString("message"));
                                        }
                                    } else {
                                        ViewShowTools.setViewShow(false, 2, img_loadError, sdlv_service);
                                        ToastUtils.showToast(ServiceItemsActivity.this, "数据获取失败");
                                    }
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            // Non-200 responses show state 1 together with the mapped HTTP error
                            // text.
                            ViewShowTools.setViewShow(false, 1, img_loadError, sdlv_service);
                            ToastUtils.showToast(ServiceItemsActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                    }
                });
    }

    //列表显示
    private void setDataAdapter() {
        // Each row shows the item name and a price built from the item's own price string.
        serviceAdapter = new ListCommonAdapter<OrderChargeItem>(this, serviceList, R.layout.item_service) {
            @Override
            public void convert(ListCommonViewHolder holder, OrderChargeItem item, int position) {
                TextView tv_serviceName = (TextView) holder.getView(R.id.tv_serviceName);
                TextView tv_serviceMoney = (TextView) holder.getView(R.id.tv_serviceMoney);
                tv_serviceName.setText(item.getName());
                String price = item.getPrice();
                // A null or empty price is shown as "¥ 0.00". Otherwise the string is inserted as
                // is, so "35" becomes "¥ 35" without added decimals.
                if(!TextUtils.isEmpty(price)){
                    tv_serviceMoney.setText(String.format("¥ %s", price));
                }else{
                    tv_serviceMoney.setText("¥ 0.00");
                }
            }
        };
        sdlv_service.setAdapter(serviceAdapter);
    }

    @Override
    public void initView() {
        img_loadError = (ImageView) findViewById(R.id.img_loadError);
        ((TextView)findViewById(R.id.tv_title)).setText("服务项目");
        sdlv_service = (SlideAndDragListView) findViewById(R.id.sdlv_service);
        com.yydcdut.sdlv.Menu menu = new com.yydcdut.sdlv.Menu(false, 0);
        // A single red delete button is added, with its width taken from the diver_75 dimension.
        // Its direction of -1 must match the direction checked in the menu click listener.
        menu.addItem(new MenuItem.Builder().setWidth(getResources().getDimensionPixelOffset(R.dimen.diver_75))
                .setBackground(getResources().getDrawable(R.color.color_red))
                .setText("删除")
                .setDirection(-1)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .build());
        sdlv_service.setMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the error image retries the list request.
            case R.id.img_loadError:
                loadService();
                break;
            case R.id.tv_addItem:
                Intent intent = new Intent(this, AddItemActivity.class);
                // The result comes back to onActivityResult under REQUEST_ADD_ITEM.
                startActivityForResult(intent,REQUEST_ADD_ITEM);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload, so backing out of the add screen leaves the current
        // list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_ITEM:
                    loadService();//重新加载服务项目
                    break;
            }
        }
    }
}
