/*
 * Shows the confirmation screen after order receiving is switched on, with a title and two ways
 * out. The back icon just closes it; the other button opens MainDesignActivity and then closes
 * this screen.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;

/**
 * <pre>
 *     desc   : 开通接单状态成功页面
 * </pre>
 */
public class OpenReceiveOrderSuccessAty extends BasicActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_receive_order_success_aty);
        // From Lollipop on, the toolbar is padded by the status bar height so its content starts
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        initView();
    }

    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("开通成功");
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_backOrderMain).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_backOrderMain:             //返回接单页面
                // The main screen is started without intent flags; finish then removes this screen
                // so back does not return to it.
                startActivity(new Intent(OpenReceiveOrderSuccessAty.this, MainDesignActivity.class));
                finish();
                break;
            case R.id.img_back:                     //返回
                finish();
                break;
        }

    }
}
