/*
 * Shows a swipeable full-screen gallery of images loaded with Glide from the string list passed in
 * the launching intent. onCreate reads the list, then initView builds a ViewPager adapter that
 * makes one ImageView per page. Each image closes the activity when tapped, and the pager opens at
 * the requested index.
 */
package com.elritia.hairdress.design.personalcenter.aty;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.aty.BasicActivity;

import java.util.ArrayList;

/**
 * 全屏查看图片，extras：photos 图片地址列表，position 起始位置；点击关闭
 */
public class DisplayImageFullActivity extends BasicActivity {
    private ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image_full);
        photos = getIntent().getStringArrayListExtra("photos");
        // A missing extra becomes an empty list, so getCount() returns 0 and the pager shows
        // nothing instead of throwing.
        if (photos == null) {
            photos = new ArrayList<String>();
        }
        initView();
    }

    @Override
    public void initView() {
        ViewPager vp_photos = (ViewPager) findViewById(R.id.vp_photos);
        vp_photos.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh ImageView is made for every page shown. destroyItem removes it again, so
                // only the pages the pager keeps alive stay in memory.
                ImageView img = new ImageView(DisplayImageFullActivity.this);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Each list entry is handed to Glide as the load model for that page.
                GlideApp.with(DisplayImageFullActivity.this).load(photos.get(position)).into(img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to the first page when no position extra was sent.
        vp_photos.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
