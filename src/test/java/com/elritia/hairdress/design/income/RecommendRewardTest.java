/*
 * Opens referral rewards from the me tab and checks the figures, both share routes and the rules
 * page; 3 referrals at 50 each give the ¥150.00 total. With WeChat absent, the timeline option is
 * refused with a toast, while the chat option still starts an intent carrying the share request.
 * Installing the package afterwards shows the SDK registration logged before a share.
 */
package com.elritia.hairdress.design.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.RecommendRewardAty;
import com.elritia.hairdress.design.personalcenter.aty.setting.RuleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Referral rewards, from the me tab's 推荐有奖; sharing goes through the WeChat SDK (no WeChat app here). */
public class RecommendRewardTest extends AppTestBase {

    @Test
    public void referralFiguresSharingAndRules() {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.linear_tjyj);
        Activity reward = next();
        assertTrue(reward instanceof RecommendRewardAty);
        waitFor(() -> text(reward, R.id.tv_shopCount).equals("3"));
        assertEquals("即可获得50元奖励", text(reward, R.id.tv_singlePrice));
        assertEquals("¥150.00", text(reward, R.id.tv_allMoney));

        // no WeChat app: the timeline needs a WeChat version, so the app refuses; a chat goes to WeChat through the SDK
        click(reward, R.id.tv_goToRecommend);
        dialog().findViewById(R.id.linear_right).performClick();
        idle();
        assertEquals("当前微信版本不支持分享朋友圈", toast());
        assertFalse(dialog().isShowing());
        // Refusing the timeline share starts nothing, so no intent is queued.
        assertNull(nextIntent());

        click(reward, R.id.tv_goToRecommend);
        dialog().findViewById(R.id.linear_left).performClick();
        idle();
        Intent wx = nextIntent();
        // The request goes to WeChat's package in SDK extras, carrying the referral link and title
        // from the staff record. Scene 0 is the one asserted for a chat share.
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(staff.referralUrl, wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(staff.referralTitle, wx.getStringExtra("_wxobject_title"));
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        click(reward, R.id.tv_goto_rules);
        Activity rules = next();
        assertTrue(rules instanceof RuleActivity);
        assertEquals("活动规则", text(rules, R.id.tv_name));

        // with WeChat installed, the app registers with the SDK before sharing
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
        // Clearing the log first makes sure the registration line found comes from this click.
        ShadowLog.clear();
        click(reward, R.id.tv_goToRecommend);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("registerApp, appId = YOUR_WECHAT_APP_ID")));
    }
}
