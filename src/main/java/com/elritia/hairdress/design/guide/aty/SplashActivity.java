/*
 * Launch screen that shows a two-second countdown and then routes the user onward. It goes to the
 * guide screen when the guide flag is not stored as "false" or the saved version code differs from
 * the installed one; otherwise it logs in automatically with the saved username and password. The
 * routing is posted as a delayed message to mHandler, and the skip controls clear that handler's
 * queue before opening the login screen. The login response leads to the main screen or the login
 * screen, and saved credentials are cleared when the server reports code 1.
 */
package com.elritia.hairdress.design.guide.aty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.LoginAty;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BasicActivity {
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case SWITCH_MAINACTIVITY:
                    String username = SharepreferenceUserInfo.getString(SplashActivity.this, "username"); //读取用户名
                    String password = SharepreferenceUserInfo.getString(SplashActivity.this, "password"); //读取密码
                    //如果用户名或者密码为空，直接跳转到登录页
                    Intent intent;
                    // If either credential is missing there is no auto-login: the login screen
                    // opens and the splash closes.
                    if(TextUtils.isEmpty(username)|| TextUtils.isEmpty(password)){
                         intent = new Intent(SplashActivity.this, LoginAty.class);
                        startActivity(intent);
                        finish();
                    }else{
                        //否则自动登录
                        login(SplashActivity.this, username, password);
                    }
                    break;
                case SWITCH_GUIDACTIVITY:
                    startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                    finish();
                    break;
            }
        }
    };

    /**
     * Preferences file and key read by isFirstEnter; any stored value other than "false" (compared
     * ignoring case) counts as a first entry.
     */
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    /**
     * Message codes for mHandler, sent with a 2000 ms delay from isFirstInitApp.
     */
    private static final int SWITCH_MAINACTIVITY = 1000; // 跳到主页Activity
    private static final int SWITCH_GUIDACTIVITY = 1001; // 跳到引导Activity
    private TextView mTevTime;
    private Timer timer;
    /**
     * Number of seconds shown by the countdown, decreased on each tick.
     */
    private int recLen;
    private TimerTask task;
    private TextView mTevTips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        getIntent().getData();
        // initView runs before isFirstInitApp so the countdown text view is bound before the timer
        // starts writing to it.
        initView();
        isFirstInitApp();
        findViewById(R.id.tologin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing all pending messages cancels the delayed routing message, so it cannot
                // start a second screen after the user skips.
                mHandler.removeCallbacksAndMessages(null);
                startActivity(new Intent(SplashActivity.this, LoginAty.class));
                finish();
            }
        });
    }

    /**
     * 初始化视图控件
     */
    @Override
    public void initView() {
        //设置默认共享服务地址
        String url=SharepreferenceUserInfo.getUrl(this);
        // Seeds the shared service address only when none is stored, so a value saved earlier is
        // kept.
        if (url == null || url.equals("")){
            SharepreferenceUserInfo.setUrl(getApplicationContext(),
                    "http://192.168.10.119:8085/tsw_external_itf/reqExterHandle");
        }

        ImageView view = (ImageView)findViewById(R.id.img_spash);

        mTevTime = (TextView)findViewById(R.id.splash_tev_time);
        mTevTips = (TextView)findViewById(R.id.init_tev_tips);
        mTevTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTevTips.setVisibility(View.GONE);
                mHandler.removeCallbacksAndMessages(null);
                startActivity(new Intent(SplashActivity.this, LoginAty.class));
                finish();

            }
        });
    }

    /**
     * 判断是否第一次启动软件
     */
    private boolean isFirstEnter(Context context, String className) {
        // Null or blank inputs count as "not first"; className is only checked here, and the
        // lookup itself uses a fixed key.
        if (context == null || className == null|| "".equalsIgnoreCase(className))
            return false;
        String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
        // Only the stored text "false" ends the first-entry state; the empty default counts as
        // first.
        if (mResultStr.equalsIgnoreCase("false"))
            return false;
        else
            return true;
    }
    /**
     * 登录函数
     */
    private void login(final Context context,final String username, final String password){
        //发送登录请求
        OkHttpUtils.getInstance();
        // Posts the saved credentials as form parameters. Apart from the early return, every
        // branch of onResponse falls through to the login screen and finish.
        OkHttpUtils.post()
                .url("https://dapi.hairsalon.example/v1/user/login?response_code=json")
                .addParams("username", username)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a request failure the error is reported through HttpUtils, then the
                        // login screen opens.
                        HttpUtils.onErrorString(SplashActivity.this, e);
                        startActivity(new Intent(SplashActivity.this, LoginAty.class));
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id, int code) {
                        // Only HTTP 200 is parsed; any other code shows the ErrorCode message and
                        // falls through to the login screen below.
                        if(code==200) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                boolean success = jsonObj.optBoolean("success");
                                // The expected shape is success true with a data object holding
                                // code, message and an inner data object with the token; success
                                // false or a missing data object falls through to the login
                                // screen.
                                if (success) {
                                    JSONObject data = jsonObj.optJSONObject("data");
                                    if(data != null){
                                        int dataCode = data.optInt("code");
                                        // On code 0 the token is saved and the credentials are
                                        // stored again before the main screen opens.
                                        if(dataCode == 0){
                                            String token = data.optJSONObject("data").optString("token");
                                            SharepreferenceUserInfo.putString(context, "token", token);
                                            SharepreferenceUserInfo.putString(context, "username",username ); //保存用户名
                                            SharepreferenceUserInfo.putString(context, "password", password); //保存登录密码
                                            context.startActivity(new Intent(context,
                                                    MainDesignActivity.class));

                                        }else if(1 == dataCode){
                                            // Code 1 is treated as bad credentials: the server
                                            // message is shown and the stored username and
                                            // password are blanked, so the next launch goes
                                            // straight to the login screen instead of retrying.
                                            String mes = data.optString("message");
                                            ToastUtils.showToast(context,mes);
                                            //抛出密码错误，跳至登录界面。
                                            SharepreferenceUserInfo.putString(context, "username", ""); //清除用户名
                                            SharepreferenceUserInfo.putString(context, "password", ""); //清除登录密码
                                            context.startActivity(new Intent(context,
                                                 LoginAty.class));
                                        }else{
                                            // Any other code opens the login screen and leaves the
                                            // stored credentials unchanged.
                                            context.startActivity(new Intent(context, LoginAty.class));
                                        }
                                        // The return skips the fallback below, so a handled data
                                        // object starts only one screen.
                                        finish();
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged; control then reaches the login
                                // fallback.
                                e.printStackTrace();
                            }
                        }else{
                            ToastUtils.showToast(SplashActivity.this, ErrorCode.getCodeResult(code));
                        }
                        //其余的回复也跳至登录界面
                        startActivity(new Intent(SplashActivity.this, LoginAty.class));
                        finish();
                    }
                });
    }

    /**
     * 是否是第一次启动app
     */
    private void isFirstInitApp() {
        boolean mFirst = isFirstEnter(this, this.getClass().getName());
        // versionCode stays 0 if the package lookup fails, and that 0 is then compared and stored
        // like any other value.
        int versionCode=0;
        try {
            versionCode = this.getPackageManager().getPackageInfo
                    (this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On a first entry the guide opens after two seconds and the current version code is
        // recorded.
        if (mFirst) {
            begin();
            mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 2000);
            SharepreferenceUserInfo.putValue(this,"app_info","versionCode",""+versionCode);
        } else {
            //判断当前软件版本是否和之前版本不一致
            if ("".equals(SharepreferenceUserInfo.getValue(this,"app_info","versionCode")) ||
                    !String.valueOf(versionCode).equals(SharepreferenceUserInfo.getValue(this, "app_info", "versionCode"))) {
                // A missing or different stored version code also leads to the guide and records
                // the new code; for example, a stored "3" with installed code 4 shows the guide
                // once and stores "4".
                begin();
                mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 2000);
                SharepreferenceUserInfo.putValue(this,"app_info","versionCode",""+versionCode);
            } else {
                // When the version is unchanged, the countdown runs and the credential check
                // follows after two seconds.
                begin();
                mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 2000);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more ticks are posted for the finished activity.
        timer.cancel();
    }
    private void begin() {
        // The countdown starts at 2 and shows "2s", then "1s" one second later, matching the 2000
        // ms routing delay; it keeps ticking until onDestroy cancels the timer.
        recLen = 2;
        timer = new Timer();
        newTask();
        // The first tick runs after 1 ms and then every 1000 ms, on the timer's background thread.
        timer.schedule(task, 1, 1000);
    }
    private void newTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                // Each tick moves to the UI thread, because the text view may only be changed
                // there and recLen is then read and written on that one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTevTime.setText(recLen + "s");
                        recLen --;
                    }
                });
            }
        };
    }
}
