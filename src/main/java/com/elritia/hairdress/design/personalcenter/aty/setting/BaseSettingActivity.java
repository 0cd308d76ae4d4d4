/*
 * Runs a settings screen that loads the user's online state from the server and shows it as the
 * selected state of a switch image. Tapping the switch posts the opposite state, and the image
 * changes only after the server confirms the change. The other rows open the change-password,
 * about and user-rules screens. They can also dial a fixed number after a confirmation dialog and
 * a CALL_PHONE permission check, or log out by blanking the saved username and password and
 * opening the login screen. Both server calls expect the same reply shape: a success flag and a
 * data object holding a code, a message or a status.
 */
package com.elritia.hairdress.design.personalcenter.aty.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.App;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.login.aty.LoginAty;
import com.elritia.hairdress.design.personalcenter.aty.ChangePasswordActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the clicks of every view wired in setListener through one onClick that switches on the
 * view id.
 */
public class BaseSettingActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Selected means online. Its selected state is the screen's only record of the current state,
     * and onClick reads it to decide which value to post.
     */
    private ImageView img_switch;
    private TextView tv_exit,tv_call;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so the
     * call-permission answer is handled only for this request.
     */
    private static final int REQUEST_CALL_PHONE = 0x0032;
    /**
     * Holds the number given to callRequest, because on Marshmallow and later the dial happens
     * later in the permission callback.
     */
    private String phoneNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_setting);
        // From Lollipop on, the toolbar's top padding is set to the status bar height, which puts
        // its content below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int padd = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0,padd,0,0);
        }
        initView();
        setData();
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("设置");
        img_switch = (ImageView) findViewById(R.id.img_switch);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_call = (TextView) findViewById(R.id.tv_call);
        setListener();
        // The request is asynchronous, so the switch keeps its layout default until the reply
        // arrives, or for good if the request fails.
        getOnLineState();
    }

    private void getOnLineState(){

        OkHttpUtils.get().url("https://api.salon.example/v1/person/loginstate?response_code=json&token="+ SharepreferenceUserInfo.getString(this,"token")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(BaseSettingActivity.this,"获取在线状态失败");
            }

            @Override
            public void onResponse(String response, int id, int statusCode) {
                // Any non-200 status skips parsing and shows the text that ErrorCode gives for
                // that status.
                if (statusCode==200){
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null) {
                            boolean success = object.optBoolean("success");
                            if (success) {
                                JSONObject obj = object.optJSONObject("data");
                                int code = obj.optInt("code");
                                // Code 0 means the lookup worked. The nested data string "1"
                                // selects the switch (online) and "0" clears it; an empty or any
                                // other value leaves the switch as it is.
                                if (code == 0) {
                                    String data = obj.optString("data");
                                    if (!TextUtils.isEmpty(data)){
                                        if ("0".equals(data)){
                                            img_switch.setSelected(false);
                                        }else if ("1".equals(data)){
                                            img_switch.setSelected(true);
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(BaseSettingActivity.this, obj.optString("message"));
                                }
                            } else {
                                // When success is false, a data status of 401 opens the time-out
                                // dialog, and any other status shows the server's message. If the
                                // data object is missing, the generic failure toast is shown.
                                JSONObject obj = object.optJSONObject("data");
                                if (obj != null) {
                                    if (obj.optInt("status") == 401) {
                                        showTimeOutDialog();
                                    } else {
                                        ToastUtils.showToast(BaseSettingActivity.this, obj.optString("message"));
                                    }
                                }else{
                                    ToastUtils.showToast(BaseSettingActivity.this,"获取在线状态失败");
                                }
                            }
                        }else{
                            ToastUtils.showToast(BaseSettingActivity.this,"获取在线状态失败");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        ToastUtils.showToast(BaseSettingActivity.this,"获取在线状态失败");
                    }
                }else{
                    ToastUtils.showToast(BaseSettingActivity.this, ErrorCode.getCodeResult(statusCode));
                }
            }
        });
    }

    @Override
    public void setData() {

    }

    private void setListener() {
        img_switch.setOnClickListener(this);
        findViewById(R.id.linear_changePassword).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.linear_call).setOnClickListener(this);
        findViewById(R.id.tv_users).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        tv_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_switch:
                // The tap asks for the opposite of what the switch shows. For example, selected
                // (online) posts offline, and unselected posts online. The image itself changes
                // only in setOnLineState's success branch.
                boolean selected = img_switch.isSelected();
                boolean isOnLine = true;
                if (selected){
                    isOnLine =false;
                }else{
                    isOnLine = true;
                }
                setOnLineState(isOnLine);
                break;
            case R.id.linear_changePassword://修改密码
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.tv_users:
                startActivity(new Intent(this,RuleActivity.class)
                        .putExtra("activity", "rules_user_knowledge"));
                break;
            case R.id.linear_call: //拨打电话
                // The number is dialed only after the user confirms in this dialog; cancel just
                // closes it.
                DialogUtils.showAlertDialog1(BaseSettingActivity.this, "", "是否拨打电话?", "拨打", "取消", new DialogUtils.ClickCallBack() {
                    @Override
                    public void okClick(Dialog dialog) {
                        String phone = "4000000000";
                        // The dialog is closed before dialing starts, so it is already gone when
                        // the permission prompt or the call screen appears.
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(phone)) {
                            callRequest(phone);
                        } else {
                            showToastShort("号码不存在");
                        }
                    }

                    @Override
                    public void cancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.tv_exit:
                DialogUtils.showAlertDialog1(BaseSettingActivity.this, "", "确定退出应用吗?", "确定", "取消", new DialogUtils.ClickCallBack() {
                    @Override
                    public void okClick(Dialog dialog) {
                        // Logging out overwrites the saved username and password with empty
                        // strings rather than removing the keys.
                        SharepreferenceUserInfo.putString(BaseSettingActivity.this,"username","");
                        SharepreferenceUserInfo.putString(BaseSettingActivity.this,"password","");
                        ((App)getApplication()).removeALLActivity_();
                        // The login screen is started and then this screen finishes, so back from
                        // login does not return here.
                        startActivity(new Intent(BaseSettingActivity.this, LoginAty.class));
                        finish();
                        dialog.dismiss();
                    }

                    @Override
                    public void cancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }
    private void setOnLineState(final boolean isOnLine){

        // Encodes true as "1" and false as "0", the same values getOnLineState reads back.
        String state = "0";
        if (isOnLine){
            state = "1";
        }else{
            state = "0";
        }
                // The progress dialog opened here is closed in onError and at the end of
                // onResponse, so it is dismissed whichever reply comes back.
                showProgressDialog("设置中...",true);
                OkHttpUtils.getInstance();
                // The state is sent as a form parameter, while the saved token goes in the query
                // string, as in getOnLineState.
                OkHttpUtils.post().url("https://api.salon.example/v1/person/loginstate?response_code=json&token="+SharepreferenceUserInfo.getString(this,"token")).addParams("state",state).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        ToastUtils.showToast(BaseSettingActivity.this,"设置失败");
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        if (statusCode==200){
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object != null) {
                                    boolean success = object.optBoolean("success");
                                    if (success) {
                                        JSONObject obj = object.optJSONObject("data");
                                        int code = obj.optInt("code");
                                        if (code == 0) {
                                            // Uses the isOnLine value captured when the tap was
                                            // handled, so a refused or failed post leaves the
                                            // switch showing the old state.
                                            img_switch.setSelected(isOnLine);
                                            ToastUtils.showToast(BaseSettingActivity.this,"设置状态成功");
                                        } else {
                                            ToastUtils.showToast(BaseSettingActivity.this, obj.optString("message"));
                                        }
                                    } else {
                                        JSONObject obj = object.optJSONObject("data");
                                        if (obj != null) {
                                            if (obj.optInt("status") == 401) {
                                                // An expired session is reported in the same way as
                                                // in getOnLineState, by status 401 inside data when
                                                // success is false.
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(BaseSettingActivity.this, obj.optString("message"));
                                            }
                                        }else{
                                            ToastUtils.showToast(BaseSettingActivity.this,"设置状态失败");
                                        }
                                    }
                                }else{
                                    ToastUtils.showToast(BaseSettingActivity.this,"设置状态失败");
                                }
                            }catch (JSONException e){
                                // After a parse error the dialog is dismissed here and once more
                                // at the end of onResponse.
                                dismissProgressDialog();
                                e.printStackTrace();
                                ToastUtils.showToast(BaseSettingActivity.this,"设置状态失败");
                            }
                        }else{
                            ToastUtils.showToast(BaseSettingActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        // Reached on every path through onResponse, including non-200 statuses and
                        // the failure branches above.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * On Marshmallow and later the permission is always requested, and dialing waits for
     * onRequestPermissionsResult. On older versions the manifest grant decides, and the call
     * starts at once or nothing happens.
     */
    private void callRequest(String tel) {
        this.phoneNo = tel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CALL_PHONE);
        } else {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PHONE:
                // An empty results array counts as a denial. A denial dials nothing and shows no
                // message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // Reads the number saved by callRequest, because the permission answer arrives
                    // after callRequest has returned.
                    intent.setData(Uri.parse("tel:" + phoneNo));
                    startActivity(intent);
                }
                break;
        }

    }
}
