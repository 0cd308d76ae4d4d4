/*
 * Loads one hairstyle's images from the server and shows them in a swipeable pager. onCreate reads
 * the id extra, builds the pager and its adapter over the shared imgList, and then posts the
 * request. The response callback fills imgList and notifies the adapter, so initView must run
 * before the request is sent. Failures are shown as toasts, and a 401 status opens the timeout
 * dialog. The progress dialog is dismissed first in both callbacks.
 */
package com.elritia.hairdress.design.main.aty;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.Constants;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.custom.ScalePageTransformer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发型图片浏览，extras：id 发型id，name 发型名称
 */
public class GalleryViewPagerActivity extends BasicActivity {
    /**
     * Backs the adapter. It is only refilled in the response callback, and each refill is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<String> imgList = new ArrayList<String>();
    private PagerAdapter adapter;
    /**
     * The hairstyle id from the intent, sent as the id form parameter.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view_pager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.main＿toolbar).setPadding(0, Tools.getStatusBarHeight(this), 0, 0);
        }
        id = getIntent().getStringExtra("id");
        initView();
        loadHairStyleDetail();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager vp_gallery = (ViewPager) findViewById(R.id.vp_gallery);
        // Keeps three pages alive on each side of the current one, so neighbouring pages are
        // already built when the transformer scales them.
        vp_gallery.setOffscreenPageLimit(3);
        // The true flag makes the pager draw pages from last to first while ScalePageTransformer
        // adjusts each one.
        vp_gallery.setPageTransformer(true, new ScalePageTransformer());
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imgList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(GalleryViewPagerActivity.this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide shows the placeholder mipmap while loading and the error mipmap if the
                // load fails.
                GlideApp.with(GalleryViewPagerActivity.this).load(imgList.get(position))
                        .placeholder(R.mipmap.mr_l_wjz).error(R.mipmap.mr_l_sb).into(img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        vp_gallery.setAdapter(adapter);
    }

    private void loadHairStyleDetail() {
        showProgressDialog("加载中...", true);
        OkHttpUtils.post()
                .url(Constants.URL_HARISTYLE_DETAIL + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(GalleryViewPagerActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        dismissProgressDialog();
                        // Any status other than 200 becomes a message through ErrorCode, and the
                        // body is not parsed.
                        if (statusCode != 200) {
                            ToastUtils.showToast(GalleryViewPagerActivity.this, ErrorCode.getCodeResult(statusCode));
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject obj = object.optJSONObject("data");
                            // The outer object holds success and a nested data object. Without
                            // that nested object nothing is shown at all.
                            if (obj == null) {
                                return;
                            }
                            // When success is false, a status of 401 in data opens the timeout
                            // dialog, and any other status shows data's message.
                            if (!object.optBoolean("success")) {
                                if (obj.optInt("status") == 401) {
                                    showTimeOutDialog();
                                } else {
                                    ToastUtils.showToast(GalleryViewPagerActivity.this, obj.optString("message"));
                                }
                            } else if (obj.optInt("code") != 0) {
                                // A response with success true but a nonzero code is still treated
                                // as a failure and only shows its message.
                                ToastUtils.showToast(GalleryViewPagerActivity.this, obj.optString("message"));
                            } else {
                                // Images are read from the array at data.data.img. A missing or
                                // empty array shows a toast and leaves the current list as it is.
                                JSONObject data = obj.optJSONObject("data");
                                JSONArray img = data == null ? null : data.optJSONArray("img");
                                if (img == null || img.length() == 0) {
                                    ToastUtils.showToast(GalleryViewPagerActivity.this, "暂无图片");
                                    return;
                                }
                                // The list is cleared only after a non-empty array has arrived.
                                // Each filepath is then appended to the fixed image-host prefix.
                                imgList.clear();
                                for (int i = 0; i < img.length(); i++) {
                                    imgList.add("http://pic.hairdress.example" + img.optJSONObject(i).optString("filepath"));
                                }
                                // Refreshes the pager so getCount and instantiateItem see the new
                                // list.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
