/*
 * Builds the home screen: an image banner, three RecyclerViews backed by BarberAdapter,
 * FaxingAdapter and DianpuAdpater, and buttons that open other screens. onCreate pads the toolbar
 * on API 21 and up, injects the annotated views, then runs initView for the banner and click
 * listeners and initData for the lists. Both of those depend on injection having already run. Each
 * list gets its own adapter over a fresh empty list and its own LinearLayoutManager: horizontal
 * for mRecycle and mRecycleFx, vertical for mRecycleFjmd. onClick maps the tapped view's id to the
 * screen it starts.
 */
package com.elritia.hairdress.design.user.main.aty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.bean.Barber;
import com.elritia.hairdress.design.bean.Dianpu;
import com.elritia.hairdress.design.bean.Faxing;
import com.elritia.hairdress.design.commtool.GlideImageLoader;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.user.dianpulist.aty.FujinDianpuAty;
import com.elritia.hairdress.design.user.faxinglist.aty.FaxingListAty;
import com.elritia.hairdress.design.user.fujinbarber.aty.FujinBarberListAty;
import com.elritia.hairdress.design.user.main.adapter.BarberAdapter;
import com.elritia.hairdress.design.user.main.adapter.DianpuAdpater;
import com.elritia.hairdress.design.user.main.adapter.FaxingAdapter;
import com.elritia.hairdress.design.user.myperson.aty.MyMsgAty;
import com.elritia.hairdress.design.user.notice.aty.NoticeAty;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BasicActivity implements View.OnClickListener {
    @ViewInject(R.id.tev_main_to_myperson)
    ImageView mImvYoperson;
    @ViewInject(R.id.main_imv_search)
    ImageView mImvSearch;
    @ViewInject(R.id.main_imv_notice)
    ImageView mImvNotice;
    @ViewInject(R.id.main_recvl)
    RecyclerView mRecycle;
    @ViewInject(R.id.main_recvl_faxing)
    RecyclerView mRecycleFx;
    @ViewInject(R.id.main_recvl_fjmd)
    RecyclerView mRecycleFjmd;
    @ViewInject(R.id.main_tev_more_barber)
    TextView mTevBarber;
    @ViewInject(R.id.main_tev_more_faxing)
    TextView mTevFainxg;
    @ViewInject(R.id.main_tev_more_dianpu)
    TextView mTevDianpu;
    LinearLayoutManager managerH;
    LinearLayoutManager managerV;
    BarberAdapter adapterBarber;
    FaxingAdapter adapterFx;
    DianpuAdpater adapterFjmd;
    @ViewInject(R.id.main_banner)
    Banner banner;
    List<String> images = new ArrayList<>();
    private List<Barber> listBarbers = null;
    private List<Faxing> listFx = null;
    private List<Dianpu> listFjmd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on API 21 and above does the toolbar get top padding equal to the height returned
        // by Tools.getStatusBarHeight, which moves its content down by that amount. Older versions
        // keep the layout's own padding.
        if (Build.VERSION.SDK_INT >= 21) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            // setPadding replaces all four sides, so left, right and bottom padding become zero
            // here.
            findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        // This must run after setContentView and before initView and initData. Both of those call
        // methods on injected fields and would throw NullPointerException on null views.
        ViewUtils.inject(this);
        initView();
        initData();
    }

    private void initData() {
        // Each call creates new empty lists. The adapters' constructors store these same list
        // objects rather than copies.
        listBarbers = new ArrayList<>();
        listFx = new ArrayList<>();
        listFjmd = new ArrayList<>();
        adapterBarber = new BarberAdapter(listBarbers, this);
        mRecycle.setItemAnimator(new DefaultItemAnimator());
        // The listener only calls the base method, so scrolling does nothing extra.
        mRecycle.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mRecycle.setAdapter(adapterBarber);
        // Each RecyclerView needs its own LayoutManager, because one manager cannot be attached to
        // two RecyclerViews at once. That is why a new instance is created again below for
        // mRecycleFx.
        managerH = new LinearLayoutManager(this);
        managerH.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycle.setLayoutManager(managerH);
        adapterFx = new FaxingAdapter(listFx, this);
        mRecycleFx.setItemAnimator(new DefaultItemAnimator());
        mRecycleFx.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mRecycleFx.setAdapter(adapterFx);
        // Reassigning managerH leaves the field pointing at mRecycleFx's manager. mRecycle keeps
        // the earlier instance it received through setLayoutManager.
        managerH = new LinearLayoutManager(this);
        managerH.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleFx.setLayoutManager(managerH);
        adapterFjmd = new DianpuAdpater(listFjmd, this);
        mRecycleFjmd.setItemAnimator(new DefaultItemAnimator());
        mRecycleFjmd.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mRecycleFjmd.setAdapter(adapterFjmd);
        // mRecycleFjmd alone scrolls vertically, using the separate managerV field.
        managerV = new LinearLayoutManager(this);
        managerV.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleFjmd.setLayoutManager(managerV);
    }

    @Override
    public void initView() {
        // Three remote image addresses fill images before the banner receives the list in
        // setImages.
        images.add("http://pic1.win4000.com/wallpaper/e/58df732aafebe.jpg");
        images.add("http://pic1.win4000.com/wallpaper/e/58df7334590bd.jpg");
        images.add("http://pic1.win4000.com/wallpaper/e/58df733a1a6f9.jpg");
        // The loader and the images are set first, and the banner starts showing images only when
        // start is called.
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(images);
        banner.start();
        // Every clickable view reports to this activity's onClick, which tells them apart by view
        // id.
        mImvYoperson.setOnClickListener(this);
        mImvNotice.setOnClickListener(this);
        mImvSearch.setOnClickListener(this);
        mTevBarber.setOnClickListener(this);
        mTevDianpu.setOnClickListener(this);
        mTevFainxg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each id maps to one target. The three "more" texts open FujinBarberListAty,
        // FaxingListAty and FujinDianpuAty, the notice icon opens NoticeAty, and the search icon
        // starts nothing.
        switch (v.getId()) {
            case R.id.tev_main_to_myperson:
                // The profile icon opens the customer's own info screen on top of this one.
                startActivity(new Intent(this, MyMsgAty.class));
                break;
            case R.id.main_imv_notice:
                startActivity(new Intent(this, NoticeAty.class));
                break;
            case R.id.main_imv_search:
                break;
            case R.id.main_tev_more_barber:
                startActivity(new Intent(this, FujinBarberListAty.class));
                break;
            case R.id.main_tev_more_faxing:
                startActivity(new Intent(this, FaxingListAty.class));
                break;
            case R.id.main_tev_more_dianpu:
                startActivity(new Intent(this, FujinDianpuAty.class));
                break;
            default:
                break;
        }
    }
}
