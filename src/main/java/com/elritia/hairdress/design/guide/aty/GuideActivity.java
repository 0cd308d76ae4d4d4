/*
 * Shows an intro pager of three coloured text pages. On the last page, a button records the intro
 * as seen and moves on to login. TEXTS and COLORS are both indexed by page position, so they must
 * keep the same length.
 */
package com.elritia.hairdress.design.guide.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.login.aty.LoginAty;

/**
 * 首次启动（或升级后）的引导页，最后一页“立即体验”进入登录
 */
public class GuideActivity extends BasicActivity {
    private static final String[] TEXTS = {"随时随地，轻松接单", "展示作品，吸引顾客", "管理收入，一目了然"};
    private static final int[] COLORS = {0xFF4A90D9, 0xFF50B86C, 0xFFE8823A};
    private View tv_experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    @Override
    public void initView() {
        tv_experience = findViewById(R.id.tv_experience);
        tv_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 标记引导已看过（SplashActivity 读取 my_pref / guide_activity）
                getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit()
                        .putString("guide_activity", "false").commit();
                // The flag was committed synchronously just above, so it is stored before LoginAty
                // opens. Calling finish removes the guide from the back stack.
                startActivity(new Intent(GuideActivity.this, LoginAty.class));
                finish();
            }
        });
        ViewPager vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        vp_guide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TEXTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the TextView itself, so identity is the match test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                page.setTextColor(0xFFFFFFFF);
                page.setBackgroundColor(COLORS[position]);
                page.setText(TEXTS[position]);
                // The pager does not add pages itself, so each page must be added to the container
                // here before it is returned.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are rebuilt on demand, so a destroyed page is only removed from the
                // container.
                container.removeView((View) object);
            }
        });
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the final page shows the button. onPageSelected does not fire for the first
                // page at startup, so the button's initial visibility comes from the layout.
                tv_experience.setVisibility(position == TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
