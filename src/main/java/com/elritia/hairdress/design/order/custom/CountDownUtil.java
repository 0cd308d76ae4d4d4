/*
 * Drives a resend countdown on a TextView. Each tick shows the whole seconds left followed by "s"
 * and keeps the view disabled. When the timer finishes, the view gets a resend label and is
 * enabled again.
 */
package com.elritia.hairdress.design.order.custom;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 
 * 发送倒计时
 * 
 */
public class CountDownUtil extends CountDownTimer {

	private TextView tv;

	public CountDownUtil(long millisInFuture, long countDownInterval,
			TextView tv) {
		super(millisInFuture, countDownInterval);
		this.tv = tv;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 2999 ms left shows as "2s".
		long times=millisUntilFinished / 1000;
		tv.setText(String.format("%d%s", times, "s"));
		tv.setEnabled(false);

	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		tv.setText("重新发送");
		tv.setEnabled(true);
	}
}
