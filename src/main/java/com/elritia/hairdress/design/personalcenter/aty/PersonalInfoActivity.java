/*
 * Shows and edits the profile of the user whose token is kept in shared preferences. On creation
 * it fetches the profile, fills the gender, name and avatar views, and switches between the
 * content view and an error image. Gender changes are posted straight from a picker dialog, and
 * name changes come back from a separate screen. An avatar goes from the camera or album through
 * onActivityResult, is decoded (files over 256 KB are downscaled), uploaded as Base64 by
 * changeIcon, and then its returned URL is registered by uploadIconPath. The fields gender,
 * savePath and isChanged carry state between these asynchronous callbacks; isChanged decides
 * whether leaving reports RESULT_OK to the caller.
 */
package com.elritia.hairdress.design.personalcenter.aty;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.view.CircularImage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.UnknownHostException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Passed with img_loadError to ViewShowTools.setViewShow: true with state 0 after a successful
     * load, and false with state 1, or state 2 for an unknown host, after a failed load.
     */
    private View linear_content;
    private ImageView img_loadError;
    /**
     * Request code checked in onActivityResult; the permission request codes 1 and 2 arrive
     * through onRequestPermissionsResult instead, so they do not collide with this value.
     */
    private static final int REQUEST_CHANGE_NAME = 1;
    private CircularImage img_icon;
    private TextView tv_sex, tv_nickName;
    /**
     * Camera and album request codes, each handled by its own branch in onActivityResult.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 9;
    private static final int REQUEST_CODE_PIC_ALBUM = 10;
    /**
     * Set from the loaded profile and again after a successful gender change; the gender dialog
     * compares against it so that choosing the current value sends no request.
     */
    private String gender;//"1"代表男,"2"代表女
    /**
     * Target directory for camera captures, passed to Tools.checkFileIsExist before each capture.
     */
    private String saveDir = Tools.getSDPath() + File.separator + "meifa" + File.separator + "info" + File.separator;
    /**
     * Set only when the name screen returns RESULT_OK or the avatar URL is registered
     * successfully; gender changes leave it untouched.
     */
    private boolean isChanged = false;//是否修改过个人信息（头像、昵称）
    /**
     * Full path of the file the camera app was asked to write. onActivityResult reads it after
     * capture, so it is saved in the instance state bundle in case the activity is recreated while
     * the camera app is in front.
     */
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // From Lollipop on, pads the toolbar down by the status bar height so that its content
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View view = findViewById(R.id.main＿toolbar);
            view.setPadding(0, statusBarHeight, 0, 0);
        }
        // Restored before any result is delivered, because the camera branch of onActivityResult
        // opens the file at savePath.
        if (savedInstanceState != null) {
            savePath = savedInstanceState.getString("savePath");
        }
        // Views must be looked up before listeners are attached and before loadInfo's callbacks
        // write into them.
        initView();
        setListener();
        loadInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("savePath", savePath);
    }


    @Override
    public void initView() {
        img_loadError = (ImageView) findViewById(R.id.img_loadError);
        linear_content = findViewById(R.id.linear_content);
        img_icon = (CircularImage) findViewById(R.id.img_icon);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人信息");
    }

    /**
     * The error image doubles as a retry button: tapping it calls loadInfo again.
     */
    public void setListener() {
        findViewById(R.id.linear_icon).setOnClickListener(this);
        findViewById(R.id.linear_name).setOnClickListener(this);
        findViewById(R.id.linear_sex).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        img_loadError.setOnClickListener(this);
        img_loadError.setOnClickListener(this);
    }

    /**
     * 加载个人信息
     */
    private void loadInfo() {
        // The progress dialog is dismissed in onError and at the end of onResponse, so every
        // outcome of the request closes it.
        showProgressDialog("加载中...", true);
        // The token is sent as a query parameter on a POST that carries no body parameters.
        String url = "https://api.example/v1/person/staffinfo?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        // A host lookup failure is shown as state 2 (no network); every other
                        // exception as state 1.
                        if (e instanceof UnknownHostException) {//网络未连接
                            ViewShowTools.setViewShow(false, 2, img_loadError, linear_content);
                        } else {
                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                        }
                        HttpUtils.onErrorString(PersonalInfoActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        // Expected body: {success, data:{code, message, data:{profile}}}. For
                        // example, success true with code 0 shows the content and passes the inner
                        // data to setUIData, while code 3 shows the error image and toasts
                        // data.message.
                        if (statusCode == 200) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                if (obj != null) {
                                    boolean success = obj.optBoolean("success");
                                    if (success) {
                                        JSONObject dataObj = obj.optJSONObject("data");
                                        if (dataObj != null) {
                                            int code = dataObj.optInt("code");
                                            if (code == 0) {
                                                ViewShowTools.setViewShow(true, 0, img_loadError, linear_content);
                                                JSONObject data = dataObj.optJSONObject("data");
                                                setUIData(data);
                                            } else {
                                                ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                                ToastUtils.showToast(PersonalInfoActivity.this, dataObj.optString("message"));
                                            }
                                        }
                                    } else {
                                        // On success false, data holds a status; 401 opens the
                                        // time-out dialog, and any other status shows the error
                                        // image plus the server's message.
                                        JSONObject failObj = obj.optJSONObject("data");
                                        if (failObj != null) {
                                            int status = failObj.optInt("status");
                                            if (status == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                                ToastUtils.showToast(PersonalInfoActivity.this, failObj.optString("message"));
                                            }
                                        }else {
                                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                            ToastUtils.showToast(PersonalInfoActivity.this, "数据加载失败");
                                        }
                                    }
                                } else {
                                    ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                                    ToastUtils.showToast(PersonalInfoActivity.this, "个人信息加载失败");
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            // Non-200 HTTP codes are turned into a message by
                            // ErrorCode.getCodeResult.
                            ToastUtils.showToast(PersonalInfoActivity.this, ErrorCode.getCodeResult(statusCode));
                            ViewShowTools.setViewShow(false, 1, img_loadError, linear_content);
                        }
                        // Runs after every branch, including after the catch, so the dialog cannot
                        // stay open.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * A null profile changes nothing. Only "1" and "2" map to a gender label; any other value,
     * including an empty one, shows a toast and leaves the label unchanged.
     */
    private void setUIData(JSONObject data) {
        if (data != null) {
            gender = data.optString("gender");//1代表男,2代表女
            if (!TextUtils.isEmpty(gender) && "1".equals(gender)) {
                tv_sex.setText("男");
            } else if (!TextUtils.isEmpty(gender) && "2".equals(gender)) {
                tv_sex.setText("女");
            } else {
                ToastUtils.showToast(this, "无性别信息");
            }

            String realname = data.optString("realname");
            if (!TextUtils.isEmpty(realname)) {
                tv_nickName.setText(realname);
                // The name is also cached in preferences under "name", which keeps it available to
                // code that reads that key.
                SharepreferenceUserInfo.putString(this, "name", realname);
            }

            // The portrait value is a path that setIcon appends to a fixed image host; an empty
            // value keeps the current image.
            String portrait = data.optString("portrait");
            if (!TextUtils.isEmpty(portrait)) {
                setIcon(portrait);
            }
        }
    }

    /**
     * Glide loads the host-prefixed path cropped to a circle, shows the default avatar mipmap
     * while loading and on failure, and caches both the source and the transformed image on disk.
     * The URL returned by the upload in uploadIconPath goes through the same prefixing.
     */
    private void setIcon(String portrait) {
        GlideApp.with(PersonalInfoActivity.this).load("http://pic.example" + portrait).circleCrop().placeholder(R.mipmap.mr_tx).error(R.mipmap.mr_tx).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(img_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reloads the profile after a failed load.
            case R.id.img_loadError:
                loadInfo();
                break;
            case R.id.img_back:
                setBack();
                break;
            // The avatar row offers camera (first), album (second) and cancel (third).
            case R.id.linear_icon:
                DialogUtils.showSelectItemDialog(PersonalInfoActivity.this, "拍照", "从手机相册选择", "取消", new DialogUtils.SelectCallBack() {
                    @Override
                    public void select1(Dialog dialog) {
                        dialog.dismiss();
                        // From API 23, the camera path needs both storage-write and camera grants.
                        // Request code 1 sends the answer to onRequestPermissionsResult, which
                        // starts the capture only if both are granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if ((ContextCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                getPicFromCamera();
                            } else {
                                ActivityCompat.requestPermissions(PersonalInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                            }
                        } else {
                            getPicFromCamera();
                        }

                    }

                    @Override
                    public void select2(Dialog dialog) {
                        dialog.dismiss();
                        // The album path needs only read permission; its request code 2 is handled
                        // separately in onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(PersonalInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                            } else {
                                getPicFromAlbum();
                            }
                        } else {
                            getPicFromAlbum();
                        }
                    }

                    @Override
                    public void select3(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.linear_sex:
                DialogUtils.showSelectItemDialog(PersonalInfoActivity.this, "男", "女", "取消", new DialogUtils.SelectCallBack() {
                    @Override
                    public void select1(Dialog dialog) {
                        // Skips the network call when the chosen gender already matches the
                        // current one; the dialog is closed either way.
                        if (!"1".equals(gender)) {
                            subChangeSex("1");
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void select2(Dialog dialog) {
                        if (!"2".equals(gender)) {
                            subChangeSex("2");
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void select3(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.linear_name:
                // Sends the displayed name under "name"; the edited name comes back in
                // onActivityResult under "nickName".
                Intent intent = new Intent(PersonalInfoActivity.this, ChangeNickNameActivity.class);
                String nickName = tv_nickName.getText().toString().trim();
                intent.putExtra("name", nickName);
                startActivityForResult(intent, REQUEST_CHANGE_NAME);
                break;
            default:
                break;
        }
    }

    /**
     * Hardware back takes the same route as the toolbar back button, so both report changes the
     * same way.
     */
    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * Without any change the activity finishes with the default result, RESULT_CANCELED, so the
     * caller can skip refreshing.
     */
    private void setBack() {
        if (isChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 调用相机
     */
    private void getPicFromCamera() {
        // Capture writes to external storage, so it only starts when that storage is mounted;
        // otherwise a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 启动系统相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Tools.checkFileIsExist(PersonalInfoActivity.this, saveDir);
                // Each capture gets a fresh file name. Storing the path in savePath is what lets
                // onActivityResult find the photo, since the camera writes to EXTRA_OUTPUT instead
                // of returning the image.
                savePath = saveDir + Tools.createPhotoName();
                File file = new File(savePath);
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(PersonalInfoActivity.this, "com.elritia.hairdress.design.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
            } catch (ActivityNotFoundException ignored) {
                ToastUtils.showToast(PersonalInfoActivity.this, "没有找到储存目录");
            }
        } else {
            ToastUtils.showToast(PersonalInfoActivity.this, "没有存储卡");
        }
    }

    /**
     * 从相册选取图片
     */
    private void getPicFromAlbum() {
        // 从相册中取图片
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_CODE_PIC_ALBUM);
    }

    /**
     * 提交修改性别
     */
    private void subChangeSex(final String sex) {
        // Posts the new sex value together with options "1". On code 0 it stores the value in
        // gender and relabels the view; only "1" gets the first label, and anything else gets the
        // second.
        showProgressDialog("修改中...", true);
        String url = "https://api.example/v1/person/modifinfo?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url(url)
                .addParams("sex", sex)
                .addParams("options", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(PersonalInfoActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        if (statusCode == 200) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                if (obj != null) {
                                    boolean success = obj.optBoolean("success");
                                    if (success) {
                                        JSONObject data = obj.optJSONObject("data");
                                        int code = data.optInt("code");
                                        if (code == 0) {
                                            gender = sex;
                                            ToastUtils.showToast(PersonalInfoActivity.this, "修改性别成功");
                                            if ("1".equals(gender)) {
                                                tv_sex.setText("男");
                                            } else {
                                                tv_sex.setText("女");
                                            }
                                        } else {
                                            ToastUtils.showToast(PersonalInfoActivity.this, data.optString("message"));
                                        }
                                    } else {
                                        // On success false, status 401 opens the time-out dialog;
                                        // otherwise the server message, or a generic failure
                                        // toast, is shown.
                                        JSONObject failObj = obj.optJSONObject("data");
                                        if (failObj != null) {
                                            int status = failObj.optInt("status");
                                            if (status == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(PersonalInfoActivity.this, failObj.optString("message"));
                                            }
                                        }else {
                                            ToastUtils.showToast(PersonalInfoActivity.this, "修改性别失败");
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(PersonalInfoActivity.this, "修改性别失败");
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(PersonalInfoActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        // Closes the dialog after every outcome of the response, including a parse
                        // failure.
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHANGE_NAME:
                // Only a confirmed edit with returned data updates the label and marks the screen
                // as changed.
                if (resultCode == RESULT_OK && data != null) {
                    isChanged = true;
                    String nickName = data.getStringExtra("nickName");
                    tv_nickName.setText(nickName);
                }
                break;
            case REQUEST_CODE_CAPTURE_CAMERA:
                // The result intent is not used here, because the photo was written to savePath; a
                // missing file means nothing was captured, and then nothing happens.
                if (resultCode == RESULT_OK) {
                    File file = new File(savePath);
                    if (file.exists()) {
                        long length = file.length();
                        Bitmap bitmap;
                        // The threshold is 1024 × 256 = 262144 bytes. A 300000-byte photo goes
                        // through Tools.getShowPicture with 500 × 500 bounds, while a 200000-byte
                        // one is decoded at full size.
                        if (length > 1024 * 256) {//大于256KB的图片先压缩
                            bitmap = Tools.getShowPicture(savePath, 500f, 500f);
                        } else {
                            bitmap = BitmapFactory.decodeFile(savePath);
                        }
                        // A failed decode yields null, and then no upload starts.
                        if (bitmap != null) {
                            changeIcon(bitmap);
                        }
                    }
                }
                break;
            case REQUEST_CODE_PIC_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // The picked content Uri is turned into a file path by Tools.getPath, and that
                    // path then goes through the same size check and decode as a camera photo.
                    String picPath = Tools.getPath(this, uri);
                    File file = new File(picPath);
                    if (file.exists()) {
                        long length = file.length();
                        Bitmap bitmap;
                        if (length > 1024 * 256) {
                            bitmap = Tools.getShowPicture(picPath, 500f, 500f);
                        } else {
                            bitmap = BitmapFactory.decodeFile(picPath);
                        }
                        if (bitmap != null) {
                            changeIcon(bitmap);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 上传图片
     */
    private void changeIcon(Bitmap bitmap) {
        // First step of an avatar change. The bitmap is sent as Base64 with imgtype "avatar", and
        // the URL at data.data.url in the response is handed to uploadIconPath, which links it to
        // the profile.
        showProgressDialog("头像修改中...", true);
        String imgBase64 = Tools.bitmapToBase64(PersonalInfoActivity.this, bitmap);
        String url = "http://api.example/v1/imgupload/upload?response_code=json";
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url(url)
                .addParams("imgbase", imgBase64)
                .addParams("imgtype", "avatar")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgressDialog();
                        HttpUtils.onErrorString(PersonalInfoActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        if (statusCode == 200) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                if (obj != null) {
                                    boolean success = obj.optBoolean("success");
                                    if (success) {
                                        JSONObject data = obj.optJSONObject("data");
                                        int code = data.optInt("code");
                                        if (code == 0) {
                                            JSONObject dat = data.optJSONObject("data");
                                            String url = dat.optString("url");
                                            uploadIconPath(url);
                                        } else {
                                            ToastUtils.showToast(PersonalInfoActivity.this, data.optString("message"));
                                        }
                                    } else {
                                        // A success-false upload only toasts; no second request is
                                        // made.
                                        ToastUtils.showToast(PersonalInfoActivity.this, "图片上传失败");
                                    }
                                }

                            } catch (JSONException e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(PersonalInfoActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                        // Dismissed when the upload response arrives, before the uploadIconPath
                        // request started above has answered.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Second step of an avatar change: tells the profile service to use the uploaded URL as the
     * head image. On code 0 it marks the screen as changed and shows the new image through
     * setIcon.
     */
    private void uploadIconPath(final String url) {
        String requestUrl = "https://api.example/v1/person/modifyhead?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token");
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url(requestUrl)
                .addParams("headurl", url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("debug",e.toString());
                        HttpUtils.onErrorString(PersonalInfoActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        if (statusCode == 200) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                if (obj != null) {
                                    boolean success = obj.optBoolean("success");
                                    if (success) {
                                        JSONObject data = obj.optJSONObject("data");
                                        if (data != null) {
                                            int code = data.optInt("code");
                                            if (code == 0) {
                                                isChanged = true;
                                                ToastUtils.showToast(PersonalInfoActivity.this, "头像修改成功");
                                                setIcon(url);
                                            } else {
                                                ToastUtils.showToast(PersonalInfoActivity.this, data.optString("message"));
                                            }
                                        }
                                    } else {
                                        // Same failure handling as the other profile calls: 401
                                        // opens the time-out dialog, other statuses toast the
                                        // server message.
                                        JSONObject failObj = obj.optJSONObject("data");
                                        if (failObj != null) {
                                            int status = failObj.optInt("status");
                                            if (status == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(PersonalInfoActivity.this, failObj.optString("message"));
                                            }
                                        }else {
                                            ToastUtils.showToast(PersonalInfoActivity.this, "头像修改失败");
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(PersonalInfoActivity.this, "头像修改失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(PersonalInfoActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Case 1 is the camera request, with grants in the order asked for: storage write,
                // then camera. Both must be granted to retry the capture; otherwise the request
                // ends silently.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromCamera();
                }
                break;
            case 2:
                // Case 2 is the album request, with a single read grant; if it is denied, nothing
                // happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromAlbum();
                }
                break;
            default:
                break;
        }
    }
}
