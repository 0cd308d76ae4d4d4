/*
 * Order hub screen that shows the shop's name and address and toggles a notice from a server flag.
 * Its entries open the appointment list and an order list chosen by an "options" value. initView
 * binds the views, registers a receiver for the "receiveOrder" broadcast, and fires both requests;
 * onDestroy unregisters that receiver. The flag is checked again on every onStart and whenever the
 * broadcast arrives, so the notice follows changes made elsewhere. Both requests read the same
 * response envelope and treat status 401 as a session timeout.
 */
package com.elritia.hairdress.design.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.fragment.BasicFragment;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.aty.OrderOfMyActivity;
import com.elritia.hairdress.design.order.aty.SubscribeOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.PayReceiveOrderActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 订单
 * 
 */
public class OrderFragment extends BasicFragment implements View.OnClickListener {

	/**
	 * Registered in initView and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MyReceive myReceive;
	private TextView tv_shopName, tv_shopAdr;
	private TextView tv_receiveOrderNotice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_order;
	}

	@Override
	public void initView() {
		tv_shopName = (TextView) mBaseView.findViewById(R.id.tv_shopName);
		tv_shopAdr = (TextView) mBaseView.findViewById(R.id.tv_shopAdr);
		tv_receiveOrderNotice = (TextView) mBaseView.findViewById(R.id.tv_receiveOrderNotice);

		myReceive = new MyReceive();
		IntentFilter fillter = new IntentFilter();
		fillter.addAction("receiveOrder");
		// Registered on the host activity, so the receiver stays active until this fragment's
		// onDestroy.
		getActivity().registerReceiver(myReceive, fillter);

		setListener();
		loadShopInfo();
		// Both requests run at once. judgeOrderReceive shows no dialog of its own but dismisses
		// the shared one when it completes, so whichever finishes first closes it.
		judgeOrderReceive();
	}

	/**
	 * Posts with the stored token; on code 0, the shop name and address come from data.data.
	 */
	private void loadShopInfo() {
		showProgressDialog("加载中...", true);
		OkHttpUtils.post().url("https://dapi.hairdress.example/v1/person/shopinfo?response_code=json&token="
				+ SharepreferenceUserInfo.getString(getActivity(), "token")).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						dismissProgressDialog();
						HttpUtils.onErrorString(getActivity(), e);
					}

					@Override
					public void onResponse(String response, int id, int statusCode) {
						try {
							if (statusCode == 200) {
								JSONObject object = new JSONObject(response);
								boolean success = object.optBoolean("success");
								// data is read before the success check because both branches use
								// it: success reads code and message, failure reads status.
								JSONObject obj = object.optJSONObject("data");
								if (success) {
									int code = obj.optInt("code");
									if (code == 0) {
										JSONObject data = obj.optJSONObject("data");
										tv_shopName.setText(data.optString("name"));
										tv_shopAdr.setText(data.optString("address"));
									} else {
										ToastUtils.showToast(getActivity(), obj.optString("message"));
									}
								} else {
									// A failure without a data object shows nothing.
									if (obj != null) {
										if (obj.optInt("status") == 401) {
											showTimeOutDialog();
										} else {
											ToastUtils.showToast(getActivity(), obj.optString("message"));
										}
									}
								}
							} else {
								ToastUtils.showToast(getActivity(), ErrorCode.getCodeResult(statusCode));
							}
							dismissProgressDialog();
						} catch (JSONException e) {
							dismissProgressDialog();
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Fetches a flag: "0" shows the notice, "1" hides it, and any other value leaves visibility as
	 * it was. It runs from initView, onStart and the receiver, so repeated calls are expected.
	 */
	private void judgeOrderReceive() {
		OkHttpUtils.get()
				.url("https://dapi.hairdress.example/v1/open-order/exist?response_code=json&token="
						+ SharepreferenceUserInfo.getString(getActivity(), "token")).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						dismissProgressDialog();
						HttpUtils.onErrorString(getActivity(), e);
					}

					@Override
					public void onResponse(String response, int id, int statusCode) {
						try {
							if (statusCode == 200) {
								JSONObject object = new JSONObject(response);
								boolean success = object.optBoolean("success");
								JSONObject obj = object.optJSONObject("data");
								if (success) {
									int code = obj.optInt("code");
									if (code == 0) {
										String data = obj.optString("data");
										if ("0".equals(data)) {
											tv_receiveOrderNotice.setVisibility(View.VISIBLE);
										} else if ("1".equals(data)) {
											tv_receiveOrderNotice.setVisibility(View.GONE);
										}
									} else {
										ToastUtils.showToast(getActivity(), obj.optString("message"));
									}
								} else {
									if (obj != null) {
										if (obj.optInt("status") == 401) {
											showTimeOutDialog();
										} else {
											ToastUtils.showToast(getActivity(), obj.optString("message"));
										}
									}
								}
							} else {
								ToastUtils.showToast(getActivity(), ErrorCode.getCodeResult(statusCode));
							}
							// This dismisses the dialog even though this request never showed it.
							dismissProgressDialog();
						} catch (JSONException e) {
							dismissProgressDialog();
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void initData() {
	}

	private void setListener() {
		mBaseView.findViewById(R.id.linear_myYy).setOnClickListener(this);
		mBaseView.findViewById(R.id.linear_yj).setOnClickListener(this);
		mBaseView.findViewById(R.id.linear_djs).setOnClickListener(this);
		mBaseView.findViewById(R.id.linear_dpj).setOnClickListener(this);
		tv_receiveOrderNotice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.tv_receiveOrderNotice:
			Intent payIntent = new Intent(getActivity(), PayReceiveOrderActivity.class);
			getActivity().startActivity(payIntent);
			break;
		// 我的预约
		case R.id.linear_myYy:
			getActivity().startActivity(new Intent(getActivity(), SubscribeOfMyActivity.class));
			break;
		// 已接
		case R.id.linear_yj:
			Intent yjIntent = new Intent(getActivity(), OrderOfMyActivity.class);
			// The "options" extra tells OrderOfMyActivity which list to show; each entry passes
			// its own value.
			yjIntent.putExtra("options", 20);
			getActivity().startActivity(yjIntent);
			break;
		// 待接受
		case R.id.linear_djs:
			Intent djsIntent = new Intent(getActivity(), OrderOfMyActivity.class);
			djsIntent.putExtra("options", 30);
			// new Intent(Intent) copies the extras, so options 30 still arrives.
			getActivity().startActivity(new Intent(djsIntent));
			break;
		// 待评价
		case R.id.linear_dpj:
			Intent dpjIntent = new Intent(getActivity(), OrderOfMyActivity.class);
			dpjIntent.putExtra("options", 80);
			getActivity().startActivity(dpjIntent);
			break;
		}
	}

	/**
	 * Non-static inner class, so it can call judgeOrderReceive on this fragment.
	 */
	class MyReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the "receiveOrder" action, matching the registered filter, triggers a re-check.
			if ("receiveOrder".equals(action)) {
				judgeOrderReceive();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-checks each time the fragment starts, in addition to the call from initView.
		judgeOrderReceive();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in initView through the same activity.
		getActivity().unregisterReceiver(myReceive);
	}
}
