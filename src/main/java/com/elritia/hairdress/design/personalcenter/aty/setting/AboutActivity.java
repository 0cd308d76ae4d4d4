/*
 * Shows a static about screen titled with fixed text and a back button that closes the activity.
 * On Lollipop and later, the toolbar gets top padding equal to the status bar height.
 */
package com.elritia.hairdress.design.personalcenter.aty.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.Tools;

/**
 * 关于我们
 */
public class AboutActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pads only the top, by the height Tools reports, so the toolbar's content sits below
            // the status bar area.
            findViewById(R.id.main＿toolbar).setPadding(0, Tools.getStatusBarHeight(this), 0, 0);
        }
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("关于我们");
        // The back image only finishes this activity. No result is returned.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
