/*
 * Shows a paged conversation between a designer and one customer, and lets the signed-in user
 * reply to it. onCreate reads the customer id and title from the intent, builds the views and
 * wires the listeners, then setData installs a two-layout adapter and requests page 1. loadMessage
 * posts to the message list endpoint and either rebuilds mesList or puts an older page in front of
 * it. Pull-down is used to fetch the next older page through onRefresh. The fields isRefresh,
 * start, designId and userid carry state between these calls, and replyContent posts the typed
 * text and then reloads from page 1.
 */
package com.elritia.hairdress.design.personalcenter.aty.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerMoreTypeAdapter;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.order.model.MessageModel;
import com.elritia.hairdress.design.view.CircularImage;
import com.elritia.hairdress.design.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and XRecyclerView loading listener, so every button and the pull
 * gesture route back into onClick and onRefresh.
 */
public class ReceiveMesActivity extends BasicActivity implements View.OnClickListener, XRecyclerView.LoadingListener {
    private TextView tv_right;
    /**
     * Kept as a field because loadMessage hands it to MoveToPosition to read the visible range
     * after a full reload.
     */
    private LinearLayoutManager manager;
    private XRecyclerView recycler_mes;
    /**
     * Built in setData; its view type compares each row's send_id with designId, so rows only
     * split into two sides after a list response has set that field.
     */
    private CommonRecyclerMoreTypeAdapter messAdapter;
    /**
     * getItemViewType reads this same list directly, so loadMessage clears and refills it in place
     * and then calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<MessageModel> mesList;
    private SimpleDateFormat dateFormat;
    private InputMethodManager inputManager;


    /**
     * Customer id from the intent; every list request sends it as uid.
     */
    private String info_id;
    /**
     * Reply target: starts as info_id and is overwritten with user.uid from each successful list
     * response.
     */
    private String userid;//客户的id
    private String title;
    /**
     * Null until the first successful list response; while it is null, every row gets the
     * other-side layout.
     */
    private String designId;//设计师的id
    private View linear_content;
    private ImageView img_loadError;
    private EditText edt_reply;//回复的内容
    /**
     * Last page number merged into mesList: it is reset to 1 on a full reload and raised by one
     * for each older page, so onRefresh asks for start + 1.
     */
    private int start = 1;
    /**
     * View types returned by getItemViewType and mapped to the two message layouts in
     * getItemLayoutViewId.
     */
    private static final int MINE_LAYOUT_SIGN=1;
    private static final int OTHER_LAYOUT_SIGN=2;
    /**
     * True for full reloads, which show the progress dialog, clear the list, scroll to the end and
     * may show the error view; false only while onRefresh fetches an older page.
     */
    private boolean isRefresh = true;//是否重新加载第一页的标示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_mes);
        // On API 21 and above the toolbar is padded by the status bar height, which pushes its
        // contents below that bar.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        // Order matters: initView reads title, which getIntentData sets, and setData needs the
        // views and listeners in place before it starts the first load.
        getIntentData();
        initView();
        setListener();
        setData();
    }



    private void getIntentData() {
        Intent intent = getIntent();
        info_id = intent.getStringExtra("info_id");
        userid = info_id;//留言列表加载前回复也发给该客户
        title = intent.getStringExtra("title");
    }

    @Override
    public void initView() {
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//输入法的管理类
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // Falls back to a plain heading when no title extra was passed.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText("与 " + title + " 对话");
        } else {
            tv_title.setText("对话");
        }

        tv_right = (TextView) findViewById(R.id.tv_right);
        // The right toolbar text becomes a visible refresh button; onClick treats it as a full
        // reload.
        tv_right.setText("刷新");
        tv_right.setVisibility(View.VISIBLE);

        recycler_mes = (XRecyclerView) findViewById(R.id.recycler_mes);
        linear_content = findViewById(R.id.linear_content);
        img_loadError = (ImageView) findViewById(R.id.img_loadError);

        edt_reply = (EditText) findViewById(R.id.edt_reply);
    }

    private void setListener() {
        // Only pull-down is enabled. It fetches older pages through onRefresh, and bottom
        // load-more is switched off, so onLoadMore is not reached by the user.
        recycler_mes.setLoadingMoreEnabled(false);
        recycler_mes.setPullRefreshEnabled(true);
        recycler_mes.setLoadingListener(this);
        recycler_mes.getDefaultRefreshHeaderView().setRefreshTimeVisible(false);
        recycler_mes.getDefaultRefreshHeaderView().setLoadingDoneHint("加载完成");
        recycler_mes.getDefaultRefreshHeaderView().setLoadingHint("加载中...");
        recycler_mes.getDefaultRefreshHeaderView().setRefreshHint("加载更多");
        recycler_mes.getDefaultRefreshHeaderView().setReleaseHint("");

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_sub).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        img_loadError.setOnClickListener(this);

        // Returning false leaves the touch unconsumed, so hiding the keyboard does not block
        // scrolling or pulling the list.
        recycler_mes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //软键盘的隐藏
                inputManager.hideSoftInputFromWindow(edt_reply.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * 回复留言
     */
    private void replyContent(String replay) {
        // Blocking dialog; each callback path below dismisses it, including the network error and
        // JSON failure paths.
        showProgressDialog("回复中...", true);
        OkHttpUtils.getInstance();
        // Sends userid and the trimmed reply text; before any list response has arrived, userid
        // still equals info_id, so the reply still reaches this customer.
        OkHttpUtils
                .post()
                .url("https://api.example/v1/message/send?response_code=json&token="
                        + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("uid", userid)
                .addParams("content", replay)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                HttpUtils.onErrorString(ReceiveMesActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                // Only HTTP 200 bodies are parsed; any other status is turned into a message by
                // ErrorCode and shown as a toast.
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null) {
                            boolean success = object.optBoolean("success");
                            if (success) {
                                JSONObject obj = object.optJSONObject("data");
                                if (obj != null) {
                                    int code = obj.optInt("code");
                                    // Code 0 in the nested data object means the reply was
                                    // accepted. The input is cleared and isRefresh is set, so
                                    // loadMessage(1) rebuilds the whole list and scrolls to the
                                    // newest row.
                                    if (code == 0) {
                                        edt_reply.setText("");
                                        ToastUtils.showToast(ReceiveMesActivity.this, "回复成功");
                                        isRefresh = true;
                                        loadMessage(1);
                                    } else {
                                        ToastUtils.showToast(ReceiveMesActivity.this, obj.optString("message"));
                                    }
                                }
                            } else {
                                JSONObject failObj = object.optJSONObject("data");
                                if (failObj != null) {
                                    // A failed response whose data status is 401 opens the session
                                    // timeout dialog instead of a toast.
                                    if (failObj.optInt("status") == 401) {
                                        showTimeOutDialog();
                                    } else {
                                        ToastUtils.showToast(ReceiveMesActivity.this, failObj.optString("message"));
                                    }
                                } else {
                                    ToastUtils.showToast(ReceiveMesActivity.this, "回复失败");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(ReceiveMesActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                // Runs after both the 200 branch and the other-status branch, so the dialog closes
                // whether parsing succeeded or not.
                dismissProgressDialog();
            }
        });
    }


    @Override
    public void setData() {
        mesList = new ArrayList<>();
        messAdapter = new CommonRecyclerMoreTypeAdapter<MessageModel>(ReceiveMesActivity.this, mesList) {
            @Override
            public int getItemViewType(int position) {
                // Rows sent by designId use the mine layout; everything else, including an empty
                // send_id, uses the other layout. For example, with designId "7", send_id "7"
                // gives 1 and "12" gives 2.
                MessageModel model = mesList.get(position);
                String send_id = model.getSend_id();
                if (!TextUtils.isEmpty(send_id) && send_id.equals(designId)) {
                    return MINE_LAYOUT_SIGN;
                }else {
                    return OTHER_LAYOUT_SIGN;
                }
            }

            @Override
            protected int getItemLayoutViewId(int viewType) {
                return viewType==MINE_LAYOUT_SIGN?R.layout.item_mes_mine:R.layout.item_mes_other;
            }

            @Override
            public void onBindData(MessageModel model, CommonRecyclerViewHolder holder, final int position) {
                CircularImage civ_icon = (CircularImage) holder.getSubView(R.id.civ_icon);//头像
                TextView tv_time = (TextView) holder.getSubView(R.id.tv_time);//日期
                TextView tv_content = (TextView) holder.getSubView(R.id.tv_content);//内容

                tv_content.setText(model.getContent());
                String c_time = model.getC_time();
                // An empty c_time sets blank text, so a recycled holder never keeps the time of an
                // earlier row.
                if (!TextUtils.isEmpty(c_time)) {
                    String strTime = Tools.getStrTime(c_time);
                    tv_time.setText(strTime);
                } else {
                    tv_time.setText("");
                }

                // The portrait path is appended to a fixed image host prefix; the default avatar
                // shows while loading and when loading fails.
                GlideApp.with(ReceiveMesActivity.this)
                        .load("http://img.example" + model.getPortrait())
                        .placeholder(R.mipmap.mr_tx)
                        .error(R.mipmap.mr_tx)
                        .centerCrop()
                        .into(civ_icon);
            }
        };
        manager = new LinearLayoutManager(this);
        recycler_mes.setLayoutManager(manager);
        // Spacing between rows comes from the diver_20 dimension in the page background colour.
        recycler_mes.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_20), getResources().getColor(R.color.col_aty_bg), false));
        recycler_mes.setAdapter(messAdapter);
        // The first load runs as a full reload because isRefresh starts as true.
        loadMessage(1);

    }

    private void loadMessage(int page) {

        // The dialog only appears for full reloads; fetching older pages relies on the pull
        // header's own loading state.
        if (isRefresh) {
            showProgressDialog("加载中...", true);
        }
        OkHttpUtils.getInstance();
        // Asks for 10 messages of page page for the customer info_id.
        OkHttpUtils
                .post()
                .url("https://api.example/v1/message/list?response_code=json&token="
                        + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("page", page + "")
                .addParams("quantity", "10")
                .addParams("uid", info_id)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                // UnknownHostException selects error mode 2 and any other failure mode 1 in
                // ViewShowTools. refreshComplete resets the pull header in both cases.
                if (e instanceof UnknownHostException) {
                    ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                } else {
                    ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                }
                recycler_mes.refreshComplete();
                HttpUtils.onErrorString(ReceiveMesActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null) {
                            boolean success = object.optBoolean("success");
                            if (success) {
                                // A successful response restores the content view even if an
                                // earlier load had shown the error image.
                                ViewShowTools.setViewShow(true, 0, img_loadError, linear_content);
                                JSONObject obj = object.optJSONObject("data");
                                if (obj != null) {
                                    int code = obj.optInt("code");
                                    if (code == 0) {
                                        JSONObject mesObj = obj.optJSONObject("data");

                                        // The inner data holds staff and user objects. Their ids
                                        // are stored before rows are built, because the name and
                                        // portrait match below and the adapter's view type both
                                        // depend on them.
                                        JSONObject designObj = mesObj.optJSONObject("staff");
                                        designId = designObj.optString("staffid");
                                        //保存用户的id
                                        JSONObject userObj = mesObj.optJSONObject("user");
                                        userid = userObj.optString("uid");


                                        JSONArray models = mesObj.optJSONArray("list");
                                        if (models != null) {
                                            int length = models.length();

                                            // Whenever the list array is present, start is either
                                            // reset to 1 or raised by one, even when the page is
                                            // empty. Example: start 1, a pull requests page 2, and
                                            // success sets start to 2.
                                            if (isRefresh) {
                                                start = 1;
                                                mesList.clear();
                                            } else {
                                                start++;
                                            }
                                            if (length == 0) {
                                                if (isRefresh) {
                                                    ToastUtils.showToast(ReceiveMesActivity.this, "无相关留言信息");
                                                } else {
                                                    ToastUtils.showToast(ReceiveMesActivity.this, "暂无更多留言信息");
                                                }
                                            }
                                            recycler_mes.refreshComplete();

                                            // Total number of messages on the server; it is
                                            // compared with the rows held to decide whether older
                                            // pages remain.
                                            int count = mesObj.optInt("count");

                                            List<MessageModel> datas = new ArrayList<>();
                                            for (int i = 0; i < length; i++) {
                                                JSONObject jsonObject = models.optJSONObject(i);
                                                MessageModel messageModel = new MessageModel();
                                                messageModel.setC_time(jsonObject.optString("c_time"));

                                                String content = jsonObject.optString("content");
                                                messageModel.setContent(content);
                                                String send_id = jsonObject.optString("send_id");
                                                messageModel.setSend_id(send_id);
                                                // Rows whose sender matches neither the staff id nor
                                                // the user id get no name or portrait, so their
                                                // avatar falls back to the default image.
                                                if (!TextUtils.isEmpty(send_id) && send_id.equals(designId)) {
                                                    messageModel.setName(designObj.optString("name"));
                                                    messageModel.setPortrait(designObj.optString("portrait"));
                                                } else if (!TextUtils.isEmpty(send_id) && send_id.equals(userid)) {
                                                    messageModel.setName(userObj.optString("name"));
                                                    messageModel.setPortrait(userObj.optString("portrait"));
                                                }


                                                datas.add(messageModel);
                                            }
                                            //较早的留言插入到列表顶部
                                            Collections.reverse(datas);
                                            // Reversing and then inserting at index 0 places the
                                            // whole page, flipped, ahead of the rows already held:
                                            // page [a, b, c] over list [x, y] gives [c, b, a, x,
                                            // y].
                                            mesList.addAll(0, datas);

                                            // Pull stays enabled only while fewer rows are held
                                            // than count. With count 25 and pages of 10, 20 rows
                                            // keep it on, and the third page (25 rows) turns it
                                            // off.
                                            if (mesList.size() < count) {
                                                recycler_mes.setPullRefreshEnabled(true);
                                            } else {
                                                recycler_mes.setPullRefreshEnabled(false);
                                            }
                                            messAdapter.notifyDataSetChanged();
                                            // Only full reloads scroll, passing mesList.size() as
                                            // the target; prepending an older page does not move
                                            // the view.
                                            if (isRefresh) {
                                                MoveToPosition(manager, recycler_mes, mesList.size());
                                            }

                                        } else {
                                            // No list array in the response: a full reload shows
                                            // an empty hint, and pulling for older pages is
                                            // disabled.
                                            if (isRefresh) {
                                                ToastUtils.showToast(ReceiveMesActivity.this, "暂无相关留言");
                                            }
                                            recycler_mes.refreshComplete();
                                            recycler_mes.setPullRefreshEnabled(false);
                                        }
                                    } else {
                                        // A non-zero code shows the server's message; the content
                                        // and the list are left as they were.
                                        ToastUtils.showToast(ReceiveMesActivity.this, obj.optString("message"));
                                    }
                                }
                            } else {
                                // success false: the header is reset first, then the failure
                                // object decides between the timeout dialog and a message.
                                recycler_mes.refreshComplete();
                                JSONObject failObj = object.optJSONObject("data");
                                if (failObj != null) {
                                    if (failObj.optInt("status") == 401) {
                                        showTimeOutDialog();
                                    } else {
                                        // The error image replaces the content only on full
                                        // reloads; a failed older-page fetch keeps the rows
                                        // already shown.
                                        if (isRefresh) {
                                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                        }
                                        ToastUtils.showToast(ReceiveMesActivity.this, failObj.optString("message"));
                                    }
                                } else {
                                    if (isRefresh) {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                    }
                                    ToastUtils.showToast(ReceiveMesActivity.this, "数据加载失败");
                                }
                            }
                        }
                        // Called again after every branch, so the pull header is reset even on
                        // paths that only showed a toast.
                        recycler_mes.refreshComplete();
                    } catch (JSONException e) {
                        // Malformed JSON is treated as a load failure: the dialog closes, the
                        // header resets, and on a full reload the error image is shown.
                        dismissProgressDialog();
                        recycler_mes.refreshComplete();
                        if (isRefresh) {
                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                        }
                        HttpUtils.onErrorString(ReceiveMesActivity.this, e);
                        e.printStackTrace();
                    }
                } else {
                    recycler_mes.refreshComplete();
                    ToastUtils.showToast(ReceiveMesActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                dismissProgressDialog();
            }
        });
    }


    /**
     * Uses only its arguments. If position is at or above the first visible row, or below the last
     * one, it calls scrollToPosition. If the row is on screen, it scrolls by that child's top
     * offset so the row lands at the top. The child index is counted from the first visible item:
     * first 3 and position 5 give child 2.
     */
    public static void MoveToPosition(LinearLayoutManager manager, XRecyclerView mRecyclerView, int position) {

        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            mRecyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = mRecyclerView.getChildAt(position - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_loadError://加载失败
                // Tapping the error image retries as a full reload from page 1.
                isRefresh = true;
                loadMessage(1);
                break;
            case R.id.tv_sub://发送内容

                // The text is trimmed, so input made only of spaces counts as empty; that shows a
                // toast and sends no request.
                String replay = edt_reply.getText().toString().trim();
                if (TextUtils.isEmpty(replay)) {
                    ToastUtils.showToast(ReceiveMesActivity.this, "请填写要回复的内容");
                    return;
                }
                replyContent(replay);
                break;
            case R.id.img_back:
                setBack();
                break;
            case R.id.tv_right://刷新
                // The toolbar refresh button does the same full reload as the error image.
                isRefresh = true;
                loadMessage(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down loads older messages: isRefresh false makes loadMessage put page start + 1 in
        // front of the list instead of clearing it.
        isRefresh = false;
        loadMessage(start + 1);
    }

    @Override
    public void onLoadMore() {
        // Only writes a log line; load-more is disabled in setListener.
        Log.d("test", "test");
    }


    @Override
    public void onBackPressed() {
        // The hardware back key goes through setBack, the same path as the toolbar back image.
        setBack();
    }

    private void setBack() {
        // The caller receives RESULT_OK whenever this screen is left through either back action.
        setResult(RESULT_OK);
        finish();
    }
}
