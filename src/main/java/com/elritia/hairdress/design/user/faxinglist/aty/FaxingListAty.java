/*
 * Shows Faxing items in a two-column vertical grid below a back arrow. onCreate sets the layout,
 * injects the annotated views, then runs initView, which depends on both injected fields. initView
 * makes this activity the arrow's click listener and gives the adapter an empty list. The adapter
 * still reports ten cells, laid out as five rows of two.
 */
package com.elritia.hairdress.design.user.faxinglist.aty;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.bean.Faxing;
import com.elritia.hairdress.design.user.faxinglist.adapter.FaxingListAdapter;
import com.elritia.hairdress.design.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FaxingListAty extends BasicActivity implements View.OnClickListener{

    @ViewInject(R.id.imv_faxing_list_back)
    ImageView mImvBack;

    @ViewInject(R.id.faxing_list_recvl)
    RecyclerView mRecycFaxing;
    GridLayoutManager managerGrid;

    List<Faxing> faxings;
    FaxingListAdapter faxingAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_faxing_list);
        // Must follow setContentView so mImvBack and mRecycFaxing are filled before initView reads
        // them.
        ViewUtils.inject(this);
        initView();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initView() {
        super.initView();

        mImvBack.setOnClickListener(this);

        faxings = new ArrayList<>();
        faxingAdapter = new FaxingListAdapter(faxings, this);
        mRecycFaxing.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener only forwards to the base class.
        mRecycFaxing.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mRecycFaxing.setAdapter(faxingAdapter);
        // Two columns per row: with the adapter's ten cells, positions 0 and 1 share the first
        // row, and positions 8 and 9 the fifth and last.
        managerGrid = new GridLayoutManager(this,2);
        managerGrid.setOrientation(GridLayoutManager.VERTICAL);
        mRecycFaxing.setLayoutManager(managerGrid);
        // Adds the project's DividerItemDecoration with the arguments 2, 30 and white.
        mRecycFaxing.addItemDecoration(new DividerItemDecoration(this,2,30, Color.WHITE));
    }


    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered here, so it is the single case handled.
        switch (v.getId()){
            case R.id.imv_faxing_list_back:
                // Goes through onBackPressed, the same path as the system back key.
                onBackPressed();
                break;
        }
    }
}
