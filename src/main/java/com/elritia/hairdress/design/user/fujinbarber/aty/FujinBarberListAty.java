/*
 * Shows a vertical list of barber items under a bar with back and search buttons. onCreate sets
 * the layout, injects the annotated views with ViewUtils and then calls initView. initView wires
 * both buttons to onClick, builds a BarberListAdapter over a new empty list held in barbers, and
 * attaches that adapter with a vertical LinearLayoutManager and a divider decoration.
 */
package com.elritia.hairdress.design.user.fujinbarber.aty;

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
import com.elritia.hairdress.design.user.fujinbarber.adapter.BarberListAdapter;
import com.elritia.hairdress.design.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class FujinBarberListAty extends BasicActivity implements View.OnClickListener {
    @ViewInject(R.id.barber_list_recvl)
    RecyclerView mReclyList;
    @ViewInject(R.id.imv_barber_list_back)
    ImageView mImvBack;
    @ViewInject(R.id.imv_barber_list_search)
    ImageView mImvSearch;
    LinearLayoutManager managerV;
    BarberListAdapter barberAdapter;
    List<Barber> barbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_fujin_barber_list);
        // Injection has to follow setContentView, because the annotated fields are looked up in
        // the inflated layout. If it ran later than initView, initView would call methods on null
        // fields and throw.
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mImvBack.setOnClickListener(this);
        mImvSearch.setOnClickListener(this);
        barbers = new ArrayList<>();
        // The adapter stores this same list object, and it uses the activity as its context to
        // inflate items and to build its BitmapUtils.
        barberAdapter = new BarberListAdapter(barbers, this);
        mReclyList.setItemAnimator(new DefaultItemAnimator());
        // The listener only forwards to the base method, so scrolling triggers no extra work.
        mReclyList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mReclyList.setAdapter(barberAdapter);
        managerV = new LinearLayoutManager(this);
        managerV.setOrientation(LinearLayoutManager.VERTICAL);
        mReclyList.setLayoutManager(managerV);
        // The divider is given the vertical orientation, the value 20 and the col_aty_bg colour
        // read from resources.
        mReclyList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 20, getResources().getColor(R.color.col_aty_bg)));
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen through onBackPressed, and a tap on search starts nothing.
        switch (v.getId()) {
            case R.id.imv_barber_list_back:
                onBackPressed();
                break;
            case R.id.imv_barber_list_search:
                break;
        }
    }
}
