/*
 * Shows the user's referral reward totals and lets them share a referral page to WeChat. loadData
 * fetches the award data, and setUIData fills the counters and stores the url, title and
 * description that shareToChat later puts into the WeChat message. In the share dialog, the left
 * choice sends to a chat session and the right one to the timeline. A timeline share is refused
 * when isSupportWX reports that the installed WeChat is below the required API level. A failed
 * load leaves the error image visible, and tapping that image calls loadData again.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.personalcenter.aty.setting.RuleActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.net.UnknownHostException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRewardAty extends
		BasicActivity implements
        View.OnClickListener {

	private TextView tv_allMoney,tv_shopCount,tv_singlePrice;
	private ImageView img_back,img_loadError;
	private View scrollView;
	/**
	 * Share content from the last successful load; these fields stay null until setUIData runs.
	 */
	private String webUrl,recommendTitle,recommendDescription;
	private IWXAPI api;
	/**
	 * Threshold compared with getWXAppSupportAPI in isSupportWX to decide whether timeline sharing
	 * is allowed.
	 */
	private int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_reward_aty);
		// On Lollipop and newer the toolbar is padded by the status bar height so that it sits
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int statusBarHeight = Tools.getStatusBarHeight(this);
			findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
		}
		api= WXAPIFactory.createWXAPI(RecommendRewardAty.this,"YOUR_WECHAT_APP_ID",false);
		initView();
		setListener();
		loadData();
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back=(ImageView)findViewById(R.id.img_back);
		tv_allMoney = (TextView) findViewById(R.id.tv_allMoney);
		tv_shopCount= (TextView) findViewById(R.id.tv_shopCount);
		img_loadError = (ImageView) findViewById(R.id.img_loadError);
		tv_singlePrice= (TextView) findViewById(R.id.tv_singlePrice);
		scrollView=findViewById(R.id.scrollView);

		tv_title.setText("分享推荐有奖");
	}

	/**
	 * Both the back button and the error image route into onClick, and the error image doubles as
	 * a retry button.
	 */
	private void setListener(){
		img_back.setOnClickListener(this);
		img_loadError.setOnClickListener(this);
		findViewById(R.id.tv_goToRecommend).setOnClickListener(this);
		findViewById(R.id.tv_goto_rules).setOnClickListener(this);
	}
	/**
	 * GETs the award summary with the stored token. The expected body is {success, data:{code,
	 * data:{url, title, description, referrals, each, allaward}}}, and failures put status and
	 * message inside data.
	 */
	private void loadData(){
		showProgressDialog("加载中...",true);
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url("https://api.example/v1/income/award?response_code=json&token="+SharepreferenceUserInfo.getString(this,"token")).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                // An unreachable host passes 2 to setViewShow and other errors pass 1, hiding the
                // scroll content behind the error image.
                if (e instanceof UnknownHostException) {
                    ViewShowTools.setViewShow(false, 2, img_loadError, scrollView);
                } else {
                    ViewShowTools.setViewShow(false, 1, img_loadError, scrollView);
                }
                HttpUtils.onErrorString(RecommendRewardAty.this,e);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object!=null){
                            boolean success = object.optBoolean("success");
                            if (success) {
                                JSONObject data=object.optJSONObject("data");
                                if (data!=null){
                                    int code=data.optInt("code");
                                    // Content is shown only when success is true and code is 0; a
                                    // non-zero code keeps the error image and shows no toast.
                                    if (code==0){
                                        ViewShowTools.setViewShow(true, 0, img_loadError, scrollView);
                                        JSONObject contentObj=data.optJSONObject("data");
                                        if (contentObj!=null){
                                            setUIData(contentObj);
                                        }
                                    }else {
                                        ViewShowTools.setViewShow(false, 1, img_loadError, scrollView);
                                    }
                                }
                            } else {
                                JSONObject failObj=object.optJSONObject("data");
                                if (failObj!=null){
                                    // A status of 401 opens the session time-out dialog instead of
                                    // the error view.
                                    if (failObj.optInt("status")==401){
                                        showTimeOutDialog();
                                    }else {
                                        ToastUtils.showToast(RecommendRewardAty.this,failObj.optString("message"));
                                        ViewShowTools.setViewShow(false, 1, img_loadError, scrollView);
                                    }
                                }else {
                                    ViewShowTools.setViewShow(false, 1, img_loadError, scrollView);
                                    ToastUtils.showToast(RecommendRewardAty.this,"处理失败");
                                }
                            }
                        }else {
                            ViewShowTools.setViewShow(false, 1, img_loadError, scrollView);
                        }
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        ViewShowTools.setViewShow(false, 1, img_loadError, scrollView);
                    }
                }else {
					ToastUtils.showToast(RecommendRewardAty.this, ErrorCode.getCodeResult(statusCode));
				}
                // Runs after every branch, including non-200 codes and the JSONException handler,
                // so the dialog shown at the start of loadData is closed on every response.
                dismissProgressDialog();
            }

        });
	}
    private void setUIData(JSONObject obj) {
        webUrl= obj.optString("url");
        recommendTitle=obj.optString("title");
        recommendDescription=obj.optString("description");
        // Missing integers read as 0 through optInt, so an absent referrals value shows "0" and an
        // absent each value shows 即可获得0元奖励.
        tv_shopCount.setText(""+obj.optInt("referrals"));
        tv_singlePrice.setText("即可获得"+obj.optInt("each")+"元奖励");
        try {
            String allaward = obj.optString("allaward");
            // An empty value or the literal text "null" shows ¥0.00. Otherwise "35.5", for
            // example, becomes "¥35.50", and a value that cannot be parsed is shown as received by
            // the catch below.
            if (!TextUtils.isEmpty(allaward)&& !"null".equals(allaward)) {
                tv_allMoney.setText(String.format("¥%.2f", Double.parseDouble(allaward)));
            } else {
               tv_allMoney.setText("¥0.00");
            }
        } catch (NumberFormatException e) {
            tv_allMoney.setText(obj.optString("allaward"));
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_loadError:
				loadData();
				break;
			case R.id.tv_goto_rules:
					// RuleActivity is told which rules page to show through the "activity" extra,
					// set to "rules_activity".
					startActivity(new Intent(this, RuleActivity.class).putExtra("activity", "rules_activity"));
				break;
			case R.id.tv_goToRecommend:
				// The app id is registered only when WeChat is installed, but the share dialog
				// opens either way.
				if (api.isWXAppInstalled()) {
					api.registerApp("YOUR_WECHAT_APP_ID");
				}
				// The left option shares to a chat (false) and the right one to the timeline
				// (true); the bottom option only closes the dialog.
				DialogUtils.showShareDialog(this, R.mipmap.share_wx, R.mipmap.share_pyq, new DialogUtils.CheckCallBack() {
					@Override
					public void leftCheck(Dialog dialog) {
						dialog.dismiss();
						shareToChat(false);
					}

					@Override
					public void rightCheck(Dialog dialog) {
						dialog.dismiss();
						shareToChat(true);
					}

					@Override
					public void bottomCheck(Dialog dialog) {
						dialog.dismiss();
					}
				});
				break;
			case R.id.img_back:
				finish();
				break;
		}
	}

	//分享到聊天界面
	private void shareToChat(boolean isTimelineCb) {
		// Only timeline shares go through the version check; chat shares are sent without it.
		if (isTimelineCb && !isSupportWX()) {//分享到朋友圈
			ToastUtils.showToast(this, "当前微信版本不支持分享朋友圈");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title =recommendTitle;
			msg.description = recommendDescription;
			// The app icon is decoded and converted to JPEG bytes to serve as the link's
			// thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_log);
			msg.thumbData = bmpToByteArray( thumb );
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = isTimelineCb?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	/**
	 * bitmap 转换成 byte数组
	 */
	private byte[] bmpToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses at quality 100, the highest JPEG quality setting, into the in-memory stream
		// whose bytes are returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 判断该版本微信是否支持分享朋友圈功能
	 */
	public boolean isSupportWX() {
		// getWXAppSupportAPI returns the API level the installed WeChat supports, and that level
		// must reach TIMELINE_SUPPORTED_VERSION.
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {//判断微信版本是否支持分享到朋友圈的api
			return true;
		}
		return false;
	}

}
