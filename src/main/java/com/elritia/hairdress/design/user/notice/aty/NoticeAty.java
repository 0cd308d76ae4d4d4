/*
 * Shows the notice screen: a vertical RecyclerView of notices with divider lines and a back
 * button. onCreate sets the layout and injects views before initView, which builds an empty list,
 * hands it to a NoticeAdapter, then configures the animator, scroll listener, adapter, layout
 * manager and divider on the list.
 */
package com.elritia.hairdress.design.user.notice.aty;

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
import com.elritia.hairdress.design.bean.Notice;
import com.elritia.hairdress.design.user.notice.adapter.NoticeAdapter;
import com.elritia.hairdress.design.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class NoticeAty extends BasicActivity implements View.OnClickListener{

    NoticeAdapter noticeAdapter;
    List<Notice> notices;
    @ViewInject(R.id.notice_recvl)
    RecyclerView mRecyclList;
    @ViewInject(R.id.imv_notice_back)
    ImageView mTmvBack;
    LinearLayoutManager managerV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_aty);
        ViewUtils.inject(this);
        initView();

    }

    @Override
    public void initView() {
        super.initView();
        mTmvBack.setOnClickListener(this);
        //适配器对象
        notices=new ArrayList<>();
        // The adapter keeps this same list instance, so items put into notices are the ones it
        // sees.
        noticeAdapter=new NoticeAdapter(notices, this);
        // The default animator animates rows as they are added, removed or changed.
        mRecyclList.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener forwards to the base callback and does nothing else.
        mRecyclList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        mRecyclList.setAdapter(noticeAdapter);
        // A RecyclerView lays out no rows until it has a layout manager; this vertical
        // LinearLayoutManager stacks them top to bottom.
        managerV = new LinearLayoutManager(this);
        managerV.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclList.setLayoutManager(managerV);

        //实现分割线
        mRecyclList.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, 2, getResources().getColor(R.color.color_line)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image ends the screen through onBackPressed.
            case R.id.imv_notice_back:
                onBackPressed();
                break;
        }
    }
}
