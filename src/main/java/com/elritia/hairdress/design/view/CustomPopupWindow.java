/*
 * Builds a full-width bottom popup with three buttons and forwards every button click to one
 * listener. The caller tells the buttons apart by view id. A touch released above the inner
 * id_pop_layout area dismisses the popup. Buttons do not dismiss it themselves, so the listener
 * must call dismiss() when needed.
 */
package com.elritia.hairdress.design.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elritia.hairdress.design.R;

/**
 * 底部弹出的头像选择：拍照、从相册选择、取消
 */
public class CustomPopupWindow extends PopupWindow implements View.OnClickListener {

	private OnItemClickListener mListener;
	private View mPopView;

	public CustomPopupWindow(Context context) {
		super(context);
		// Inflated with no parent, so the root's own layout params are ignored. The popup's size
		// comes from setWidth and setHeight below.
		mPopView = LayoutInflater.from(context).inflate(R.layout.popwindow_push_bootm_photo, null);
		mPopView.findViewById(R.id.id_btn_take_photo).setOnClickListener(this);
		mPopView.findViewById(R.id.id_btn_select).setOnClickListener(this);
		mPopView.findViewById(R.id.id_btn_cancelo).setOnClickListener(this);

		setContentView(mPopView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key events such as Back while it is shown.
		setFocusable(true);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		// A transparent drawable is set so the popup has a background while still showing only its
		// own layout.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 点击弹框上方区域时关闭
		mPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop() is measured inside mPopView, so any release with a y above it falls in
				// the empty area over the panel.
				int height = mPopView.findViewById(R.id.id_pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				// Returns true for every touch on the root view, so touches above the panel never
				// reach views behind it.
				return true;
			}
		});
	}

	/**
	 * 让外部类实现各个按钮的单击事件
	 */
	public void setOnItemClickListener(OnItemClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, all three buttons, cancel included, do nothing.
		if (mListener != null)
			mListener.setOnItemClick(v);
	}

	/**
	 * 监听各个按钮单击事件
	 */
	public interface OnItemClickListener {
		/**
		 * Receives the clicked button view, so implementations switch on v.getId() to tell the
		 * three buttons apart.
		 */
		void setOnItemClick(View v);
	}
}
