/*
 * Base FragmentActivity that works like BasicActivity but without a layout, toast helpers or a
 * removal method. onCreate hides the status bar on Android 5.0 and later and registers the
 * instance with App. The class offers the same single-field progress dialog and the same
 * login-expired dialog. The inner broadcast receiver finishes this activity when it gets a
 * matching action; this class itself creates and registers no instance of it.
 */
package com.elritia.hairdress.design.basic.aty;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elritia.hairdress.design.basic.BasicInterface;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.LoginAty;

/**
 * 描述：FragmentActivity基础类
 */

public class BasicFragmentActivity extends FragmentActivity implements BasicInterface {
    private BasicFragmentActivity mContext;
    private App myApplication;

    private ProgressDialog m_progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 5.0 及以上隐藏状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Tools.hideStatusBar(this);
        }

        if (myApplication == null) {
            // The cast requires the manifest's application class to be App.
            myApplication = (App) this.getApplication();
        }

        // mContext must be assigned before addActivity, because addActivity registers mContext
        // rather than this.
        mContext = this;
        addActivity();
    }
    private void addActivity() {
        myApplication.addActivity_(mContext);
    }
    /**
     * 账号过期，重新登陆对话框
     */
    public void showTimeOutDialog(){
        DialogUtils.showAlertDialog11(this, "登录过期", "个人登录信息已过期，请重新登入", "重新登入", "取消", new DialogUtils.ClickCallBack() {
            @Override
            public void okClick(Dialog dialog) {
                // Confirming overwrites the stored username and password with empty strings and
                // calls App.removeALLActivity_. It then opens LoginAty and finishes this activity
                // before closing the dialog.
                SharepreferenceUserInfo.putString(BasicFragmentActivity.this, "username", "");
                SharepreferenceUserInfo.putString(BasicFragmentActivity.this, "password", "");
                ((App) getApplication()).removeALLActivity_();
                Intent intent = new Intent(BasicFragmentActivity.this, LoginAty.class);
                BasicFragmentActivity.this.startActivity(intent);
                BasicFragmentActivity.this.finish();
                dialog.dismiss();
            }

            @Override
            public void cancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
    @Override
    public void initView() {

    }

    @Override
    public void setData() {

    }
    /**
     * 显示拖动进度条
     *
     * @param tip
     */
    public void showProgressDialog(String tip) {
        // Dismissing first keeps the older dialog from staying on screen once its only reference
        // is replaced.
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialog.setMessage(tip);
        m_progressDialog.setCancelable(false);
        m_progressDialog.setCanceledOnTouchOutside(false);
        m_progressDialog.show();
    }
    /**
     * 显示拖动进度条
     *
     * @param tip ， cancelable:点击对话框外是否可以取消
     */
    public void showProgressDialog(String tip,boolean cancelable) {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
        // The last argument decides whether the user can cancel this indeterminate dialog, whereas
        // the tip-only overload never allows it.
        m_progressDialog = ProgressDialog.show(this, "", tip, true, cancelable);
    }

    public void dismissProgressDialog() {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        // Nulling the field makes a repeated call do nothing.
        m_progressDialog = null;
    }
    /**
     * 内部类
     * 用于其他Activity界面完全退出应用程序
     *
     *
     */
    class PublicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("exit".endsWith(action)){
                finish();
            }
        }
    }
}
