/*
 * Lets the user pay a fee to open order-taking, by WeChat Pay or Alipay. setData fetches the fee
 * amount from the server and shows it. Tapping a payment row switches the type field between 10
 * and 20, and the confirm button posts that choice to the pay endpoint. The pay response goes
 * either to the WeChat SDK through ToPay or to Alipay through toPayAli, whose background result
 * comes back on mHandler. A receiver registered in onCreate and unregistered in onDestroy listens
 * for the "receiveOrder" action, and either closes the screen or shows a retry dialog depending on
 * its paySign extra.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.personalcenter.model.PayBean;
import com.elritia.hairdress.design.useralipay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayReceiveOrderActivity extends
		BasicActivity implements
        View.OnClickListener {


	private TextView tv_pay;
	private ImageView img_chat,img_pay;
	private int type=10;//微信：10，支付宝：20
	private ImageView img_loadError;
	private View linear_content;
	/**
	 * Raw amount string from the detail response, kept so it can be shown unformatted when it does
	 * not parse as a float.
	 */
	private String amount;
	private View linear_wechat,linear_alipay;
	/**
	 * WeChat API handle created in onCreate; ToPay checks that WeChat is installed and registers
	 * the app id on it before each request.
	 */
	private IWXAPI api;
    private PayBroadcastReceiver mBroadcastReceiver; //广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_receive_order);
		// On Lollipop and newer the toolbar is padded by the status bar height so that its content
		// sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int statusBarHeight = Tools.getStatusBarHeight(this);
			findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
		}
		// The WeChat API must exist before any click can reach ToPay, so it is created ahead of
		// initView and setListener.
		api= WXAPIFactory.createWXAPI(PayReceiveOrderActivity.this,"YOUR_WECHAT_APP_ID",false);

        // 注册广播
        mBroadcastReceiver = new PayBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiveOrder");
        // The receiver is registered before the views are wired, so a result broadcast can arrive
        // as soon as a payment can start; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, intentFilter);
		// initView must run before setListener and setData, because both use the views it looks
		// up.
		initView();
		setListener();
		setData();
	}

    @Override
    public void initView() {
		TextView tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText("开通接单");
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		img_chat = (ImageView)findViewById(R.id.img_chat);
		img_pay = (ImageView)findViewById(R.id.img_pay);
		linear_content=findViewById(R.id.linear_content);
		img_loadError=(ImageView)findViewById(R.id.img_loadError);
		linear_wechat=findViewById(R.id.linear_wechat);
		linear_alipay=findViewById(R.id.linear_alipay);
    }

	private void setListener() {
		// WeChat starts selected to match the initial type of 10.
		img_chat.setSelected(true);
		linear_wechat.setOnClickListener(this);
		linear_alipay.setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

    @Override
    public void setData() {
        // Fetches the fee. The expected body is {success, data:{code, message, data:{amount}}},
        // and a failure puts status and message inside data.
        OkHttpUtils.get().url("https://api.example/v1/open-order/detail?response_code=json&token=" + SharepreferenceUserInfo.getString(this,"token")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                // An unreachable host passes 2 to setViewShow and any other failure passes 1,
                // hiding the content in favor of the error image.
                if (e instanceof UnknownHostException){
                    ViewShowTools.setViewShow(false,2,img_loadError,linear_content);
                }else {
                    ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                }
                HttpUtils.onErrorString(PayReceiveOrderActivity.this,e);
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                try {
                    JSONObject object;
                    if (statusCode == 200) {
                        object = new JSONObject(response);
                        boolean success = object.optBoolean("success");
                        JSONObject obj = object.optJSONObject("data");
                        // Content is shown only when success is true and the inner code is 0; a
                        // non-zero code keeps the error image and toasts the server message.
                        if (success && obj!=null) {
                            int code=obj.optInt("code");
                            if (code==0){
                                ViewShowTools.setViewShow(true,0,img_loadError,linear_content);
                                JSONObject data=obj.optJSONObject("data");
                                if (data!=null){
                                    amount=data.optString("amount");
                                    if (!TextUtils.isEmpty(amount)){
                                        // Formats to two decimals, so amount "12.5" gives
                                        // "¥12.50"; a non-numeric amount throws
                                        // NumberFormatException, which is handled below.
                                        tv_pay.setText(String.format("¥%.2f",Float.valueOf(amount)));
                                    }
                                }
                            }else {
                                ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                ToastUtils.showToast(PayReceiveOrderActivity.this,obj.optString("message"));
                            }
                        } else {
                            if (obj!=null){
                                // A status of 401 in the failure payload opens the session
                                // time-out dialog instead of the error view.
                                if (obj.optInt("status")==401){
                                    showTimeOutDialog();
                                }else {
                                    ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                                    ToastUtils.showToast(PayReceiveOrderActivity.this,obj.optString("message"));
                                }
                            }else {
                                ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                            }
                        }
                    }else {
                        ViewShowTools.setViewShow(false,1,img_loadError,linear_content);
                        ToastUtils.showToast(PayReceiveOrderActivity.this,ErrorCode.getCodeResult(statusCode));
                    }
                    dismissProgressDialog();
                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }catch (NumberFormatException e){
                    dismissProgressDialog();
                    e.printStackTrace();
                    // Falls back to the raw amount text when it cannot be parsed as a float.
                    tv_pay.setText(amount);
                }

            }

        });

    }
	/**
	 * Copies the server's prepay fields into a WeChat PayReq. If WeChat is not installed it only
	 * shows a toast and sends nothing. The timestamp is converted to a string because PayReq
	 * carries it as text.
	 */
	private void ToPay(PayBean payBean) {
		PayReq payReq=new PayReq();
		payReq.appId =payBean.getAppid();
		payReq.partnerId = payBean.getMch_id();
		payReq.prepayId = payBean.getPrepay_id();
		payReq.packageValue = payBean.getPackageX();
		payReq.nonceStr = payBean.getNonce_str();
		payReq.timeStamp =String.valueOf(payBean.getTimestamp());
		payReq.sign = payBean.getSign();
		if (!api.isWXAppInstalled()) {
			ToastUtils.showToast(this,"请先安装微信");
			return;
		}
		// The app id is registered with WeChat before each send.
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(payReq);
	}

	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
	 * posted to mHandler instead of touching views from that thread.
	 */
	public void toPayAli(final String payContent) {
		 Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(PayReceiveOrderActivity.this);
					Map<String, String> result = alipay.payV2(payContent,true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
	    }


	
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created as an activity field on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				Log.i("Pay", "Pay:" + resultInfo);
				String resultStatus = payResult.getResultStatus();
				// Only resultStatus "9000" counts as success; the app then broadcasts
				// "receiveOrder", opens the success screen and finishes. The broadcast carries no
				// paySign, so this activity's own receiver reads the default -2 and does nothing.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToast(PayReceiveOrderActivity.this, "支付成功");
					Intent intent=new Intent();
					intent.setAction("receiveOrder");
					sendBroadcast(intent);
					startActivity(new Intent(PayReceiveOrderActivity.this,OpenReceiveOrderSuccessAty.class));
					finish();
				} else {
					ToastUtils.showToast(PayReceiveOrderActivity.this, "支付失败");
				} 
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_sure:
				// type is only ever set to 10 or 20, so strType always ends up as "wechat" or
				// "alipay".
				String strType = null;
				if(10==type){
					strType="wechat";
				}else if(20==type){
					strType="alipay";
				}
				sendPayRequest(strType);
				break;
			case R.id.linear_wechat:
				// Tapping the row that is already selected does nothing; otherwise both images and
				// type are switched together so that they stay consistent.
				if (!img_chat.isSelected()){
					img_chat.setSelected(true);
					img_pay.setSelected(false);
					type=10;
				}
				break;
			case R.id.linear_alipay:
				if (!img_pay.isSelected()){
					img_chat.setSelected(false);
					img_pay.setSelected(true);
					type=20;
				}
				break;
			case R.id.img_back:
				finish();
				break;
		}
	}

	/**
	 * Posts the chosen channel to the pay endpoint while the progress dialog is shown; a
	 * successful body holds the channel-specific payment data under data.data.
	 */
	private void sendPayRequest(String strType) {
		showProgressDialog("开通中...",true);
		OkHttpUtils.post().url("https://api.example/v1/open-order/pay?response_code=json&token="+ SharepreferenceUserInfo.getString(this,"token")).addParams("type",strType).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				dismissProgressDialog();
				HttpUtils.onErrorString(PayReceiveOrderActivity.this,e);
			}

			@Override
			public void onResponse(String response, int id, int statusCode) {
				JSONObject object;
				try {
					if (statusCode == 200) {
						object = new JSONObject(response);
						boolean success = object.optBoolean("success");
						JSONObject obj = object.optJSONObject("data");
						if (success && obj!=null) {
							int code=obj.optInt("code");
							if (code==0){
								if (obj!=null){
									// Branches on type as it stands when the response arrives. A
									// value of 10 parses data.data into a PayBean for WeChat, and
									// any other value passes its return_msg string to Alipay.
									if (10==type){
										String patStr = obj.getString("data");
										Gson gson = new Gson();
										Type payBeanType = new TypeToken<PayBean>() {
										}.getType();
										PayBean payBean = gson.fromJson(patStr, payBeanType);
										// The "package" key is read directly and set through
										// setPackageX, instead of relying on the Gson mapping for
										// that field.
										payBean.setPackageX(obj.optJSONObject("data").optString("package"));
										ToPay(payBean);
									}else {
										String payContent=obj.optJSONObject("data").optString("return_msg");
										toPayAli(payContent);
									}
								}
							}else {
								ToastUtils.showToast(PayReceiveOrderActivity.this,obj.optString("message"));
							}
						} else {
							if (obj!=null && obj.optInt("status")==401){
								showTimeOutDialog();
							}else {
								// When there is no failure payload, the toast falls back to a
								// generic open-failed message.
								ToastUtils.showToast(PayReceiveOrderActivity.this,obj!=null?obj.optString("message"):"开通失败");
							}
						}
					}else {
						ToastUtils.showToast(PayReceiveOrderActivity.this,ErrorCode.getCodeResult(statusCode));
					}
					dismissProgressDialog();
				} catch (JSONException e) {
					dismissProgressDialog();
					e.printStackTrace();
				}
			}

		});

    }

	@Override
	protected void onDestroy() {
		// This call must match the registerReceiver call in onCreate, because unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		super.onDestroy();
		// 注销广播
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Handles "receiveOrder". paySign 0 finishes the screen, and -1 shows a payment-failed dialog
	 * whose two buttons both just dismiss it. Any other value, including the default -2 when the
	 * extra is absent, is ignored.
	 */
	class PayBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("receiveOrder".equals(action)) {
                int paySign = intent.getIntExtra("paySign", -2);
				if (paySign == 0) {
                    finish();
                } else if (-1==paySign){
					DialogUtils.showPayFaileDialog(PayReceiveOrderActivity.this, "支付失败", "支付遇到问题，请重新支付", "重新支付", "取消", new DialogUtils.ClickCallBack() {
						@Override
						public void okClick(Dialog dialog) {
							dialog.dismiss();
						}
						@Override
						public void cancelClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
				}
            }
        }
    }
}
