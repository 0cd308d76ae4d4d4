/*
 * Receives WeChat SDK callbacks. Both onCreate and onNewIntent hand the incoming intent to
 * IWXAPI.handleIntent, which calls back into onReq or onResp. A payment response is broadcast on
 * action receiveOrder with its errCode in extra paySign. The activity finishes after every
 * response.
 */
package com.elritia.hairdress.design.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elritia.hairdress.design.basic.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：以广播 receiveOrder (paySign = errCode) 通知支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is built with Constants.APP_ID, which must match the app id the payment
        // was started with.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the new intent rather than the one that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 成功，-1 失败，-2 用户取消
            sendBroadcast(new Intent("receiveOrder").putExtra("paySign", resp.errCode));
        }
        // Finishes for every response type, not only payments, so this screen never stays visible.
        finish();
    }
}
