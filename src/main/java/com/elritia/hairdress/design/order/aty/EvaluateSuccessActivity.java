/*
 * A confirmation screen shown after a rating is posted. It sets its title and, on API 21 and
 * above, pads its toolbar by the status bar height. The back icon and the back-to-order button
 * both simply finish it.
 */
package com.elritia.hairdress.design.order.aty;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.Tools;

public class EvaluateSuccessActivity extends BasicActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_success);
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        initView();
        setListener();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("评价成功");
    }
    private void setListener(){
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_backOrder).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            // Handled the same way as the back icon. When reached from EvaluateActivity, finishing
            // returns to the screen below it, since that activity has already closed itself.
            case R.id.tv_backOrder:
                finish();
                break;
        }
    }
}
