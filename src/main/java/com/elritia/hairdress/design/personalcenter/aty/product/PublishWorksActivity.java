/*
 * Lets a user write a short text, attach one picture from the camera or the gallery, and publish
 * both as a work. Choosing a source asks for runtime permissions on API 23 and above, and a
 * granted request reopens the same source from onRequestPermissionsResult. The picture's file path
 * ends up in upLoadPicPath, which also drives the preview and is cleared by the delete button.
 * Publishing runs in two steps: publishProductIMG uploads the image as base64, and only its
 * success callback calls publishProduct, which sends the text and the returned image URL. savePath
 * is written before the camera starts and kept in the saved instance state, so onActivityResult
 * can still find the photo after the activity is recreated.
 */
package com.elritia.hairdress.design.personalcenter.aty.product;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 发布作品
 */

public class PublishWorksActivity extends BasicActivity implements View.OnClickListener {
    private EditText edt_content;
    private View frl_img;
    private ImageView img_pic;
    private List<String> imgList;
    /**
     * Each request code serves both startActivityForResult and requestPermissions, so
     * onActivityResult and onRequestPermissionsResult use the same values to tell camera from
     * album.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 1;
    private static final int REQUEST_CODE_PIC_ALBUM = 2;
    /**
     * Built once when the activity is constructed, from Tools.getSDPath plus fixed folder names,
     * so every photo taken in this screen goes to the same folder.
     */
    private String saveDir = Tools.getSDPath() + File.separator + "meifa" + File.separator + "works" + File.separator;
    /**
     * File the camera app is asked to write to; it is set in getPicFromCamera before the camera
     * starts and read back in onActivityResult.
     */
    private String savePath;
    private CommonRecyclerSimpleTypeAdapter picAdapter;
    /**
     * Path of the picture that will be uploaded; empty or null means nothing is attached, which is
     * what the publish check looks for.
     */
    private String upLoadPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before any view is set up, because onActivityResult for a pending camera
            // capture arrives after a recreated activity's onCreate and needs this path.
            savePath = savedInstanceState.getString("savePath");//拍照时界面被回收，恢复照片的保存路径
        }
        setContentView(R.layout.activity_publish_works);
        // From API 21 the toolbar gets top padding equal to the status bar height, so its content
        // is laid out below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        // Views are looked up first; the listeners then attach to the same layout ids.
        initView();
        setListener();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a photo taken after the activity was
        // destroyed could not be located.
        outState.putString("savePath", savePath);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("发布作品");
        edt_content = (EditText) findViewById(R.id.edt_content);
        img_pic = (ImageView) findViewById(R.id.img_pic);
        frl_img = findViewById(R.id.frl_img);
    }

    private void setListener() {
        findViewById(R.id.tv_publish).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_del).setOnClickListener(this);
        findViewById(R.id.img_getPic).setOnClickListener(this);
    }

    /**
     * Left empty; the screen has no initial data to load.
     */
    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                //发布
                String content = edt_content.getText().toString();
                // Text is checked before the picture, so with both missing only the text prompt is
                // shown.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, "请填写内容");
                    return;
                }
                if (TextUtils.isEmpty(upLoadPicPath)) {
                    ToastUtils.showToast(this, "请添加要发布的的作品图片");
                    return;
                }
                // Starts the image upload; the work itself is posted only after the upload returns
                // an image URL.
                publishProductIMG(content);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_getPic:
                //添加图片
                DialogUtils.showSelectItemDialog(this, "拍照", "从手机相册选择", "取消", new DialogUtils.SelectCallBack() {
                    @Override
                    public void select1(Dialog dialog) {
                        // On API 23 and above the camera path needs both CAMERA and
                        // WRITE_EXTERNAL_STORAGE, because the photo is written to external
                        // storage; if either is missing, both are requested and the camera is
                        // opened later from onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(PublishWorksActivity.this, Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(PublishWorksActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                getPicFromCamera();
                            } else {
                                ActivityCompat.requestPermissions(PublishWorksActivity.this, permissions, REQUEST_CODE_CAPTURE_CAMERA);//动态获取权限
                            }
                        } else {
                            getPicFromCamera();
                        }
                        // The choice dialog is dismissed whether the camera opened or a permission
                        // request was shown.
                        dialog.dismiss();

                    }

                    @Override
                    public void select2(Dialog dialog) {

                        if (Build.VERSION.SDK_INT >= 23) {
                            // The album path only needs READ_EXTERNAL_STORAGE, since the picked
                            // image is read from a file path.
                            if (ContextCompat.checkSelfPermission(PublishWorksActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(PublishWorksActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PIC_ALBUM);
                            } else {
                                getPicFromAlbum();
                            }
                        } else {
                            getPicFromAlbum();
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void select3(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.img_del:
                // Clearing the path makes the next publish attempt fail the picture check;
                // savePath is left as it is.
                upLoadPicPath = "";
                frl_img.setVisibility(View.GONE);
                break;
        }


    }


    private void publishProductIMG(final String content) {
        // The progress dialog is dismissed on each exit: a missing file, an error, or the end of
        // the response callback.
        showProgressDialog("发布中...", true);
        File file = new File(upLoadPicPath);
        // If the chosen file no longer exists, the dialog is closed and nothing is sent, with no
        // message.
        if (file.exists()) {
            Bitmap bitmap;
            // The limit is 256 * 1024 = 262144 bytes; for example, a 300 KB photo is loaded
            // through Tools.getShowPicture with 500 by 500 bounds, while a 100 KB one is decoded
            // at full size.
            if (file.length() > 256 * 1024) {//图片大于256k无脑压缩。
                bitmap = Tools.getShowPicture(upLoadPicPath, 500F, 500F);
            } else {
                bitmap = BitmapFactory.decodeFile(upLoadPicPath);
            }
            // The bitmap is sent as a base64 string in the imgbase form field, tagged with imgtype
            // so the server files it as a staff work.
            String imgString = Tools.bitmapToBase64(this, bitmap);
            OkHttpUtils.getInstance();
            OkHttpUtils
                    .post()
                    .url("http://api.service.example/v1/imgupload/upload?response_code=json")
                    .addParams("imgbase", imgString)
                    .addParams("imgtype", "staffworks")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissProgressDialog();
                            Log.d("debug", e.toString());
                            HttpUtils.onErrorString(PublishWorksActivity.this, e);
                        }

                        @Override
                        public void onResponse(String response, int id, int statusCode) {
                            // Any non-200 status is turned into a message by ErrorCode and skips
                            // JSON parsing.
                            if (statusCode == 200) {
                                try {
                                    JSONObject resultJson = new JSONObject(response);
                                    if (resultJson != null) {
                                        boolean success = resultJson.optBoolean("success");
                                        if (success) {
                                            // A successful upload is nested three levels deep:
                                            // success true at the top, data.code equal to 0, and
                                            // the image address in data.data.url.
                                            JSONObject json = resultJson.optJSONObject("data");
                                            int code = json.optInt("code");
                                            if (code == 0) {
                                                JSONObject data = json.optJSONObject("data");
                                                String picUrl = data.optString("url");
                                                // This callback dismisses the progress dialog at its
                                                // end, so the dialog does not stay up during the
                                                // second request.
                                                publishProduct(content, picUrl);
                                            } else {
                                                ToastUtils.showToast(PublishWorksActivity.this, json.optString("message"));
                                            }
                                        } else {
                                            ToastUtils.showToast(PublishWorksActivity.this, "图片上传失败");
                                        }
                                    }
                                } catch (JSONException e) {
                                    dismissProgressDialog();
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(PublishWorksActivity.this, ErrorCode.getCodeResult(statusCode));
                            }
                            dismissProgressDialog();
                        }
                    });
        } else {
            dismissProgressDialog();
        }

    }

    /**
     * Posts the text as name and the uploaded image URL as cover; the stored login token goes in
     * the query string.
     */
    private void publishProduct(final String content, String url) {
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post()
                .url("https://api.service.example/v1/work/addstaffworks?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("name", content)
                .addParams("cover", url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("debug", e.toString());
                        HttpUtils.onErrorString(PublishWorksActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id, int statusCode) {
                        if (statusCode == 200) {
                            try {
                                JSONObject resultJson = new JSONObject(response);
                                if (resultJson != null) {
                                    boolean success = resultJson.optBoolean("success");
                                    // A published work sets RESULT_OK and closes the screen, so
                                    // the calling screen can tell that something was added.
                                    if (success) {
                                        JSONObject json = resultJson.optJSONObject("data");
                                        if (json != null) {
                                            int code = json.optInt("code");
                                            if (code == 0) {
                                                ToastUtils.showToast(PublishWorksActivity.this, "上传成功");
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                ToastUtils.showToast(PublishWorksActivity.this, json.optString("message"));
                                            }
                                        }
                                    } else {
                                        // When success is false, data.status 401 opens the
                                        // session-timeout dialog from the base activity; other
                                        // failures show the server's message, or a fixed one when
                                        // data is absent.
                                        JSONObject json = resultJson.optJSONObject("data");
                                        if (json != null) {
                                            int status = json.optInt("status");
                                            if (status == 401) {
                                                showTimeOutDialog();
                                            } else {
                                                ToastUtils.showToast(PublishWorksActivity.this, json.optString("message"));
                                            }
                                        } else {
                                            ToastUtils.showToast(PublishWorksActivity.this, "发布作品失败");
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showToast(PublishWorksActivity.this, ErrorCode.getCodeResult(statusCode));
                        }
                    }
                });
    }

    /**
     * Asked for together in one request; onRequestPermissionsResult requires both of its first two
     * results to be granted, so both permissions must be allowed.
     */
    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * 打开相机
     */
    private void getPicFromCamera() {
        // 检查sd状态
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The photo is saved under external storage, so the camera is not started when that
            // storage is not mounted.
            ToastUtils.showToast(this, "没有存储卡");
            return;
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Makes sure the target folder exists before the camera app tries to write into it.
            Tools.checkFileIsExist(this, saveDir);
            // Each capture gets a new name from Tools.createPhotoName, and the path is kept so the
            // result handler can read the file.
            savePath = saveDir + Tools.createPhotoName();
            File photoFile = new File(savePath);
            Uri uri;
            // From API 24, passing a file URI to another app throws FileUriExposedException, so a
            // FileProvider content URI is used and the camera app is granted read access; the
            // authority has to match the provider declared for the app.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "com.elritia.hairdress.design.fileprovider", photoFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(photoFile);
            }
            // With EXTRA_OUTPUT the camera writes the full-size image to the file, so the result
            // intent's data is not used.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Reached when no app can handle the capture intent.
            ToastUtils.showToast(this, "没有找到储存目录");
        }
    }

    /**
     * 打开照片库
     */
    private void getPicFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PIC_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The file is checked as well as the result code, so a capture that wrote
                    // nothing is ignored.
                    File file = new File(savePath);
                    if (file.exists()) {
                        // The upload path is set even if the preview cannot be decoded; the
                        // preview is shown only for a non-null bitmap.
                        upLoadPicPath = savePath;
                        Bitmap bitmap = Tools.getShowPicture(savePath, 500F, 500F);
                        if (bitmap != null) {
                            frl_img.setVisibility(View.VISIBLE);
                            img_pic.setImageBitmap(bitmap);
                        }
                    }
                }
                break;
            case REQUEST_CODE_PIC_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // The gallery returns a content URI, which Tools.getPath resolves to a file
                    // path, so the upload code can open it as a File.
                    String path = Tools.getPath(this, uri);
                    upLoadPicPath = path;
                    Bitmap bitmap = Tools.getShowPicture(path, 500F, 500F);
                    img_pic.setImageBitmap(bitmap);
                    frl_img.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_CAMERA:
                // 相机需要存储和相机两项权限
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromCamera();
                }
                break;
            case REQUEST_CODE_PIC_ALBUM:
                // The album request asks for one permission; an empty result array, for example
                // from a cancelled request, opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromAlbum();
                }
                break;
        }
    }
}
