/*
 * Lets a user edit a personal introduction text and a list of up to five photos, then save both to
 * a server. Startup reads an optional JSON string from the launching intent and fills the text box
 * and an ImageModel list from its "introduction" and "img" fields. That list backs a RecyclerView
 * whose rows each offer a delete button. New photos come from the camera or the gallery, with
 * runtime permission checks on API 23 and later; the chosen file is uploaded as Base64, and the
 * returned URL is appended to the same list. The confirm button sends the text and the
 * Gson-serialized list, and on success returns RESULT_OK and finishes.
 */
package com.elritia.hairdress.design.personalcenter.aty.introduce;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.DialogUtils;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.elritia.hairdress.design.personalcenter.model.ImageModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:编辑个人介绍
 */

public class EditPersonIntroductActivity extends BasicActivity implements View.OnClickListener{

    private TextView tv_right;
    private View tv_addPhoto;
    private EditText edt_info;
    private RecyclerView recycler_photo;
    /**
     * Raw JSON text passed by the caller under the "data" extra; it may be null or empty, in which
     * case jsonObject stays null.
     */
    private String data;
    /**
     * Parsed form of data. It is null when no extra was given or parsing failed, so setData then
     * starts with an empty text box and no images.
     */
    private JSONObject jsonObject;
    /**
     * Single list shared by the adapter, the delete dialog, the upload callback and
     * changeIntroduce; each change to it is followed by notifyDataSetChanged so the RecyclerView
     * stays in step.
     */
    private ArrayList<ImageModel> imageList;
    private CommonRecyclerSimpleTypeAdapter editImgAdapter;
    /**
     * Directory under external storage where camera shots are written; the path is built once,
     * when the activity object is constructed.
     */
    private String saveDir = Tools.getSDPath()+File.separator+"meifa"+File.separator+"introduce"+File.separator;
    /**
     * Each request code is used both for startActivityForResult and for requestPermissions, so one
     * value routes both onActivityResult and onRequestPermissionsResult to the same source.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 1;
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    /**
     * Absolute path of the file the camera app was told to write. It is set in getPicFromCamera
     * and read in onActivityResult, so it is saved in onSaveInstanceState in case the activity is
     * recreated while the camera is open.
     */
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState!=null){
            savePath = savedInstanceState.getString("savePath");//拍照时界面被回收，恢复照片的保存路径
        }
        setContentView(R.layout.activity_edit_person_info);
        // Pads the toolbar down by the status bar height so that its content clears the status bar
        // area on Lollipop and later.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0,statusBarHeight,0,0);
        }

        // The order matters: getIntentData must fill jsonObject before setData reads it, and
        // initView must look up the views before setListener and setData use them.
        getIntentData();
        initView();
        setListener();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("savePath",savePath);
    }

    /**
     * A parse failure is only printed, which leaves jsonObject null and makes the screen start
     * empty rather than fail.
     */
    private void getIntentData() {
        data = getIntent().getStringExtra("data");
        try {
            if (!TextUtils.isEmpty(data))
                jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        // The shared toolbar's right-hand text view becomes the confirm button; its clicks go to
        // onClick through setListener.
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("确定");
        tv_right.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_addPhoto = findViewById(R.id.tv_addPhoto);
        edt_info = (EditText) findViewById(R.id.edt_info);
        recycler_photo = (RecyclerView) findViewById(R.id.recycler_photo);

        tv_title.setText("编辑");
    }

    private void setListener() {
        tv_right.setOnClickListener(this);
        tv_addPhoto.setOnClickListener(this);
    }

    @Override
    public void setData() {
        // A fresh list is created even when there is no JSON, so later size, add and remove calls
        // never meet null. For example, an "img" array holding two objects with "id" and
        // "filepath" yields two ImageModel entries whose url is that filepath.
        imageList = new ArrayList<>();
        if (jsonObject!=null){
            edt_info.setText(jsonObject.optString("introduction"));
            JSONArray imgArray = jsonObject.optJSONArray("img");
            if (imgArray!=null){
                if (imgArray.length()!=0){
                    int length = imgArray.length();
                    for (int i = 0; i < length; i++) {
                        ImageModel imageModel = new ImageModel();
                        JSONObject obj = imgArray.optJSONObject(i);
                        imageModel.setId(obj.optString("id"));
                        String filepath = obj.optString("filepath");
                        imageModel.setUrl(filepath);
                        imageList.add(imageModel);
                    }
                }
            }
        }
        setImageDataAdapter();
    }

    private void setImageDataAdapter() {
        // Binds each ImageModel to one row of the photo layout. The delete icon is always shown,
        // because every image on this screen can be removed.
        editImgAdapter = new CommonRecyclerSimpleTypeAdapter<ImageModel>(this, imageList, R.layout.item_person_intruduct_imgae) {
            @Override
            public void onBindData(ImageModel model, CommonRecyclerViewHolder holder, int position) {
                ImageView img_del = holder.getSubView(R.id.img_del);
                img_del.setVisibility(View.VISIBLE);
                ImageView img_introduct = holder.getSubView(R.id.img_introduct);
                String url = model.getUrl();
                // Stored urls are paths relative to the picture host, so the host prefix is added
                // here. A placeholder shows while the image loads and an error image replaces it
                // on failure. DiskCacheStrategy.ALL keeps both the source and the resized image on
                // disk.
                GlideApp.with(EditPersonIntroductActivity.this).load("http://pic.salon.example" + url)
                        .placeholder(R.mipmap.mr_l_wjz)
                        .error(R.mipmap.mr_l_sb)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(img_introduct);

                img_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showAlertDialog1(EditPersonIntroductActivity.this, "删除", "删除该图片？", "确定", "取消", new DialogUtils.ClickCallBack() {
                            @Override
                            public void okClick(Dialog dialog) {
                                dialog.dismiss();
                                // Removes the entry at the position this row was bound with, then
                                // redraws the whole list.
                                imageList.remove(position);
                                editImgAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void cancelClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_photo.setLayoutManager(layoutManager);
        // Spacing between photo rows comes from a dimension resource and is applied once, when the
        // adapter is set.
        recycler_photo.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_15)));
        recycler_photo.setAdapter(editImgAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right:
                // The text is trimmed, so input of only spaces counts as empty and blocks
                // submission.
                String content = edt_info.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    ToastUtils.showToast(this,"请输入个人介绍内容");
                }else {
                    changeIntroduce(content);
                }
                break;

            case R.id.tv_addPhoto:
                // The limit of five counts every entry in imageList, both the ones loaded from the
                // intent and the ones uploaded here.
                if (imageList.size() >=5){
                    ToastUtils.showToast(this,"图片不可超过5张");
                }else {
                    //添加图片
                    DialogUtils.showSelectItemDialog(this, "拍照", "从手机相册选择", "取消", new DialogUtils.SelectCallBack() {
                        @Override
                        public void select1(Dialog dialog) {
                            dialog.dismiss();
                            // Taking a photo needs both external-storage write and camera
                            // permission. If either is missing, both are requested under
                            // REQUEST_CODE_CAPTURE_CAMERA, and onRequestPermissionsResult opens
                            // the camera only when both are granted.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (ContextCompat.checkSelfPermission(EditPersonIntroductActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(EditPersonIntroductActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(EditPersonIntroductActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE_CAPTURE_CAMERA);
                                } else {
                                    getPicFromCamera();
                                }
                            } else {
                                getPicFromCamera();
                            }
                        }

                        @Override
                        public void select2(Dialog dialog) {


                            // Choosing from the gallery needs only read access to external
                            // storage. On a grant, onRequestPermissionsResult opens the album.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (ContextCompat.checkSelfPermission(EditPersonIntroductActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(EditPersonIntroductActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PICK_IMAGE);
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
                }

                break;

        }
    }

    /**
     * The "imgs" parameter is an empty string when there are no images. Otherwise it is a JSON
     * object with a single "data" key holding the serialized list, for example {"data":[...two
     * objects...]} for two images, each shaped by ImageModel's fields.
     */
    private void changeIntroduce(String content) {
        showProgressDialog("设置中...",true);
        String listData = "";
        if (imageList.size()!=0){
            HashMap<String, ArrayList<ImageModel>> data = new HashMap<>();
            data.put("data",imageList);
            Gson gson = new Gson();
            listData = gson.toJson(data);
        }

        OkHttpUtils.getInstance();
        // The saved login token is appended to the query string; the text and the images go as
        // form parameters.
        OkHttpUtils.post().url("https://dapi.salon.example/v1/person/modifyinfo?response_code=json&token=" + SharepreferenceUserInfo.getString(this, "token"))
                .addParams("content",content)
                .addParams("imgs",listData)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgressDialog();
                HttpUtils.onErrorString(EditPersonIntroductActivity.this,e);
            }

            @Override
            public void onResponse(String response, int id,int statusCode) {
                // Only HTTP 200 bodies are parsed. When "success" is true and data.code is 0, the
                // introduction is saved. When "success" is false, data.status 401 opens the
                // timeout dialog and any other status shows data.message. The progress dialog is
                // dismissed at the end of this method whichever branch runs.
                if (statusCode==200){
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object!=null){
                            boolean success = object.optBoolean("success");
                            if (success){
                                JSONObject obj = object.optJSONObject("data");
                                if (obj!=null){
                                    int code = obj.optInt("code");
                                    if (code==0){
                                        ToastUtils.showToast(EditPersonIntroductActivity.this,"设置成功");
                                        // RESULT_OK tells the caller that the introduction
                                        // changed.
                                        setResult(RESULT_OK);
                                        finish();
                                    }else {
                                        ToastUtils.showToast(EditPersonIntroductActivity.this,obj.optString("message"));
                                    }
                                }

                            }else{
                                JSONObject failObj = object.optJSONObject("data");
                                if (failObj!=null){
                                    if (failObj.optInt("status")==401){
                                        showTimeOutDialog();
                                    }else {
                                        ToastUtils.showToast(EditPersonIntroductActivity.this,failObj.optString("message"));
                                    }
                                }else {
                                    ToastUtils.showToast(EditPersonIntroductActivity.this,"个人介绍编辑失败");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                }else {
                    ToastUtils.showToast(EditPersonIntroductActivity.this, ErrorCode.getCodeResult(statusCode));
                }
                dismissProgressDialog();
            }
        });
    }


    /**********设置个人介绍图片******************************************/
    /**
     * 调用系统相册选取照片
     */
    private void getPicFromAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 调用系统相机拍照
     */
    private void getPicFromCamera(){
        // Works only with mounted external storage. It makes sure saveDir exists, picks a new file
        // name, and passes that file's Uri as EXTRA_OUTPUT so the camera writes the full image
        // there.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)){
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Tools.checkFileIsExist(EditPersonIntroductActivity.this, saveDir);
                savePath = saveDir + Tools.createPhotoName();
                File file = new File(savePath);
                // 去调用系统的相机程序
                Uri imageUri;
                if (Build.VERSION.SDK_INT>=24){
                    imageUri = FileProvider.getUriForFile (this, "com.elritia.hairdress.design.fileprovider", file);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
                }else {
                    imageUri = Uri.fromFile(file);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAPTURE_CAMERA);
            } catch (ActivityNotFoundException e){
                ToastUtils.showToast(EditPersonIntroductActivity.this,"没有找到储存目录");
            }
        }else{
            ToastUtils.showToast(EditPersonIntroductActivity.this,"没有存储卡");
        }

    }

    /**
     * 上传美发师个人介绍图片
     */
    private void publishIntroducePersonIMG(String picPath) {

        showProgressDialog("图片上传中...",true);
        File file = new File(picPath);
        if (file.exists()){
            Bitmap showPicture;
            if (file.length()>256*1024){
                showPicture = Tools.getShowPicture(picPath,500,500);
            }else {
                showPicture = BitmapFactory.decodeFile(picPath);
            }
            String bitmapToString = Tools.bitmapToBase64(EditPersonIntroductActivity.this, showPicture);
            OkHttpUtils.getInstance();
            OkHttpUtils.post().url("http://dapi.salon.example/v1/imgupload/upload?response_code=json")
                    .addParams("imgbase",bitmapToString)
                    .addParams("imgtype","introduction")
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissProgressDialog();
                    Log.d("debug", e.toString());
                    HttpUtils.onErrorString(EditPersonIntroductActivity.this,e);
                }

                @Override
                public void onResponse(String response, int id,int statusCode) {
                    if (statusCode==200){
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object!=null){
                                boolean success = object.optBoolean("success");
                                if (success){
                                    JSONObject data = object.optJSONObject("data");
                                    int code = data.optInt("code");
                                    if (code==0){
                                        // The uploaded image's URL is nested at data.data.url. The
                                        // new entry gets only a url and no id, and it is appended
                                        // at the end of the list.
                                        String url = data.optJSONObject("data").optString("url");
                                        ImageModel imageModel = new ImageModel();
                                        imageModel.setUrl(url);
                                        imageList.add(imageModel);
                                        editImgAdapter.notifyDataSetChanged();
                                    }else {
                                        ToastUtils.showToast(EditPersonIntroductActivity.this,data.optString("message"));
                                    }
                                }else {
                                    ToastUtils.showToast(EditPersonIntroductActivity.this,"图片上传失败");
                                }
                            }

                        } catch (JSONException e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }else {
                        ToastUtils.showToast(EditPersonIntroductActivity.this,ErrorCode.getCodeResult(statusCode));
                    }
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // The gallery returns a content Uri. Tools.getPath turns it into a file path, and the
            // upload runs only if that file exists.
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode==RESULT_OK&&data!=null) {

                    Uri uri = data.getData();

                    String path = Tools.getPath(this, uri);
                    File file = new File(path);
                    if (file.exists())
                        publishIntroducePersonIMG(path);
                }
                break;

            case REQUEST_CODE_CAPTURE_CAMERA:
                // The camera result carries no path, so the file named in savePath, set before
                // launch or restored after recreation, is checked and uploaded.
                if (resultCode==RESULT_OK){

                    File file = new File(savePath);
                    if (file.exists())
                        publishIntroducePersonIMG(savePath);
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // grantResults follows the order given to requestPermissions: index 0 is
            // WRITE_EXTERNAL_STORAGE and index 1 is CAMERA. If either is denied, or the request
            // was cancelled and the array is empty, nothing is started.
            case REQUEST_CODE_CAPTURE_CAMERA:
                // 相机需要存储和相机两项权限
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromCamera();
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                // A cancelled request gives an empty array; only a granted READ_EXTERNAL_STORAGE
                // reopens the album picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromAlbum();
                }
                break;

        }
    }
}
