/*
 * Shows the user's profile screen, from which the avatar popup, the sex-choice popup or the
 * change-username screen can be opened. onCreate hides the action bar, sets the layout and injects
 * the annotated fields before initView wires the clicks, so the injected views exist by then. Both
 * popups report button taps back to this activity through the one setOnItemClick, which tells them
 * apart by button id.
 */
package com.elritia.hairdress.design.user.myperson.aty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.view.CircularImage;
import com.elritia.hairdress.design.view.CustomPopupWindow;
import com.elritia.hairdress.design.view.SexChangePopupWindow;

public class MyMsgAty extends BasicActivity implements View.OnClickListener,
		CustomPopupWindow.OnItemClickListener {

	// 头像
	@ViewInject(R.id.mymsg_imv_touxiang)
	CircularImage circularImage;
	@ViewInject(R.id.imv_my_msg_back)
	ImageView mImvBack;
	CustomPopupWindow mPop;// 头像
	SexChangePopupWindow mSexPop;// 性别
	@ViewInject(R.id.tev_mymsg_sex)
	TextView mTevSex;
	@ViewInject(R.id.rel_msg_username)
	RelativeLayout mrelUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		setContentView(R.layout.aty_mymsg);
		ViewUtils.inject(this);
		initView();

	}

	@Override
	public void initView() {
		super.initView();
		mImvBack.setOnClickListener(this);
		mTevSex.setOnClickListener(this);
		mrelUsername.setOnClickListener(this);

		mPop = new CustomPopupWindow(this);
		mPop.setOnItemClickListener(this);

		mSexPop = new SexChangePopupWindow(this);
		// Shares the same callback as the avatar popup; the distinct button ids in each popup
		// layout keep the branches of setOnItemClick apart.
		mSexPop.setOnItemClickListener(this);

		circularImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_my_msg_back:
			onBackPressed();
			break;
		case R.id.mymsg_imv_touxiang:
			// Both popups are anchored to the layout's root view with id main and appear flush
			// with the bottom edge, centered horizontally, with no offset.
			mPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rel_msg_username:
			startActivity(new Intent(this, ChangeUsernameAty.class));
			break;
		case R.id.tev_mymsg_sex:
			mSexPop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 照相或选择
	 */
	@Override
	public void setOnItemClick(View v) {
		// Taps from either popup land here; the photo and album buttons show a toast, while cancel
		// and each sex choice dismiss their own popup.
		switch (v.getId()) {
		case R.id.id_btn_take_photo:
			Toast.makeText(getApplicationContext(), "拍照", Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.id_btn_select:
			Toast.makeText(getApplicationContext(), "从相册中选择",
					Toast.LENGTH_LONG).show();
			break;
		case R.id.id_btn_cancelo:
			mPop.dismiss();
			break;
		// 选择男或女
		case R.id.id_btn_take_man:
			// The chosen label is shown in the sex text view before the popup closes.
			mTevSex.setText("男");
			mSexPop.dismiss();
			break;
		case R.id.id_btn_select_wom:
			mTevSex.setText("女");
			mSexPop.dismiss();
			break;
		case R.id.id_btn_cancelo_sex:
			mSexPop.dismiss();
			break;
		default:
			break;
		}
	}
}
