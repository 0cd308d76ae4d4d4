/*
 * Shows the Dianpu detail screen: a banner of three remote images above a vertical list of
 * barbers. onCreate sets the layout, injects the annotated views and only then runs initView,
 * which reads those fields; calling initView earlier would meet null views. The back arrow is
 * routed through this activity's onClick. The barber list starts empty, but its adapter reports a
 * fixed five rows.
 */
package com.elritia.hairdress.design.user.dianpulist.aty;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.bean.Barber;
import com.elritia.hairdress.design.commtool.GlideImageLoader;
import com.elritia.hairdress.design.user.dianpulist.adapter.BarberDianpuDetailAdpater;
import com.elritia.hairdress.design.view.RecycleViewDivider;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class DianpuDetailAty extends BasicActivity implements View.OnClickListener {

    @ViewInject(R.id.dianp_detail_banner)
    Banner mBanner;
    List<String> images=new ArrayList<>();
    @ViewInject(R.id.imv_dianp_detail_back)
    ImageView mImvBVack;

    @ViewInject(R.id.dianp_detail_recvl)
    RecyclerView mRecycleBarbers;
    LinearLayoutManager managerV;

    List<Barber> barbers;
    BarberDianpuDetailAdpater barberAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_dianpu_detail);
        // Fills the @ViewInject fields from the layout set just above, so it has to come after
        // setContentView.
        ViewUtils.inject(this);
        initView();
    }


    @Override
    public void initView() {
        super.initView();
        images.add("http://pic1.win4000.com/wallpaper/e/58df732aafebe.jpg");
        images.add("http://pic1.win4000.com/wallpaper/e/58df7334590bd.jpg");
        images.add("http://pic1.win4000.com/wallpaper/e/58df733a1a6f9.jpg");
        // The loader and the image list are both set before start, which begins showing the
        // banner.
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setImages(images);
       mBanner.start();


        /**
         * 返回键
         */
        mImvBVack.setOnClickListener(this);


        // The adapter keeps this same list object, so barbers added here later are the ones it
        // sees.
        barbers = new ArrayList<>();
        barberAdapter = new BarberDianpuDetailAdpater(barbers, this);
        mRecycleBarbers.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener only forwards to the base class and changes nothing.
        mRecycleBarbers.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mRecycleBarbers.setAdapter(barberAdapter);
        managerV = new LinearLayoutManager(this);
        managerV.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleBarbers.setLayoutManager(managerV);
        // Adds a vertical-orientation RecycleViewDivider coloured from the color_line resource.
        mRecycleBarbers.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.color_line)));


    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so it is the one case handled.
        switch (v.getId()){
            case R.id.imv_dianp_detail_back:
                // The back arrow goes through onBackPressed, just as the system back key does.
                onBackPressed();
                break;
        }
    }
}
