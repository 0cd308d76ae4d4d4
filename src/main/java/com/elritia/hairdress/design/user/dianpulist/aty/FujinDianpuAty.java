/*
 * Lists Dianpu entries in a vertical RecyclerView. onCreate sets the layout, injects the annotated
 * field, then calls initView, which needs mReclList to be already filled. initView gives
 * DianpuListAdapter a new empty list. The adapter's fixed count still yields five rows, and
 * tapping any of them opens DianpuDetailAty.
 */
package com.elritia.hairdress.design.user.dianpulist.aty;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.bean.Dianpu;
import com.elritia.hairdress.design.user.dianpulist.adapter.DianpuListAdapter;
import com.elritia.hairdress.design.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class FujinDianpuAty extends BasicActivity {

    @ViewInject(R.id.dianpu_list_recvl)
    RecyclerView mReclList;
    LinearLayoutManager managerV;

    List<Dianpu> dianpus;
    DianpuListAdapter dianpuAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_dianpus);
        // Injection must follow setContentView, or mReclList would stay null when initView uses
        // it.
        ViewUtils.inject(this);
        initView();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initView() {
        super.initView();

        // The adapter holds this exact list object, so entries added to it here are the ones it
        // reads.
        dianpus = new ArrayList<>();
        dianpuAdapter = new DianpuListAdapter(dianpus, this);
        mReclList.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener only calls the base method and adds no behaviour.
        mReclList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        mReclList.setAdapter(dianpuAdapter);
        managerV = new LinearLayoutManager(this);
        // A vertical linear manager stacks the rows one per line.
        managerV.setOrientation(LinearLayoutManager.VERTICAL);
        mReclList.setLayoutManager(managerV);
        // Adds a vertical-orientation RecycleViewDivider coloured from color_line.
        mReclList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.color_line)));

    }
}
