/*
 * Shows one of two fixed texts from string resources, chosen by the launching intent's "activity"
 * extra. The value rules_user_knowledge, which BaseSettingActivity sends, shows the user-knowledge
 * text; anything else shows the activity rules. The title is set to match.
 */
package com.elritia.hairdress.design.personalcenter.aty.setting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.Tools;

public class RuleActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int padd = Tools.getStatusBarHeight(this);
            // Pads the toolbar by the status bar height, as the settings screen does.
            findViewById(R.id.toolbar).setPadding(0,padd,0,0);
        }
        findViewById(R.id.tev_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_rules = (TextView) findViewById(R.id.tv_rules);
        //获取制定字符串，根据字符串的不同展示不同的内容
        if ("rules_user_knowledge".equals(getIntent().getStringExtra("activity"))){
            tv_rules.setText(getString(R.string.rules_user_knowledge));
            tv_name.setText("用户须知");
        }else{
            tv_rules.setText(getString(R.string.rules_activity));
            tv_name.setText("活动规则");
        }
    }
}
