/*
 * Builds a bottom popup with man, woman and cancel buttons from popwindow_push_bootm_sex, and
 * forwards each button tap to a CustomPopupWindow.OnItemClickListener set by the host. The
 * constructor runs init to inflate the view and find the buttons before setPopupWindow uses that
 * view and the listeners are attached, so that order is required. A touch released above the
 * button panel dismisses the popup.
 */
package com.elritia.hairdress.design.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elritia.hairdress.design.R;

public class SexChangePopupWindow extends PopupWindow implements View.OnClickListener {
	private Button btnCancel, btnWoman, btnMan;

	/**
	 * Stays null until setOnItemClickListener is called; onClick ignores taps while it is null.
	 */
	private CustomPopupWindow.OnItemClickListener mListener;
	private View mPopView;

	public SexChangePopupWindow(Context context) {
		super(context);
		// 初始化
		init(context);
		// 初始化popwindow
		setPopupWindow();
		// popwindow的点击事件处理
		btnMan.setOnClickListener(this);
		btnWoman.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	// 初始化各个控件
	private void init(Context mContext) {
		mPopView = LayoutInflater.from(mContext).inflate(
				R.layout.popwindow_push_bootm_sex, null);
		btnMan = (Button) mPopView.findViewById(R.id.id_btn_take_man);
		btnWoman = (Button) mPopView.findViewById(R.id.id_btn_select_wom);
		btnCancel = (Button) mPopView.findViewById(R.id.id_btn_cancelo_sex);

	}

	@SuppressLint("InlinedApi")
	private void setPopupWindow() {
		// 设置视图
		setContentView(mPopView);
		// 设置PopupWindow的窗口的大小
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗口是否可点击
		setFocusable(true);
		/** 如果设置一个背景，你就可以响应返回按钮事件 */
		setAnimationStyle(R.style.mypopwindow_anim_style);
		// Color.TRANSPARENT makes the background fully transparent while keeping it non-null.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Touch事件的处理
		mPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Treats a release above the top of the id_pop_layout_sex panel as a tap outside:
				// with the panel's top at 300 px, lifting at y 120 dismisses, at y 450 does not.
				// Returning true consumes every touch on the popup view.
				int height = mPopView.findViewById(R.id.id_pop_layout_sex)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * 让外部类实现各个按钮的单击事件
	 * 
	 * @param mListener
	 */
	public void setOnItemClickListener(CustomPopupWindow.OnItemClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null)
			mListener.setOnItemClick(v);
	}

	/**
	 * 监听各个按钮单击事件
	 *
	 */
	public interface OnItemClickListener {
		void setOnItemClick(View v);
	}

}
