/*
 * Shows the signed-in user's notices as a pull-to-refresh list fetched ten at a time. Each row can
 * be deleted from a swipe menu, and tapping a row opens a detail screen chosen by the notice type.
 * Requests carry the stored token, loadMesData fills the shared mesList and the adapter redraws
 * from it, and start tracks the last page loaded so load-more can ask for the next one. Deletion
 * remembers the row in delPos and removes it only after the server confirms. Returning from a
 * detail screen with RESULT_OK reloads page one, and leaving this screen reports RESULT_OK to its
 * caller.
 */
package com.elritia.hairdress.design.main.aty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.interfaces.IXListViewListener;
import com.handmark.pulltorefresh.library.interfaces.OnMenuItemClickListener;
import com.handmark.pulltorefresh.library.interfaces.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.JSONToClassUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.main.bean.MesNoticeModel;
import com.elritia.hairdress.design.order.adapter.ListCommonAdapter;
import com.elritia.hairdress.design.order.holder.ListCommonViewHolder;
import com.elritia.hairdress.design.personalcenter.aty.message.ReceiveMesActivity;
import com.elritia.hairdress.design.view.CircularImage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BasicActivity implements View.OnClickListener, IXListViewListener {
    private PullToRefreshSwipeMenuListView pull_swipe;
    /**
     * Rows are drawn from this list; the delete handler, the item-click handler and loadMesData
     * all read or edit it, and changes appear once notifyDataSetChanged runs.
     */
    private List<MesNoticeModel> mesList = new ArrayList<>();
    private ListCommonAdapter mesAdapter;
    /**
     * Number of the last page appended to mesList. onLoadMore asks for start + 1, and a full page
     * in load-more mode bumps it, so after pages 1 and 2 arrive in full it is 2 and the next
     * request is for page 3.
     */
    private int start = 1;
    /**
     * Row index chosen in the swipe menu, kept until the delete request answers so the matching
     * item can be removed from mesList.
     */
    private int delPos;
    /**
     * Request code for the detail screens; a RESULT_OK coming back under it reloads the list from
     * page one.
     */
    private static final int REQUEST_NOTICE_REFRESH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // From Lollipop on, the toolbar's top padding is set to the status bar height so its
        // contents sit below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View mainToolbar = findViewById(R.id.main＿toolbar);
            mainToolbar.setPadding(0, statusBarHeight, 0, 0);
        }
        // initView must run first because setListener and setAdapterData both use pull_swipe;
        // setAdapterData also starts the first load of page one.
        initView();
        setListener();
        setAdapterData();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("消息通知");
        // Pull-down refresh is on, but load-more stays off until a response returns a full page of
        // ten.
        pull_swipe = (PullToRefreshSwipeMenuListView) findViewById(R.id.pull_swipe);
        pull_swipe.setPullRefreshEnable(true);
        pull_swipe.setPullLoadEnable(false);
        pull_swipe.setXListViewListener(this);

        //设置侧边删除
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(getResources().getDrawable(
                        R.color.color_red));
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.diver_75));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(0xFFFFFFFF);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        //给listview对象添加menu
        pull_swipe.setMenuCreator(creator);
        pull_swipe.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The position given by the swipe menu is used as the mesList index as it
                        // stands.
                        final MesNoticeModel mesNoticeModel = mesList.get(position);
                        int type = mesNoticeModel.getType();
                        String mes = null;
                        // Type 1 is treated as a system notice and type 2 as a chat notice,
                        // matching how the item-click handler routes them; any other type leaves
                        // mes null.
                        if (1 == type) {
                            mes = "删除此条系统通知?";
                        } else if (2 == type) {
                            mes = "删除此条聊天通知?";
                        }
                        DialogUtils.showAlertDialog1(MessageActivity.this, "删除通知", mes, "确定", "取消", new DialogUtils.ClickCallBack() {
                            @Override
                            public void okClick(Dialog dialog) {
                                dialog.dismiss();
                                // delPos is set only on confirm, so cancelling leaves the earlier
                                // value untouched and nothing is removed.
                                delPos = position;
                                deleteNotice(mesNoticeModel.getId());
                            }

                            @Override
                            public void cancelClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Posts the delete for one notice id; an empty or null id shows a toast and sends nothing. On
     * a 200 reply the row leaves mesList only when success is true and data.code is 0, and a
     * non-zero code shows the server's message. A failed reply with data.status 401 opens the
     * time-out dialog, and other failed replies that carry data show a generic toast. Non-200
     * statuses show the ErrorCode text, and the progress dialog is dismissed after the reply,
     * including on a JSON parse error.
     */
    private void deleteNotice(String id) {
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showToast(MessageActivity.this, "此条信息无Id信息，异常");
            return;
        }
        showProgressDialog("删除中...", true);
        OkHttpUtils
                .post()
                .url("https://api.vendor.example/v1/messagenotic/del?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(MessageActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        try {
                            if (statusCode == 200) {
                                JSONObject object = new JSONObject(response);
                                boolean success = object.optBoolean("success");
                                if (success) {
                                    JSONObject obj = object.optJSONObject("data");
                                    if (obj != null) {
                                        int code = obj.optInt("code");
                                        if (code == 0) {
                                            ToastUtils.showToast(MessageActivity.this, "删除成功");
                                            // Removal uses delPos rather than searching by id, so
                                            // the list must not be reloaded or reordered between
                                            // the confirm and this reply.
                                            mesList.remove(delPos);
                                            mesAdapter.notifyDataSetChanged();
                                        } else {
                                            ToastUtils.showToast(MessageActivity.this, obj.optString("message"));
                                        }
                                    }
                                } else {
                                    JSONObject failObj = object.optJSONObject("data");
                                    if (failObj != null) {
                                        int fail_code = failObj.optInt("status");
                                        if (fail_code == 401) {
                                            //登录失效或过期
                                            showTimeOutDialog();
                                        }else {
                                            ToastUtils.showToast(MessageActivity.this,"删除失败！");
                                        }
                                    }
                                }
                            } else {
                                ToastUtils.showToast(MessageActivity.this, ErrorCode.getCodeResult(statusCode));
                            }
                            dismissProgressDialog();
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        pull_swipe.setPullRefreshEnable(true);
        pull_swipe.setPullLoadEnable(false);
        pull_swipe.setXListViewListener(this);
        pull_swipe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view counts header views in its positions, so they are subtracted to
                // get the mesList index; with one header, tapped position 3 maps to
                // mesList.get(2).
                position = position - pull_swipe.getHeaderViewsCount();
                MesNoticeModel mesNoticeModel = mesList.get(position);
                int type = mesNoticeModel.getType();
                // Type 1 opens the system notice screen and type 2 the chat screen with the notice
                // title as an extra. Both get info_id, and the result returns to onActivityResult
                // under REQUEST_NOTICE_REFRESH.
                Intent intent = new Intent();
                if (1 == type) {
                    intent.setClass(MessageActivity.this, SystemNoticeActivity.class);
                } else if (2 == type) {
                    intent.setClass(MessageActivity.this, ReceiveMesActivity.class);
                    intent.putExtra("title", mesNoticeModel.getTitle());
                }
                intent.putExtra("info_id", mesNoticeModel.getInfo_id());
                startActivityForResult(intent, REQUEST_NOTICE_REFRESH);
            }
        });
    }

    private void setAdapterData() {
        mesAdapter = new ListCommonAdapter<MesNoticeModel>(this, mesList, R.layout.item_mes_notice) {
            @Override
            public void convert(ListCommonViewHolder holder, MesNoticeModel model, int position) {
                CircularImage civ_icon = holder.getView(R.id.civ_icon);
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_subTitle = holder.getView(R.id.tv_subTitle);
                View indicator = holder.getView(R.id.indicator);
                TextView tv_time = holder.getView(R.id.tv_time);
                tv_title.setText(model.getTitle());
                tv_subTitle.setText(model.getSub_title());
                tv_time.setText(model.getUpdated_at());
                // Only chat notices (type 2) load a portrait, from the image host joined with the
                // model's portrait path, with the default avatar as placeholder and on error;
                // every other type shows a fixed icon.
                if (2 == model.getType()) {
                    GlideApp.with(MessageActivity.this).
                            load("http://pic.vendor.example" + model.getPortrait()).centerCrop().
                            placeholder(R.mipmap.mr_tx)
                            .error(R.mipmap.mr_tx)
                            .into(civ_icon);
                } else {
                    civ_icon.setImageResource(R.mipmap.xx_hd);
                }
                int isread = model.getIsread();
                // isread 0 hides the indicator; any other value shows it.
                if (isread == 0) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }
        };
        pull_swipe.setAdapter(mesAdapter);
        //加载数据
        loadMesData(1);
    }

    /**
     * Posts a request for one page of ten notices and merges the reply into mesList. The list
     * view's current mode decides whether to append (load-more) or replace (any other mode). A
     * reply of exactly ten items keeps load-more enabled, while fewer, none or a missing list turn
     * it off. onCompeleteRefresh stops the spinner on the list, empty, failure and error paths.
     */
    private void loadMesData(int page) {
        showProgressDialog("加载中...", true);
        OkHttpUtils
                .post()
                .url("https://api.vendor.example/v1/messagenotic/list?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("quantity", "10")
                .addParams("page", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        pull_swipe.onCompeleteRefresh();
                        HttpUtils.onErrorString(MessageActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                boolean success = object.optBoolean("success");
                                if (success) {
                                    JSONObject obj = object.optJSONObject("data");
                                    if (obj != null) {
                                        int code = obj.optInt("code");
                                        if (code == 0) {
                                            JSONObject data = obj.optJSONObject("data");
                                            JSONArray list = data.optJSONArray("list");
                                            if (list != null) {
                                                int length = list.length();
                                                // A full page means more may follow. In load-more
                                                // mode start advances to the page just fetched;
                                                // otherwise the list is cleared and start resets to
                                                // 1 before the loop below appends the items.
                                                // Example: start 1, load-more requests page 2, ten
                                                // items arrive, start becomes 2.
                                                if (length == 10) {
                                                    //说明有下一页数据
                                                    if (pull_swipe.getCurrentMode() == PullToRefreshSwipeMenuListView.MODE_LOAD_MORE) {
                                                        start++;
                                                    }else {
                                                        start = 1;
                                                        mesList.clear();
                                                    }
                                                    pull_swipe.onCompeleteRefresh();
                                                    pull_swipe.setPullLoadEnable(true);
                                                }else if (length == 0){
                                                    if (pull_swipe.getCurrentMode() == PullToRefreshSwipeMenuListView.MODE_LOAD_MORE) {
                                                        ToastUtils.showToast(MessageActivity.this, "无更多通知消息可加载！！");
                                                    }else {
                                                        mesList.clear();
                                                        ToastUtils.showToast(MessageActivity.this, "暂无通知消息！！");
                                                    }
                                                    pull_swipe.onCompeleteRefresh();
                                                    pull_swipe.setPullLoadEnable(false);
                                                } else {
                                                    if (pull_swipe.getCurrentMode() != PullToRefreshSwipeMenuListView.MODE_LOAD_MORE) {
                                                        mesList.clear();
                                                    }
                                                    pull_swipe.onCompeleteRefresh();
                                                    pull_swipe.setPullLoadEnable(false);
                                                }
                                                // Items are appended in server order after the
                                                // branch above has decided whether to clear the
                                                // list.
                                                for (int j = 0; j < length; j++) {
                                                    JSONObject jsonObject = list.optJSONObject(j);
                                                    MesNoticeModel mesNoticeModel = JSONToClassUtils.toTransformMesNoticeModel(jsonObject);
                                                    mesList.add(mesNoticeModel);
                                                }
                                                mesAdapter.notifyDataSetChanged();
                                            } else {
                                                if (pull_swipe.getCurrentMode() == PullToRefreshSwipeMenuListView.MODE_LOAD_MORE) {
                                                    ToastUtils.showToast(MessageActivity.this, "无更多通知消息可加载！！");
                                                }else {
                                                    mesList.clear();
                                                    ToastUtils.showToast(MessageActivity.this, "暂无通知消息！！");
                                                }
                                                pull_swipe.onCompeleteRefresh();
                                                pull_swipe.setPullLoadEnable(false);
                                            }
                                        } else {
                                            ToastUtils.showToast(MessageActivity.this, obj.optString("message"));
                                        }
                                    }
                                } else {
                                    // A failed reply with data.status 401 opens the time-out
                                    // dialog; otherwise the server's message is shown, or a
                                    // generic text when data is absent.
                                    JSONObject failObj = object.optJSONObject("data");
                                    if (failObj != null) {
                                        int fail_code = failObj.optInt("status");
                                        if (fail_code == 401) {
                                            //登录失效或过期
                                            showTimeOutDialog();
                                        } else {
                                            ToastUtils.showToast(MessageActivity.this, failObj.optString("message"));
                                        }
                                    } else {
                                        ToastUtils.showToast(MessageActivity.this, "数据加载失败");
                                    }
                                    pull_swipe.onCompeleteRefresh();
                                }
                            } catch (JSONException e) {
                                pull_swipe.onCompeleteRefresh();
                                dismissProgressDialog();
                                ToastUtils.showToast(MessageActivity.this, "数据加载失败");
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(MessageActivity.this, ErrorCode.getCodeResult(statusCode));
                            pull_swipe.onCompeleteRefresh();
                        }
                        // Runs after every response, 200 or not, so the dialog is closed even on
                        // paths that skipped it above.
                        dismissProgressDialog();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // img_loadError reloads page one, and img_back leaves through setBack.
        switch (v.getId()) {
            case R.id.img_loadError:
                loadMesData(1);
                break;
            case R.id.img_back:
                setBack();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * Both the toolbar back button and the system back key end here, reporting RESULT_OK to the
     * caller.
     */
    private void setBack() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRefresh() {
        start = 1;
        loadMesData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after start; start itself advances only once a full page comes back.
        loadMesData(start + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK under REQUEST_NOTICE_REFRESH reloads page one; SystemNoticeActivity
        // returns RESULT_OK whenever it is closed by back, so coming back from it reloads the
        // list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NOTICE_REFRESH:
                    loadMesData(1);
                    break;
            }
        }
    }
}
