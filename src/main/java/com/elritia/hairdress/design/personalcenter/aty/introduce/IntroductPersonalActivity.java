/*
 * Shows the signed-in user's introduction text and a vertical list of photos, fetched from the
 * server with the token kept in shared preferences. onCreate finds the views, attaches click
 * listeners, then calls initData, which builds the adapter over imgList before the first request
 * so that setUIData can refill that same list and notify the adapter. The last entry of the
 * response's data array is kept in jsonObj, both to fill the screen and to pass to the edit screen
 * as a JSON string. Tapping the load-error image, or coming back from the edit screen with
 * RESULT_OK, repeats the request.
 */
package com.elritia.hairdress.design.personalcenter.aty.introduce;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.personalcenter.model.ImageModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroductPersonalActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Request code for the edit screen; onActivityResult reloads only when this code returns
     * together with RESULT_OK.
     */
    private static final int REQUEST_EDIT_INTRODUCE = 20;

    private RecyclerView recycler_photo;
    private TextView tv_edit;
    private TextView tv_introduct;
    private View rel_content;
    private ImageView img_loadError;
    /**
     * Backing list shared with imgAdapter; it is cleared and refilled in place and never replaced,
     * so the adapter always reads the current items.
     */
    private List<ImageModel> imgList;
    private CommonRecyclerSimpleTypeAdapter imgAdapter;
    /**
     * Entry from the latest load that had a data array; it stays null until then, and the edit
     * screen is then opened without a "data" extra. A later response whose array is empty leaves
     * the previous value in place.
     */
    private JSONObject jsonObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduct_personal);

        // On API 21 and up, the toolbar's top padding is set to the status bar height, pushing its
        // contents down by that amount.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }

        // The order matters: setListener uses img_loadError found by initView, and initData hands
        // the adapter to recycler_photo, which initView also finds.
        initView();
        setListener();
        initData();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人介绍");

        recycler_photo = (RecyclerView) findViewById(R.id.recycler_photo);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_introduct = (TextView) findViewById(R.id.tv_introduct);
        rel_content = findViewById(R.id.rel_content);
        img_loadError = (ImageView) findViewById(R.id.img_loadError);
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        img_loadError.setOnClickListener(this);
    }

    private void initData() {
        // The list must exist before setDataAdapter gives it to the adapter, and the adapter must
        // be set before a response reaches notifyDataSetChanged.
        imgList = new ArrayList<>();
        setDataAdapter();
        loadPersonIntroduce();
    }

    private void loadPersonIntroduce() {
        // Each call opens a progress dialog; the callbacks below close it on every outcome.
        showProgressDialog("加载中...", true);
        OkHttpUtils.getInstance().get()
                .url("https://api.salon.example/v1/person/personal?" +
                        "response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        // An UnknownHostException, where the host name could not be resolved,
                        // passes mode 2 to setViewShow; every other failure passes mode 1.
                        if (e instanceof UnknownHostException) {
                            ViewShowTools.setViewShow(false, 2, img_loadError, rel_content);
                        } else {
                            ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                        }
                        HttpUtils.onErrorString(IntroductPersonalActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        Log.e("onResponse=========", "" + response);
                        // Only HTTP 200 parses the body. Any other status shows mode 1 and a toast
                        // with the text ErrorCode maps for that status.
                        if (statusCode == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // The body carries a success flag; on success its "data" object
                                // holds its own code and a nested "data" array, and only code 0
                                // counts as a good load.
                                boolean success = object.optBoolean("success");
                                if (success) {
                                    JSONObject obj = object.optJSONObject("data");
                                    int code = obj.optInt("code");
                                    if (code == 0) {
                                        // The content view is shown before the array is checked,
                                        // so a response without an array still reveals the
                                        // previous text and photos.
                                        ViewShowTools.setViewShow(true, 0, img_loadError, rel_content);
                                        JSONArray data = obj.optJSONArray("data");
                                        if (data != null) {
                                            int length = data.length();
                                            // only the last entry of the list is kept
                                            for (int j = 0; j < length; j++) {
                                                jsonObj = data.optJSONObject(j);
                                            }
                                            setUIData(jsonObj);
                                        }
                                    } else {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                                        ToastUtils.showToast(IntroductPersonalActivity.this, obj.optString("message"));
                                    }
                                } else {
                                    // When success is false, a status of 401 inside "data" opens
                                    // the timeout dialog instead of the error view. Other statuses
                                    // show the server's message, and a missing "data" object shows
                                    // the fixed "加载失败" text.
                                    JSONObject failObj = object.optJSONObject("data");
                                    if (failObj != null) {
                                        if (failObj.optInt("status") == 401) {
                                            showTimeOutDialog();
                                        } else {
                                            ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                                            ToastUtils.showToast(IntroductPersonalActivity.this, failObj.optString("message"));
                                        }
                                    } else {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                                        ToastUtils.showToast(IntroductPersonalActivity.this, "加载失败");
                                    }
                                }
                            } catch (JSONException e) {
                                // The dialog is closed here and again after the try block; closing
                                // it twice is harmless for the flow.
                                dismissProgressDialog();
                                ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                                HttpUtils.onErrorString(IntroductPersonalActivity.this, e);
                                e.printStackTrace();
                            }
                        } else {
                            ViewShowTools.setViewShow(false, 1, img_loadError, rel_content);
                            ToastUtils.showToast(IntroductPersonalActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        // Reached after each branch above, so the dialog closes whatever the
                        // server returned.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * A null argument leaves the screen unchanged. Otherwise the text comes from "introduction"
     * and imgList is rebuilt from the "img" array.
     */
    private void setUIData(JSONObject jsonObj) {
        if (jsonObj != null) {
            tv_introduct.setText(jsonObj.optString("introduction"));
            JSONArray imgArray = jsonObj.optJSONArray("img");
            imgList.clear();
            // For example, an array of three entries yields three ImageModels; the adapter is
            // notified once after the loop and the photo list is made visible. A missing or empty
            // array hides the list instead.
            if (imgArray != null && imgArray.length() != 0) {
                int length = imgArray.length();
                for (int i = 0; i < length; i++) {
                    ImageModel imageModel = new ImageModel();
                    JSONObject obj = imgArray.optJSONObject(i);
                    imageModel.setId(obj.optString("id"));
                    // The URL is a fixed image-host prefix joined to the entry's filepath, so a
                    // filepath of "/a/1.jpg" is appended directly after the host.
                    imageModel.setUrl("http://pic.salon.example" + obj.optString("filepath"));
                    imgList.add(imageModel);
                }
                imgAdapter.notifyDataSetChanged();
                recycler_photo.setVisibility(View.VISIBLE);
            } else {
                recycler_photo.setVisibility(View.GONE);
            }
        }
    }

    private void setDataAdapter() {
        // Binds each item by loading its url into img_introduct with Glide. The placeholder shows
        // while loading and the error image on failure; every fetched version is cached on disk,
        // and dontAnimate drops the fade-in.
        imgAdapter = new CommonRecyclerSimpleTypeAdapter<ImageModel>(IntroductPersonalActivity.this, imgList, R.layout.item_person_intruduct_imgae) {
            @Override
            public void onBindData(ImageModel model, CommonRecyclerViewHolder holder, int position) {
                ImageView img_introduct = (ImageView) holder.getSubView(R.id.img_introduct);
                GlideApp.with(IntroductPersonalActivity.this)
                        .load(model.getUrl())
                        .placeholder(R.mipmap.mr_l_wjz)
                        .error(R.mipmap.mr_l_sb)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(img_introduct);
            }
        };

        // A default LinearLayoutManager lays the photos out vertically, and the divider adds
        // spacing taken from the diver_15 dimension.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_photo.setLayoutManager(layoutManager);
        recycler_photo.addItemDecoration(new RecyclerViewCommonDivider(getResources()
                .getDimensionPixelOffset(R.dimen.diver_15)));
        recycler_photo.setAdapter(imgAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_loadError:
                // Retrying from the error image runs the same request, dialog included.
                loadPersonIntroduce();
                break;
            case R.id.tv_edit:
                Intent intent = new Intent(this, EditPersonIntroductActivity.class);
                if (jsonObj != null) {
                    // The edit screen receives the latest entry as a JSON string under "data", so
                    // it can prefill its fields.
                    intent.putExtra("data", jsonObj.toString());
                }
                startActivityForResult(intent, REQUEST_EDIT_INTRODUCE);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled edit, leaves the shown data as it
        // was.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_EDIT_INTRODUCE:
                    loadPersonIntroduce();
                    break;
            }
        }
    }
}
