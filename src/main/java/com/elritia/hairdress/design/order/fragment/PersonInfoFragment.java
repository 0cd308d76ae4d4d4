/*
 * Shows the logged-in staff member's profile header and works as a menu into the personal-centre
 * screens. initView binds the header views, requests the profile from the server with the token
 * kept in shared preferences, and fills the header from the reply. It then routes each menu row
 * and the avatar to onClick. Tapping the avatar opens the profile editor for a result, and
 * onActivityResult reloads the profile only when that screen returns RESULT_OK, so edits made
 * there show here without recreating the fragment.
 */
package com.elritia.hairdress.design.order.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.fragment.BasicFragment;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.main.aty.MessageActivity;
import com.elritia.hairdress.design.personalcenter.aty.PersonalInfoActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.IncomeOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.RecommendRewardAty;
import com.elritia.hairdress.design.personalcenter.aty.introduce.IntroductPersonalActivity;
import com.elritia.hairdress.design.personalcenter.aty.myevaluate.EvaluteOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.product.ProductManageActivity;
import com.elritia.hairdress.design.personalcenter.aty.receiveevaluate.ReceiveEvaluteActivity;
import com.elritia.hairdress.design.personalcenter.aty.service.ServiceItemsActivity;
import com.elritia.hairdress.design.personalcenter.aty.setting.BaseSettingActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoFragment extends BasicFragment implements View.OnClickListener {
    private ImageView img_icon;
    private TextView tv_name;
    private TextView tv_position;
    private TextView tv_profession;//职业

    /**
     * Request code that tags the profile-editor launch so onActivityResult can tell its result
     * apart from any other.
     */
    private static final int REQUEST_INFO_CHANGE = 20;


    @Override
    public void initView() {
        img_icon = (ImageView) mBaseView.findViewById(R.id.img_icon);
        tv_name = (TextView) mBaseView.findViewById(R.id.tv_name);
        tv_position = (TextView) mBaseView.findViewById(R.id.tv_position);
        tv_profession = (TextView) mBaseView.findViewById(R.id.tv_profession);

        // The views above must be bound before this call, because the asynchronous reply writes
        // into them through setUIData.
        loadPersonInfo();
        setListener();
    }

    /**
     * 获取用户信息
     */
    private void loadPersonInfo() {
        // The token read under key "token" is sent as a query parameter, and the POST carries no
        // form parameters.
        String url = "https://api.example/v1/person/staffinfo?response_code=json&token="
                + SharepreferenceUserInfo.getString(getActivity(), "token");
        OkHttpUtils
                .post()
                .url(url)
                .build().execute(new StringCallback() {
            // Network or transport failure: hide the dialog and let HttpUtils turn the exception
            // into a message for the user.
            @Override
            public void onError(Call call, Exception e, int i) {
                dismissProgressDialog();
                HttpUtils.onErrorString(getActivity(), e);
            }

            @Override
            public void onResponse(String response, int i, int statusCode) {
                // The reply is an envelope: a top-level "success" flag, then a "data" object with
                // its own "code" and a nested "data" holding the profile. For example,
                // {"success":true,"data":{"code":0,"data":{...}}} passes the innermost object to
                // setUIData, and code 1 shows data.message instead.
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.optBoolean("success");
                        if (success) {//成功
                            JSONObject obj = object.optJSONObject("data");
                            int code = obj.optInt("code");
                            if (code == 0) {//成功
                                JSONObject data = obj.optJSONObject("data");
                                setUIData(data);
                            } else {
                                ToastUtils.showToast(getActivity(), obj.optString("message"));
                            }
                        } else {//失败
                            // On failure, status 401 opens the session-expired dialog and any
                            // other status shows the server's message. When "data" is absent,
                            // nothing is shown to the user.
                            JSONObject failObj = object.optJSONObject("data");
                            if (failObj != null) {
                                if (failObj.optInt("status") == 401) {
                                    showTimeOutDialog();
                                } else {
                                    ToastUtils.showToast(getActivity(), failObj.optString("message"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getActivity(), "数据加载失败");
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 HTTP codes are turned into display text by ErrorCode.
                    ToastUtils.showToast(getActivity(), ErrorCode.getCodeResult(statusCode));
                }
                // Reached after every branch above, including after the catch, so each reply path
                // ends with the dialog dismissed.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Each row id registered here needs a matching case in onClick, or taps on it do nothing.
     */
    private void setListener() {
        mBaseView.findViewById(R.id.linear_zpgl).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_fwxm).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_grjs).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_wdsr).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_sdpj).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_wdpj).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_sdly).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_sz).setOnClickListener(this);
        mBaseView.findViewById(R.id.linear_tjyj).setOnClickListener(this);
        img_icon.setOnClickListener(this);
    }

    /**
     * A null profile leaves the header as it is. org.json optString returns an empty string for a
     * missing key, so each isEmpty check covers both a missing and an empty field.
     */
    private void setUIData(JSONObject obj) {
        if (obj != null) {
            String realname = obj.optString("realname");
            // The name is only replaced, and stored in shared preferences under key "name", when
            // the server sends a non-empty value, so an empty one keeps the current text.
            if (!TextUtils.isEmpty(realname)) {
                tv_name.setText(realname);
                SharepreferenceUserInfo.putString(getActivity(), "name", realname);
            }

            String profession = obj.optString("profession");
            // Profession and position always get a text: a fixed default label replaces an empty
            // value.
            if (TextUtils.isEmpty(profession)) {
                profession = "美发师";
            }
            tv_profession.setText(profession);

            String position = obj.optString("position");
            if (TextUtils.isEmpty(position)) {
                position = "无职位信息";
            }
            tv_position.setText(position);

            String portrait = obj.optString("portrait");
            // The portrait is a path appended to the image host. With no portrait the image view
            // keeps its current content, and mr_tx is shown while loading or when the load fails.
            if (!TextUtils.isEmpty(portrait)) {
                GlideApp.with(getActivity()).
                        load("http://pic.example" + portrait)
                        .circleCrop()
                        .placeholder(R.mipmap.mr_tx)
                        .error(R.mipmap.mr_tx)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(img_icon);
            }
        }
    }

    /**
     * Nothing to do here: the profile load starts in initView.
     */
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_person_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_icon:
                // Started from the fragment rather than its activity so the result is delivered to
                // this fragment's onActivityResult. The other rows start activities with no result
                // expected.
                startActivityForResult(new Intent(getActivity(),
                        PersonalInfoActivity.class), REQUEST_INFO_CHANGE);
                break;
            case R.id.linear_zpgl:
                getActivity().startActivity(new Intent(getActivity(), ProductManageActivity.class));
                break;
            case R.id.linear_fwxm:
                getActivity().startActivity(new Intent(getActivity(), ServiceItemsActivity.class));
                break;
            case R.id.linear_grjs:
                getActivity().startActivity(new Intent(getActivity(),
                        IntroductPersonalActivity.class));
                break;
            case R.id.linear_wdsr:
                getActivity().startActivity(new Intent(getActivity(),
                        IncomeOfMyActivity.class));
                break;
            case R.id.linear_sdpj:
                getActivity().startActivity(new Intent(getActivity(),
                        ReceiveEvaluteActivity.class));
                break;
            case R.id.linear_wdpj:
                getActivity().startActivity(new Intent(getActivity(),
                        EvaluteOfMyActivity.class));
                break;
            case R.id.linear_sdly:
                getActivity().startActivity(new Intent(getActivity(),
                        MessageActivity.class));
                break;
            case R.id.linear_sz:
                getActivity().startActivity(new Intent(getActivity(),
                        BaseSettingActivity.class));
                break;
            case R.id.linear_tjyj:
                getActivity().startActivity(new Intent(getActivity(),
                        RecommendRewardAty.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit returns early, so the profile is fetched again only after a
        // confirmed change.
        if (resultCode != getActivity().RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_INFO_CHANGE:
                loadPersonInfo();
                break;
        }
    }
}
