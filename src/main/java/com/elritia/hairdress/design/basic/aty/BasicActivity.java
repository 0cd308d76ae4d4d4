/*
 * Base activity that gives subclasses a shared layout, a hidden status bar on Android 5.0 and
 * later, and registration in the App object's activity list. It also provides toast helpers, one
 * tracked progress dialog, a connectivity check and a login-expired dialog. onCreate registers the
 * instance with App; removal happens only through removeActivity or removeALLActivity, and this
 * class calls neither itself. The progress dialog lives in one field, so each show call dismisses
 * any dialog still on screen before replacing it. Confirming the expiry dialog clears the stored
 * username and password, calls App.removeALLActivity_, starts LoginAty and finishes this activity.
 */
package com.elritia.hairdress.design.basic.aty;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.BasicInterface;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.LoginAty;

/**
 *
 描述：BasicActivity

 */

public class BasicActivity extends AppCompatActivity implements BasicInterface {
    private BasicActivity mContext;
    private App myApplication;

    private boolean networkAvailable = true;
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base layout; a subclass that calls setContentView after super.onCreate replaces
        // it.
        setContentView(R.layout.activity_basic);
        // Android 5.0 及以上隐藏状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Tools.hideStatusBar(this);
        }

        if (myApplication == null) {
            // The cast requires the manifest's application class to be App; any other class makes
            // it throw ClassCastException.
            myApplication = (App) this.getApplication();
        }
        // mContext must be set before addActivity, which registers mContext rather than this;
        // swapping these two lines would register null.
        mContext = this;
        addActivity();
    }


    private void addActivity() {
        myApplication.addActivity_(mContext);
    }

    public void removeActivity() {
        myApplication.removeActivity_(mContext);
    }

    public void removeALLActivity() {
        myApplication.removeALLActivity_();
    }

    public void showToastShort(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
    }
    /**
     * 显示拖动进度条
     *
     * @param tip
     */
    public void showProgressDialog(String tip) {
        // Dismissing first keeps the older dialog from staying on screen after its only reference
        // is overwritten.
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialog.setMessage(tip);
        // Neither the back key nor an outside touch closes this dialog, so only
        // dismissProgressDialog or another show call does.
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
        m_progressDialog = ProgressDialog.show(this, "", tip, true, cancelable);
    }

    public void dismissProgressDialog() {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        // Clearing the field makes repeated calls do nothing and lets a later show call see that
        // no dialog is tracked.
        m_progressDialog = null;
    }


    /**
     * 网络是否可用
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            // True only when an active network exists and reports both isConnected and state
            // CONNECTED; a missing ConnectivityManager or no active network gives false.
            if (netWorkInfo != null && netWorkInfo.isConnected()
                    && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
    /**
     * 账号过期，重新登陆对话框
     */

    public void showTimeOutDialog(){
        DialogUtils.showAlertDialog11(this, "登录过期", "个人登录信息已过期，请重新登入", "重新登入", "取消", new DialogUtils.ClickCallBack() {
            @Override
            public void okClick(Dialog dialog) {
                SharepreferenceUserInfo.putString(BasicActivity.this, "username", "");
                SharepreferenceUserInfo.putString(BasicActivity.this, "password", "");
                ((App) getApplication()).removeALLActivity_();
                Intent intent = new Intent(BasicActivity.this, LoginAty.class);
                BasicActivity.this.startActivity(intent);
                BasicActivity.this.finish();
                dialog.dismiss();
            }

            @Override
            public void cancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
    /**
     * onCreate calls neither hook, so a subclass that overrides them must call them itself.
     */
    @Override
    public void initView() {

    }

    @Override
    public void setData() {

    }

}
