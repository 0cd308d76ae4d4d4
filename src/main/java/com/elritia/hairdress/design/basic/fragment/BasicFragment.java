/*
 * Base fragment that inflates the layout named by getLayoutId, then runs initData and then
 * initView, so both hooks see mBaseView already set. It also offers toasts shown through the
 * application context, a single reusable progress dialog, and a login-expired dialog that clears
 * stored credentials and restarts at the login screen.
 */
package com.elritia.hairdress.design.basic.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elritia.hairdress.design.basic.aty.App;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.LoginAty;

public abstract class BasicFragment extends Fragment {
    /**
     * Root view inflated from getLayoutId; null until onCreateView runs.
     */
    public View mBaseView;
    /**
     * Holds at most one progress dialog; null when none is showing or the fragment had no
     * activity.
     */
    private ProgressDialog m_progressDialog;


    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the hooks run; the toast helpers use it, so they need onCreateView to have
        // run first.
        mContext = getActivity().getApplicationContext();
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        mBaseView = inflater.inflate(getLayoutId(), container, false);
        //初始化参数
        initData();
        //初始化View
        initView();
        return mBaseView;
    }

    /*登陆过期对话框*/
    public void showTimeOutDialog() {
        DialogUtils.showAlertDialog11(getActivity(), "登录过期", "个人登录信息已过期，请重新登入", "重新登入", "取消", new DialogUtils.ClickCallBack() {
            @Override
            public void okClick(Dialog dialog) {
                // Stored username and password are overwritten with empty strings, then
                // App.removeALLActivity_ runs before the login screen starts.
                SharepreferenceUserInfo.putString(getActivity(), "username", "");
                SharepreferenceUserInfo.putString(getActivity(), "password", "");
                ((App)getActivity().getApplication()).removeALLActivity_();
                getActivity().startActivity(new Intent(getActivity(), LoginAty.class));
                getActivity().finish();
                dialog.dismiss();
            }

            @Override
            public void cancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @return 布局文件ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化参数
     */
    public abstract void initData();

    /**
     * 初始化view
     */
    public abstract void initView();

    /**
     * 显示toast
     *
     * @param string
     */
    public void showToastShort(String string) {

        Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();

    }

    public void showToastLong(String string) {
        Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
    }


    /**
     * 显示等待对话框
     *
     * @param strId
     * @param cancelable
     */
    public void showProgressDialog(int strId, boolean cancelable) {
        String msg = getString(strId);
        showProgressDialog(msg, cancelable);
    }

    /**
     * 显示dialog
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        // Any showing dialog is dismissed first so repeated calls never stack dialogs.
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            // 如果对话框已经存在，则先取消
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
        // A detached fragment gets no dialog, and the field stays null.
        if (getActivity() != null) {
            m_progressDialog = ProgressDialog.show(getActivity(), "", msg, true, cancelable);
        }
    }

    /**
     * Can be called repeatedly; when nothing is showing it only clears the field.
     */
    public void dismissProgressDialog() {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
    }

}
