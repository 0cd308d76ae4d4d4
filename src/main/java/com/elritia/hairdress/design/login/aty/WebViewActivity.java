/*
 * Shows the title from the intent's name extra and loads the intent's url extra in a WebView, with
 * a back button that finishes the activity.
 */
package com.elritia.hairdress.design.login.aty;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.Tools;

/**
 * 网页显示（注册协议等），extras：name 标题，url 地址
 */
public class WebViewActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // On API 21 and up the toolbar gets top padding equal to the status-bar height, which
        // keeps its content out of the status-bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.main＿toolbar).setPadding(0, Tools.getStatusBarHeight(this), 0, 0);
        }
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
