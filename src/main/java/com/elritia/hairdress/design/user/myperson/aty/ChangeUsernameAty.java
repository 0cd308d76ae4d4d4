/*
 * Shows the change-username screen, whose only wired control is a back image that leaves through
 * onBackPressed; onCreate sets the layout, injects the annotated view, then calls initView to
 * attach the click listener.
 */
package com.elritia.hairdress.design.user.myperson.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;

public class ChangeUsernameAty extends BasicActivity implements View.OnClickListener {

	@ViewInject(R.id.imv_changeuser_back)
	ImageView imvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_change_user);
		// Must come after setContentView, since injection looks up the ids in the inflated layout.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		imvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_changeuser_back:
			onBackPressed();
			break;
		}
	}

}
